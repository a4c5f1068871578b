/*
 * Classifies one host's reachability over a direct path in three steps that stop at the first
 * problem. It resolves all the host's addresses, rejects any-local, site-local or link-local ones,
 * then sends a HEAD request over HTTPS. Each kind of failure maps to its own ConnectionState, so a
 * caller waiting on the future gets a state for the checked failures rather than an exception.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLException;

/** Probes one host directly (never through Tor): name, address, then an HTTPS answer. */
public final class HostProbeTask implements Callable<ConnectionState> {
    public final ConnectivityProbe probe;
    public final String host;
    public final byte mode;

    public HostProbeTask(ConnectivityProbe probe, String host, byte mode) {
        this.probe = probe;
        this.host = host;
        this.mode = mode;
    }

    @Override
    public ConnectionState call() {
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            // Any resolution failure ends here as DNS_FAILURE, before a connection is tried.
            return ConnectionState.DNS_FAILURE;
        }
        // A censoring resolver answers with an unroutable or private address.
        for (InetAddress address : addresses)
            if (address.isAnyLocalAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()) return ConnectionState.FALSE_ADDRESS;
        try {
            // Proxy.NO_PROXY bypasses any configured proxy, including Tor's, so the result
            // describes the network's own path.
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + host + "/").openConnection(Proxy.NO_PROXY);
            // Redirects are not followed, so a 3xx answer counts as OK by itself, without
            // contacting another host.
            connection.setInstanceFollowRedirects(false);
            // The 8-second connect and read limits bound one probe at about 16 seconds plus
            // resolution time.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("HEAD");
            try {
                // 451 is the status a network gives for a page blocked for legal reasons.
                return connection.getResponseCode() == 451 ? ConnectionState.BLOCKED : ConnectionState.OK;
            } finally {
                connection.disconnect();
            }
        } catch (SSLException e) {
            return ConnectionState.TLS_INTERCEPTED;
        } catch (IOException e) {
            // A refused connection, a timeout or any other I/O error ends as CONNECTION_BLOCKED.
            return ConnectionState.CONNECTION_BLOCKED;
        }
    }
}
