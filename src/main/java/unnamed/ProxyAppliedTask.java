package unnamed;

/** The WebView's Tor proxy is in force: report the connection with Tor's HTTP tunnel port. */
public final class ProxyAppliedTask implements Runnable {
    public final TorConnector connector;
    public final int generation;
    public final int httpPort;
    public final byte mode;

    public ProxyAppliedTask(TorConnector connector, int generation, int httpPort, byte mode) {
        this.connector = connector;
        this.generation = generation;
        this.httpPort = httpPort;
        this.mode = mode;
    }

    @Override
    public final void run() {
        new TorConnectionTask(connector, generation, httpPort, mode).run();
    }
}
