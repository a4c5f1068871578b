/*
 * Callback for a TorConnector. Mode 0 completes a connection on the given port; any other mode
 * handles a progress report. Both do nothing once the connector has stopped or the generation has
 * moved on.
 */
package unnamed;

import android.app.Activity;
import android.os.SystemClock;

public final class TorConnectionTask implements Runnable {
    public final byte mode;
    public TorConnectionTask(TorConnector connector, int generation, int torPort, byte mode) {
        this.mode = mode;
        this.connector = connector;
        this.generation = generation;
        this.progress = torPort;

    }

    @Override public void run() {
        switch(mode) {
            case 0: {
                TorConnector c = connector;
                int port = progress;
                // A generation mismatch means the task belongs to an earlier attempt.
                if (!c.running || generation != c.generation) return;
                ApiClient.torPort = port;
                c.running = false;
                c.connecting = true;
                // Bumping generation makes every other task still queued for this attempt a no-op.
                c.generation++;
                c.mainHandler.removeCallbacks(c.timeoutRunnable);
                // Stores the bridge type that connected, when the index is in range.
                if (c.bridgeIndex < c.bridgeTypes.length) {
                    c.activity.getSharedPreferences("connection", Activity.MODE_PRIVATE)
                            .edit().putString("tor_last_mode", c.bridgeTypes[c.bridgeIndex]).apply();
                }
                if (c.pendingCallback != null) c.pendingCallback.run();
                break;
            }
            default: {
                TorConnector c = connector;
                if (!c.running || generation != c.generation) return;
                // Progress that rose within three minutes of lastRetry earns another 30 s;
                // otherwise the next bridge is tried.
                if (progress > c.retryCount && SystemClock.elapsedRealtime() - c.lastRetry < 3 * 60 * 1000L) {
                    c.retryCount = progress;
                    c.mainHandler.postDelayed(c.timeoutRunnable, 30_000L);
                } else {
                    c.tryNextBridge();
                }
                break;
            }
        }
    }
    public final TorConnector connector;
    public final int generation;
    public final int progress;
}
