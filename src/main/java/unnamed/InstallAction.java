package unnamed;

import org.json.JSONObject;

/** "Mettre à jour": downloads the release (mode 0 for a forced one, 1 otherwise). */
public final class InstallAction implements Runnable {
    public final ApkUpdater updater;
    public final JSONObject release;
    public final byte mode;

    public InstallAction(ApkUpdater updater, JSONObject release, byte mode) {
        this.updater = updater;
        this.release = release;
        this.mode = mode;
    }

    @Override public final void run() { updater.onReleaseFound(release); }
}
