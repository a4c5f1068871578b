package unnamed;

import com.android.eloto.MainActivity;

/** Result of a BridgeStartTask on the main thread: mode 0 configured (its timeout starts), 1 failed. */
public final class TorResultNotifier implements Runnable {
    public final TorConnector connector;
    public final int generation;
    public final byte mode;

    public TorResultNotifier(TorConnector connector, int generation, byte mode) {
        this.connector = connector;
        this.generation = generation;
        this.mode = mode;
    }

    @Override
    public final void run() {
        TorConnector c = connector;
        if (generation != c.generation || !c.running) return;
        if (mode != 0) {
            c.tryNextBridge();
            return;
        }
        // The configured method gets its own timeout, and its own count of progress.
        c.retryCount = 0;
        c.mainHandler.removeCallbacks(c.timeoutRunnable);
        c.mainHandler.postDelayed(c.timeoutRunnable, MainActivity.TOR_METHOD_TIMEOUT);
        // Tor may already be ready; otherwise TorStatusReceiver applies the proxy when it is.
        if (c.connected) c.applyProxy();
    }
}
