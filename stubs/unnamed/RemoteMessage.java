package unnamed;

import android.os.Bundle;

import androidx.collection.ArrayMap;

/** Stand-in for Firebase's RemoteMessage: the raw extras, and the data map built from them. */
public final class RemoteMessage {
    public final Bundle bundle;
    public ArrayMap data;

    public RemoteMessage(Bundle bundle) { this.bundle = bundle; }
}
