package unnamed;

/** Result of a BridgeStartTask on the main thread: mode 0 configured, 1 failed. */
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
        if (mode != 0) c.tryNextBridge();
        // Tor may already be ready; otherwise TorStatusReceiver applies the proxy when it is.
        else if (c.connected) c.applyProxy();
    }
}
