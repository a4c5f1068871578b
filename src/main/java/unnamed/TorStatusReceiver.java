/*
 * Reads the status extra of each Tor broadcast and ignores broadcasts without one. A status
 * matching PROGRESS_PATTERN runs TorConnectionTask mode 1 at once, with the connector's current
 * generation and the captured percentage. An "ON" status marks the connector connected and applies
 * the proxy, but only while the connector is running.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.regex.Matcher;

import org.torproject.jni.TorService;

/** Tor's status broadcasts: bootstrap progress goes to TorConnectionTask; "ON" means Tor is ready. */
public final class TorStatusReceiver extends BroadcastReceiver {
    public final TorConnector connector;

    public TorStatusReceiver(TorConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TorConnector c = connector;
        String status = intent.getStringExtra(TorService.EXTRA_STATUS);
        if (status == null) return;
        Matcher progress = TorConnector.PROGRESS_PATTERN.matcher(status);
        // find matches anywhere in the status, so a warning line that carries a progress value
        // also counts as progress.
        if (progress.find()) {
            new TorConnectionTask(c, c.generation, Integer.parseInt(progress.group(1)), (byte) 1).run();
        } else if (TorService.STATUS_ON.equals(status) && c.running) {
            c.connected = true;
            c.applyProxy();
        }
    }
}
