package unnamed;

import java.util.List;

/** Stand-in for androidx.webkit's ProxyConfig. */
public final class ProxySettings {
    public final List<ProxyRuleEntry> rules;
    public final List<String> bypasses;

    public ProxySettings(List<ProxyRuleEntry> rules, List<String> bypasses) {
        this.rules = rules;
        this.bypasses = bypasses;
    }
}
