/*
 * Ties Android's service binding to the connector. When the Tor service binds, its local binder
 * yields the service object, which is stored in connector.torService. On disconnect the field is
 * set back to null, so any code using it must expect null while the service is not bound.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.torproject.jni.TorService;

/** Keeps the bound Tor service on the connector. */
public final class TorServiceConnection implements ServiceConnection {
    public final TorConnector connector;

    public TorServiceConnection(TorConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for a binder handed out by an in-process TorService.
        connector.torService = ((TorService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connector.torService = null;
    }
}
