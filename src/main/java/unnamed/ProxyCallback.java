package unnamed;

import java.util.concurrent.Executor;

/** Runs the proxy controller's callbacks on the main thread. */
public final class ProxyCallback implements Executor {
    public final TorConnector connector;

    public ProxyCallback(TorConnector connector) {
        this.connector = connector;
    }

    @Override
    public void execute(Runnable command) {
        connector.mainHandler.post(command);
    }
}
