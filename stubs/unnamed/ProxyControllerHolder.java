package unnamed;

/** Stand-in for androidx.webkit's ProxyController singleton. */
public final class ProxyControllerHolder {
    public static final ProxyController controller = new ProxyController();
}
