/*
 * Callable that builds a MessagingSession and supplies a SharedStoreHolder shared across calls
 * through a static weak reference. Under the class lock, it reuses the cached holder while it is
 * still reachable. Otherwise it creates one over the "com.google.android.gms.appid" preferences
 * and caches it. The other constructor arguments are passed through unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class TokenFetchTask implements Callable {
    public final Context context;
    public final ScheduledThreadPoolExecutor executor;
    public final FirebaseMessaging messaging;
    public final AppMetadata cacheSource;
    public final WorkCompleter prefsHolder;

    public TokenFetchTask(
        Context context,
        ScheduledThreadPoolExecutor executor,
        FirebaseMessaging messaging,
        AppMetadata cacheSource,
        WorkCompleter prefsHolder
    ) {
        this.context = context;
        this.executor = executor;
        this.messaging = messaging;
        this.cacheSource = cacheSource;
        this.prefsHolder = prefsHolder;
    }

    @Override
    public final Object call() {
        Context context = this.context;
        ScheduledThreadPoolExecutor executor = this.executor;
        FirebaseMessaging messaging = this.messaging;
        AppMetadata cacheSource = this.cacheSource;
        WorkCompleter prefsHolder = this.prefsHolder;

        SharedStoreHolder tokenHolder;
        synchronized (SharedStoreHolder.class) {
            if (SharedStoreHolder.cachedRef != null) {
                tokenHolder = (SharedStoreHolder) SharedStoreHolder.cachedRef.get();
            } else {
                tokenHolder = null;
            }
            // Rebuilt when the cache was never set or its referent was collected; mode 0 below is
            // Context.MODE_PRIVATE.
            if (tokenHolder == null) {
                // Chargement paresseux des SharedPreferences
                SharedPreferences prefs = context.getSharedPreferences(
                    "com.google.android.gms.appid",
                    0
                );
                SharedStoreHolder holder = new SharedStoreHolder();
                // The store is assigned under the holder's own monitor, so threads that later lock
                // the holder see it.
                synchronized (holder) {
                    holder.store = TransportContextBuilder.fromPreferences(prefs, executor);
                }
                // Only a weak reference is cached, so the holder can be collected once no session
                // references it, and the next call then rebuilds it.
                SharedStoreHolder.cachedRef = new WeakReference<>(holder);
                tokenHolder = holder;
            }
        }
        return new MessagingSession(messaging, cacheSource, tokenHolder, prefsHolder, context, executor);
    }
}
