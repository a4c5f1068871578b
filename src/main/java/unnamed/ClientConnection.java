/*
 * Holds one pending request against a client object: the request id, its extras, a connected flag
 * and a pending marker that starts as TRUE. Subclasses supply onConnected and isReady. release
 * first clears the pending marker under this object's lock, then removes this entry from the
 * owner's k collection under that collection's own lock.
 */
package unnamed;

import android.os.Bundle;

public abstract class ClientConnection {
    public final com.google.android.gms.common.internal.a client;
    public final int requestId;
    public final com.google.android.gms.common.internal.a clientRef;
    public boolean connected;
    public final Bundle extras;
    public Boolean pendingFlag;

    public ClientConnection(com.google.android.gms.common.internal.a client, int requestId, Bundle extras) {
        this.client = client;
        this.clientRef = client;
        this.pendingFlag = Boolean.TRUE;
        this.connected = false;
        this.requestId = requestId;
        this.extras = extras;
    }

    public abstract void onConnected(ConnectionInfo connectionInfo);

    public final void release() {
        synchronized (this) {
            this.pendingFlag = null;
        }
        com.google.android.gms.common.internal.a owner = this.clientRef;
        // Locks on the owner's collection itself, so the removal is serialized with other code
        // that synchronizes on the same collection.
        synchronized (owner.k) {
            owner.k.remove(this);
        }
    }

    public abstract boolean isReady();
}
