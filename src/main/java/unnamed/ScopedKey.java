/*
 * Pairs a ConnectionInfo with an int index. The key is passed to checkNotNull before it is stored.
 */
package unnamed;

public final class ScopedKey {
    public final ConnectionInfo key;
    public final int index;

    public ScopedKey(ConnectionInfo connectionInfo, int i) {
        BiometricParams.checkNotNull(connectionInfo);
        this.key = connectionInfo;
        this.index = i;
    }
}
