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
        if (activity.lastActionTime != pageStart) return;
        activity.loadTimeoutTask = null;
        activity.verifyConnection(url, true);
    }
}
