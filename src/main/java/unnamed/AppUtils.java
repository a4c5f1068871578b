package unnamed;

import android.content.Context;
import android.net.Uri;

import com.android.eloto.BuildConfig;
import com.android.eloto.MainActivity;

/** Rules about the site's own pages, and the push token. */
public final class AppUtils {
    public static boolean isHomeSiteUrl(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        return uri != null && "https".equalsIgnoreCase(uri.getScheme()) && Uri.parse(BuildConfig.ORIGIN).getHost().equalsIgnoreCase(uri.getHost());
    }

    /** The address to reach this URL through Tor: the site's pages only, under the same URL. */
    public static String findTorUrl(String url) {
        return isHomeSiteUrl(url) ? url : null;
    }

    /** Tells the page the app's own settings. */
    public static void applyPageSettings(MainActivity activity) {
        boolean notifications = activity.getSharedPreferences("native-notifications", Context.MODE_PRIVATE).getBoolean("enabled", false);
        boolean lock = activity.getPreferences(Context.MODE_PRIVATE).getBoolean("lock", false);
        activity.webView.evaluateJavascript("window.elotoSettings={notifications:" + notifications + ",tor:" + activity.isTorActive() + ",lock:" + lock + "};", null);
    }

    /** Hands changed settings to the page that is shown, when it is one of the site's. */
    public static void refresh(MainActivity activity) {
        if (isHomeSiteUrl(activity.webView.getUrl())) applyPageSettings(activity);
    }

    public static void storeToken(Context context, String token) {
        context.getSharedPreferences("native-notifications", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    public static boolean isFirebaseReady() {
        try {
            FirebaseAppInfo.getDefault();
            return true;
        } catch (IllegalStateException notInitialized) {
            return false;
        }
    }
}
