package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Set;

public abstract class GoogleSignInCommon {
    public static final TagLogger LOG = new TagLogger("GoogleSignInCommon");

    public static void clearCachedState(Context context) {
        SignInStore.getInstance(context).reset();

        // Synchronisation vide sur le set avant l'itération
        Set<ApiClient> clients = ApiClient.instances;
        synchronized (clients) {}

        // Each registered client is signed out.
        for (ApiClient value : clients) {
            value.maybeSignOut();
        }

        synchronized (ApiManager.lock) {
            ApiManager manager = ApiManager.instance;
            // With no manager, the counter and the message are skipped. Otherwise message 10 is
            // posted ahead of already queued messages.
            if (manager != null) {
                manager.counter.incrementAndGet();
                Handler handler = manager.handler;
                // message 10 placé en tête de file
                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(10));
            }
        }
    }
}
