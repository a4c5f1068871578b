/*
 * Immutable key pairing a KeyComponent with a flag; equals and hashCode both use exactly these two
 * fields, so it works as a hash-map key.
 */
package unnamed;

/**
 * Clé composite immuable formée d'un KeyComponent et d'un booléen.
 */
public final class ConnectionKey {
    public final KeyComponent key;
    public final boolean enabled;

    public ConnectionKey(KeyComponent key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof ConnectionKey)) return false;
        ConnectionKey other = (ConnectionKey) o;
        return other.key.equals(this.key) && other.enabled == this.enabled;
    }

    @Override
    public final int hashCode() {
        // Mixes the component hash by XOR and multiplication with 1000003 (int overflow wraps),
        // then XORs the Boolean hash (1231 for true, 1237 for false).
        return (key.hashCode() ^ 1_000_003) * 1_000_003 ^ Boolean.valueOf(enabled).hashCode();
    }
}
