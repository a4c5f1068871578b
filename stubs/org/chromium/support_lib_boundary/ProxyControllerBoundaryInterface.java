package org.chromium.support_lib_boundary;

import java.util.concurrent.Executor;

/** Stand-in for the WebView provider's proxy controller boundary (androidx.webkit). */
public interface ProxyControllerBoundaryInterface {
    void clearProxyOverride(Runnable listener, Executor executor);
}
