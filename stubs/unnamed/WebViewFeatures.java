package unnamed;

/** Stand-in for androidx.webkit's WebViewFeature: the stand-in WebView supports the proxy override. */
public final class WebViewFeatures {
    public static final Feature proxyOverride = new Feature();

    public static boolean isSupported(String feature) { return "PROXY_OVERRIDE".equals(feature); }

    public static final class Feature {
        public boolean isSupportedByWebView() { return true; }
    }
}
