package unnamed;

/** Mode 0: the method timed out, try the next; 1: stop the transport (on the executor); 2: apply the proxy again. */
public final class TorTask implements Runnable {
    public final TorConnector connector;
    public final byte mode;

    public TorTask(TorConnector connector, byte mode) {
        this.connector = connector;
        this.mode = mode;
    }

    @Override
    public final void run() {
        TorConnector c = connector;
        switch (mode) {
            case 0:
                c.tryNextBridge();
                return;
            case 1:
                if (c.bridgeLine != null) {
                    c.controller.stop(c.bridgeLine);
                    c.bridgeLine = null;
                }
                return;
            default:
                c.applyProxy();
        }
    }
}
