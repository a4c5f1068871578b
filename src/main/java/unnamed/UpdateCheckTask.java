/*
 * Turns a JSON update description into UI. It shows a toast when nothing applies, a mandatory
 * sheet when forced, or an optional sheet with install and postpone buttons. It clears
 * updater.busy first and sets updater.mandatory. Postponement state is read from the
 * SharedPreferences keys later_code, later_count and later_until.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Build;

import com.android.eloto.MainActivity;

import org.json.JSONObject;

/** Traite, sur le thread principal, le résultat d'une vérification de mise à jour. */
public final class UpdateCheckTask implements Runnable {
    public final ApkUpdater updater;
    public final JSONObject info;
    public final boolean manual;
    public final boolean forced;

    public UpdateCheckTask(ApkUpdater updater, JSONObject info, boolean manual, boolean forced) {
        this.updater = updater;
        this.info = info;
        this.manual = manual;
        this.forced = forced;
    }

    @Override
    public final void run() {
        SharedPreferences prefs = updater.prefs;
        MainActivity activity = updater.activity;
        // busy is cleared before any early return, so a new check can start whatever the outcome.
        updater.busy = false;
        // optInt returns 0 for a missing versionCode, so that case is treated like being up to
        // date. The toast appears only for a manual check that was not cancelled.
        if (updater.cancelled || info == null || info.optInt("versionCode") <= 16) {
            if (!updater.cancelled && manual) {
                activity.showToast(TranslationTable.translate("Application \u00e0 jour"));
            }
            return;
        }
        // minSdk defaults to 24. For example, minSdk 30 on an SDK 29 device stops here and gives a
        // toast only for a manual check.
        if (info.optInt("minSdk", 24) > Build.VERSION.SDK_INT) {
            if (manual) {
                activity.showToast(TranslationTable.translate("Android trop ancien pour cette version"));
            }
            return;
        }
        int code = info.optInt("versionCode");
        // later_count applies only when the saved later_code matches this version. A newer version
        // starts again from 0, so its sheet is shown.
        int suspendedVersion = prefs.getInt("later_code", -1);
        int laterCount = 0;
        if (suspendedVersion == code) {
            laterCount = prefs.getInt("later_count", 0);
        }
        updater.mandatory = forced;
        // The forced sheet cannot be cancelled and offers only the install button, which uses mode
        // 0 where the optional sheet uses 1.
        if (forced) {
            BottomSheetBuilder dialog = new BottomSheetBuilder(activity);
            dialog.setTitle("ELOTO " + info.optString("versionName"));
            dialog.setMessage(info.optString("notes", TranslationTable.translate("Nouvelle version disponible.")) + "\n\n"
                    + TranslationTable.translate("Cette mise \u00e0 jour est obligatoire."));
            dialog.cancelable = false;
            dialog.addButton(TranslationTable.translate("Mettre \u00e0 jour"), new InstallAction(updater, info, (byte) 0), true);
            dialog.show();
            return;
        }
        // Otherwise nothing is shown. For example, with laterCount 2 and later_until still in the
        // future, an automatic check stays silent.
        if (manual || laterCount <= 0 || System.currentTimeMillis() >= prefs.getLong("later_until", 0L)) {
            BottomSheetBuilder sheet = new BottomSheetBuilder(activity);
            sheet.setTitle("ELOTO " + info.optString("versionName"));
            sheet.setMessage(info.optString("notes", TranslationTable.translate("Nouvelle version disponible.")));
            sheet.addButton(TranslationTable.translate("Mettre \u00e0 jour"), new InstallAction(updater, info, (byte) 1), true);
            sheet.addButton(TranslationTable.translate("Plus tard"), new PostponeAction(updater, code, laterCount, (byte) 0), false);
            // Dismissing the sheet also postpones, using mode 1 instead of the mode 0 of the
            // "Later" button.
            sheet.dismissAction = new PostponeAction(updater, code, laterCount, (byte) 1);
            sheet.show();
        }
    }
}
