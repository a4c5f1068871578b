package unnamed;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;

/** Stand-in for the WebView provider factory of androidx.webkit. */
public final class WebViewProviderHolder {
    public static final Factory factory = new Factory();

    public static final class Factory {
        public ProxyControllerBoundaryInterface getProxyController() { return ProxyControllerHolder.controller; }
    }
}
