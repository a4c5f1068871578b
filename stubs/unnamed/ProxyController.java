package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;

/**
 * Stand-in for androidx.webkit's ProxyController (Robolectric's WebView has no proxy override): it
 * records the proxy rules in force and reports each change as applied through the listener.
 */
public final class ProxyController implements ProxyControllerBoundaryInterface {
    public Object boundaryInterface;
    /** The proxy rules in force; empty when no override is set. */
    public volatile List<String> rules = Collections.emptyList();

    public static void checkSupported() {
        if (!WebViewFeatures.isSupported("PROXY_OVERRIDE")) throw new UnsupportedOperationException("PROXY_OVERRIDE");
    }

    public void applyProxyOverride(ProxySettings settings, Executor executor, Runnable listener) {
        List<String> applied = new ArrayList<>();
        for (ProxyRuleEntry rule : settings.rules) applied.add(rule.url);
        rules = Collections.unmodifiableList(applied);
        executor.execute(listener);
    }

    @Override public void clearProxyOverride(Runnable listener, Executor executor) {
        rules = Collections.emptyList();
        executor.execute(listener);
    }
}
