package unnamed;

import android.os.IBinder;

/**
 * Adds nothing to RemoteInterfaceBase; every argument passes straight to its constructor.
 */
public final class BinderServiceProxy extends RemoteInterfaceBase {
    public BinderServiceProxy(IBinder iBinder, String str, byte b) {
        super(iBinder, str, b);
    }
}
