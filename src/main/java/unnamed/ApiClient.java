package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/** Opens the app's own connections, through Tor's HTTP tunnel port while Tor is connected. */
public final class ApiClient {
    /** Tor's HTTP tunnel port, set by TorConnectionTask on connection; 0 while Tor is off. */
    public static volatile int torPort;
    public static volatile boolean enabled = true;

    public static HttpURLConnection openConnection(URL url) throws IOException {
        int port = torPort;
        if (port <= 0) return (HttpURLConnection) url.openConnection();
        return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
    }
}
