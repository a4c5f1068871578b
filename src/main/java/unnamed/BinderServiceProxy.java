package unnamed;

import android.os.IBinder;

/**
 * Adds nothing to RemoteInterfaceBase; every argument passes straight to its constructor.
 */
public final class BinderServiceProxy extends RemoteInterfaceBase {
    public BinderServiceProxy(IBinder binder, String descriptor, byte version) {
        super(binder, descriptor, version);
    }
}
