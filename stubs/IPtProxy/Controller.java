package IPtProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the pluggable-transport controller of IPtProxy: no obfs4 or snowflake client runs.
 * start() opens a local listening port for the transport and port() reports it; stop() closes it.
 * The snowflake settings are kept as given.
 */
public class Controller {
    public final String stateDir;
    public final Map<String, String> snowflake = new HashMap<>();
    private final Map<String, ServerSocket> running = new HashMap<>();

    public Controller(String stateDir, boolean enableLogging, boolean unsafeLogging, String logLevel, Object listener) {
        this.stateDir = stateDir;
    }

    public synchronized void start(String transport, String proxy) throws IOException {
        if (!running.containsKey(transport)) running.put(transport, new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
    }

    public synchronized void stop(String transport) {
        ServerSocket socket = running.remove(transport);
        try { if (socket != null) socket.close(); } catch (IOException ignored) {}
    }

    public synchronized long port(String transport) {
        ServerSocket socket = running.get(transport);
        return socket == null ? 0 : socket.getLocalPort();
    }

    public void setSnowflakeIceServers(String value) { snowflake.put("ice", value); }
    public void setSnowflakeBrokerUrl(String value) { snowflake.put("url", value); }
    public void setSnowflakeFrontDomains(String value) { snowflake.put("fronts", value); }
    public void setSnowflakeAmpCacheUrl(String value) { snowflake.put("ampcache", value); }
    public void setSnowflakeSqsUrl(String value) { snowflake.put("sqs", value); }
    public void setSnowflakeSqsCreds(String value) { snowflake.put("sqscreds", value); }
}
