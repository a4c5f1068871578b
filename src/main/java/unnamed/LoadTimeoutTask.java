package unnamed;

import com.android.eloto.MainActivity;

/** Checks the connection when a direct page load is still the current one after its timeout. */
public final class LoadTimeoutTask implements Runnable {
    public final MainActivity activity;
    public final int pageStart;
    public final String url;

    public LoadTimeoutTask(MainActivity activity, int pageStart, String url) {
        this.activity = activity;
        this.pageStart = pageStart;
        this.url = url;
    }

    @Override
    public final void run() {
        if (activity.pageStarts != pageStart) return;
        activity.loadTimeoutTask = null;
        // A failed page load, like a load error: the error screen offers a retry.
        activity.retryAllowed = true;
        activity.verifyConnection(url, true);
    }
}
