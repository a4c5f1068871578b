/*
 * Static checks that sort URL strings with java.net.URI: platform-internal https links, any https
 * link with a host, the two legacy APK locations, and schemes allowed to open outside the app,
 * plus a helper that turns arbitrary text into a file name. Each check returns false, or the
 * platform root, when parsing throws.
 */
package com.android.eloto;

import java.net.URI;

public final class UrlPolicy {
    public static final String HOME = "https://kivo-home.example/";
    public static final String FALLBACK_HOME = "https://kivo-mirror.example/";

    public static boolean internal(String value) {
        try {
            URI url = new URI(value);
            // Requires https, the platform host in any case, no user info, and either no port (-1)
            // or 443.
            return "https".equalsIgnoreCase(url.getScheme()) && "kivo-platform.example".equalsIgnoreCase(url.getHost()) && url.getUserInfo() == null && (url.getPort() == -1 || url.getPort() == 443);
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean navigable(String value) {
        try {
            URI url = new URI(value);
            // Accepts any non-empty https host; getPort returns -1 when the URL has no port.
            return "https".equalsIgnoreCase(url.getScheme()) && url.getHost() != null && !url.getHost().isEmpty() && url.getUserInfo() == null && (url.getPort() == -1 || (url.getPort() > 0 && url.getPort() <= 65535));
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean legacyDownload(String value) {
        try {
            URI url = new URI(value);
            // Only the path is compared, so a query string after "/app.apk" still passes.
            return navigable(value) && ("kivo-home.example".equalsIgnoreCase(url.getHost()) || "kivo-mirror.example".equalsIgnoreCase(url.getHost())) && "/app.apk".equals(url.getPath());
        } catch (Exception ignored) {
            return false;
        }
    }

    public static String platformLink(String value) {
        try {
            URI base = new URI("https://kivo-platform.example/");
            // Relative values resolve against the platform root. An absolute URL to another host
            // fails internal and falls back to the root.
            String resolved = base.resolve(value).toString();
            return internal(resolved) ? resolved : "https://kivo-platform.example/";
        } catch (Exception ignored) {
            return "https://kivo-platform.example/";
        }
    }

    public static boolean external(String value) {
        try {
            String scheme = new URI(value).getScheme();
            // Only the scheme is checked; a value with no scheme gives null and is rejected.
            return "https".equalsIgnoreCase(scheme) || "tel".equalsIgnoreCase(scheme) || "mailto".equalsIgnoreCase(scheme) || "sms".equalsIgnoreCase(scheme) || "whatsapp".equalsIgnoreCase(scheme);
        } catch (Exception ignored) {
            return false;
        }
    }

    public static String safeName(String value) {
        // For example, "../a:b.pdf" becomes ".._a_b.pdf" here, and the next line turns it into
        // "document_a_b.pdf".
        String name = (value == null ? "document" : value).replaceAll("[^\\p{L}\\p{N}._ -]", "_");
        // The name is cut to 120 characters first, then leading dots are replaced with "document".
        name = name.substring(0, Math.min(120, name.length())).replaceAll("^\\.+", "document");
        return name;
    }
}
