package unnamed;

import java.net.InetAddress;
import java.util.concurrent.Callable;

/** True when any of the hosts resolves, that is when the network's name service answers. */
public final class HostResolveTask implements Callable<Boolean> {
    public final String[] hosts;
    public final byte mode;

    public HostResolveTask(String[] hosts, byte mode) {
        this.hosts = hosts;
        this.mode = mode;
    }

    @Override
    public Boolean call() {
        for (String host : hosts) {
            try {
                InetAddress.getByName(host);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
