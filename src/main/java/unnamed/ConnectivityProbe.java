package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Runs the connection diagnosis (BackgroundJob mode 0) and hands its result to the main thread. */
public final class ConnectivityProbe {
    /** Well-known hosts whose name resolution shows that the network's DNS answers at all. */
    public static final String[][] fallbackHosts = {
            {"www.wikipedia.org", "www.mozilla.org"},
            {"www.cloudflare.com", "www.debian.org"},
    };

    public final Context context;
    /** Several threads: the diagnosis waits on the probes it submits here. */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ConnectivityProbe(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The future's value, or fallback when it fails or is not done by the cutoff time. */
    public static <T> T awaitResult(Future<T> future, long cutoff, T fallback) {
        try {
            return future.get(Math.max(0L, cutoff - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            future.cancel(true);
            return fallback;
        }
    }
}
