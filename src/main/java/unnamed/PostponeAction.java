package unnamed;

/** "Plus tard" (mode 0) or a dismissed sheet (mode 1): postpones this version once more. */
public final class PostponeAction implements Runnable {
    public final ApkUpdater updater;
    public final int versionCode;
    public final int postpones;
    public final byte mode;

    public PostponeAction(ApkUpdater updater, int versionCode, int postpones, byte mode) {
        this.updater = updater;
        this.versionCode = versionCode;
        this.postpones = postpones;
        this.mode = mode;
    }

    @Override public final void run() { updater.postponeUpdate(versionCode, postpones); }
}
