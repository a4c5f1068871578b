/*
 * Queries the update endpoint off the UI thread with the app's version code and installation id.
 * It then posts the release, or null, to UpdateCheckTask on the UI thread, together with whether
 * that release is mandatory. On any failure it clears the updater's busy flag on the UI thread. It
 * shows a toast only when the check was asked for by the user and not cancelled.
 */
package unnamed;

import com.android.eloto.BuildConfig;
import com.android.eloto.Http;
import com.android.eloto.MainActivity;
import com.android.eloto.Telemetry;

import org.json.JSONObject;

/** Asks the server for the current release, then hands it to UpdateCheckTask on the UI thread. */
public final class CheckUpdateTask implements Runnable {
    public final ApkUpdater updater;
    public final boolean manual;
    public final byte mode;

    public CheckUpdateTask(ApkUpdater updater, boolean manual, byte mode) {
        this.updater = updater;
        this.manual = manual;
        this.mode = mode;
    }

    @Override
    public final void run() {
        MainActivity activity = updater.activity;
        try {
            String path = "/api/mobile/update?versionCode=" + BuildConfig.VERSION_CODE + "&installationId=" + Telemetry.installationId(activity);
            JSONObject response = Http.json(path, null, false);
            JSONObject release = response.optJSONObject("release");
            // A missing "release" object yields null, and mandatory is then false. A release
            // without a "mandatory" key also counts as optional, through optBoolean's false
            // default.
            activity.runOnUiThread(new UpdateCheckTask(updater, release, manual, release != null && release.optBoolean("mandatory")));
        } catch (Exception ignored) {
            // The reset of busy runs on the UI thread, the same thread the success path reports
            // on. Automatic checks fail without telling the user.
            activity.runOnUiThread(() -> {
                updater.busy = false;
                if (manual && !updater.cancelled) activity.showToast(TranslationTable.translate("Vérification indisponible. Réessayez plus tard."));
            });
        }
    }
}
