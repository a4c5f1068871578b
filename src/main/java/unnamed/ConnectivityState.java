package unnamed;

import java.util.Map;

/**
 * The diagnosis: status 1 when the site answers, 2 when the network itself is down, 3 when the
 * network works but the site does not; primary is what the site's probe found.
 */
public final class ConnectivityState {
    public final int status;
    public final ConnectionState primary;
    public final Map<String, ConnectionState> results;

    public ConnectivityState(int status, ConnectionState primary, Map<String, ConnectionState> results) {
        this.status = status;
        this.primary = primary;
        this.results = results;
    }
}
