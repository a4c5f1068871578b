package unnamed;

/** Stand-in for androidx.webkit's ProxyConfig.ProxyRule. */
public final class ProxyRuleEntry {
    public final String url;

    public ProxyRuleEntry(String url) { this.url = url; }
}
