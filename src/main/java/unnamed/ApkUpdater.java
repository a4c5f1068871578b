/*
 * Drives an in-app update: checkForUpdate starts a check on a thread, and onReleaseFound validates
 * a release description and downloads its APK through the system DownloadManager or, when a Tor
 * port is set, on a separate thread. The request id, release JSON and target path are kept in
 * shared preferences so a later session can resume. pollDownloadStatus then rechecks every two
 * seconds on the main looper and updates the progress sheet until the download succeeds, fails or
 * passes the size cap. The busy and cancelled flags gate both entry points, and promptInstall asks
 * for install permission first where the platform needs it.
 */
package unnamed;

import static unnamed.TranslationTable.translate;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.android.eloto.MainActivity;
import com.android.eloto.Telemetry;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApkUpdater {

    public final MainActivity activity;
    /**
     * Holds the DownloadManager id under "download", the release JSON under "release" and the
     * target path under "file"; postponement uses the "later_*" keys.
     */
    public final SharedPreferences prefs;
    public final DownloadManager downloadManager;
    /**
     * Bound to the main looper, so polls posted here run on the UI thread and may touch the
     * dialog.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The progress sheet on screen, or null. showProgress creates it once; clearDownload and
     * pollDownloadStatus drop it.
     */
    public BottomSheetBuilder dialog;
    /**
     * A finished download; while non-null, checkForUpdate goes straight to the install prompt and
     * polling stops.
     */
    public File apkFile;
    /**
     * Set before background work is started; while true, checkForUpdate and pollDownloadStatus
     * both return at once.
     */
    public boolean busy = false;
    public boolean cancelled = false;
    /**
     * Read once by pollDownloadStatus, which clears it and re-offers the install prompt if
     * permission is now granted.
     */
    public boolean installRequested = false;
    // When set, the install prompts offer no "later" option and cannot be dismissed.
    public boolean mandatory = false;
    /**
     * Volatile, so a write made on one thread, such as the Tor download thread this class starts,
     * is seen by the others.
     */
    public volatile boolean usingTor = false;
    public volatile boolean torDownloadPending = false;

    /**
     * A single reused instance, so removeCallbacks can cancel a queued poll before a new one is
     * posted.
     */
    public final ApkUpdaterTask pollTask = new ApkUpdaterTask(this, (byte) 3);

    public ApkUpdater(MainActivity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("native-updates", Context.MODE_PRIVATE);
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Startup cleanup of leftover APK files whose name carries a version number of at most 16.
        // Any per-file failure, including a number too large for a long, is ignored.
        if (dir != null) {
            File[] old = dir.listFiles();
            if (old != null) for (File f : old) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("eloto-([0-9]+)\\.apk").matcher(f.getName());
                // delete() runs before the path check, so every matching file is deleted. The
                // download request and preferences are cleared only when the deleted file is the
                // one recorded under "file".
                try { if (m.matches() && Long.parseLong(m.group(1)) <= 16L && f.isFile() && f.delete() && f.getAbsolutePath().equals(prefs.getString("file", ""))) { long dl = prefs.getLong("download", -1L); if (dl != -1L) { downloadManager.remove(dl); } prefs.edit().remove("download").remove("file").remove("release").apply(); } } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Resumes a pending update: prompts to install a finished file, reports on a running
     * download, or starts checking for a new release.
     */
    public final void checkForUpdate(boolean force) {
        // While busy or cancelled nothing happens, so repeated calls cannot start a second check
        // or poll.
        if (cancelled || busy) return;

        if (apkFile != null) {
            // The previous download has already finished. We should prompt to install it.
            promptInstall(apkFile);
        } else if (usingTor) {
            // A Tor download has no DownloadManager id. A forced call only reopens the sheet, and
            // with a total of 0 it starts indeterminate.
            if (force && dialog == null) {
                showProgress(0L, 0L);
            }
        } else if (prefs.getLong("download", -1) != -1) {
            // A DownloadManager request is recorded. Polling it now may also find that it has
            // already finished.
            pollDownloadStatus();

            // busy is checked again because the poll above sets it when the download has already
            // succeeded. The sheet is reopened only for a download that is still running.
            if (force && !busy && dialog == null) {
                showProgress(0L, 0L);
            }
        } else {
            // Set before the thread starts so that a second call cannot start another check.
            busy = true;
            new Thread(new CheckUpdateTask(this, force, (byte) 1)).start();
        }
    }

    /** Forgets the pending download and closes the progress dialog. */
    public final void clearDownload() {
        // Only the stored keys are dropped, not the DownloadManager request. The size-cap branch
        // in pollDownloadStatus removes the request itself before calling this.
        prefs.edit().remove("download").remove("file").remove("release").apply();
        apkFile = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns the signer certificates as strings in a set, so order and duplicates do not matter.
     * API 28 and later read signingInfo; older releases read the legacy signatures field.
     */
    public static HashSet signaturesOf(PackageInfo pkg) {
        Signature[] sigs;
        if (Build.VERSION.SDK_INT >= 28) {
            sigs = pkg.signingInfo.getApkContentsSigners();
        } else {
            sigs = pkg.signatures;
        }
        HashSet set = new HashSet();
        for (Signature s : sigs) {
            set.add(s.toCharsString());
        }
        return set;
    }

    /**
     * Any failure here, including a missing JSON key, ends in a toast with the exception message
     * and a DOWNLOAD failure event.
     */
    public final void onReleaseFound(JSONObject release) {
        try {
            String apkUrl = release.getString("url");
            // Only URLs under one fixed release path are accepted.
            if (TextUtils.isEmpty(apkUrl) || !apkUrl.startsWith("https://eloto.net/api/mobile/releases/")) throw new IOException("Origine APK invalide");
            // The hash must be 64 lowercase hex characters, and the size must lie in
            // 1..157,286,400 bytes (150 MiB).
            if (!release.getString("sha256").matches("[a-f0-9]{64}") || release.getLong("size") > 150L * 1024 * 1024 || release.getLong("size") <= 0) throw new IOException("Métadonnées APK invalides");
            // Only one download at a time: a recorded id or a running Tor download sends control
            // to the else branch.
            if (prefs.getLong("download", -1) == -1 && !usingTor) {
                // The file is named from versionCode; versionCode 17, for example, gives a name
                // ending "-17.apk". A stale file with that name is deleted first.
                File destination = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "eloto-" + release.getInt("versionCode") + ".apk");
                if (destination.exists()) destination.delete();
                // A positive ApiClient.torPort selects the Tor path; otherwise DownloadManager is
                // used.
                boolean useTor = ApiClient.torPort > 0;
                if (useTor) {
                    downloadViaTor(apkUrl, release, destination);
                } else {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl))
                            .setTitle(translate("Mise à jour ELOTO"))
                            .setDescription(translate("Téléchargement de la version ") + release.getString("versionName"))
                            .setDestinationUri(Uri.fromFile(destination))
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setAllowedOverRoaming(false);
                    long id = downloadManager.enqueue(request);
                    // Persisted so that pollDownloadStatus, in this session or a later one, can
                    // find the request, its release and its target file.
                    prefs.edit().putLong("download", id).putString("release", release.toString()).putString("file", destination.getAbsolutePath()).apply();
                    Telemetry.send(activity, "download_started", null);
                    // Opens the sheet as indeterminate until the first poll reports byte counts.
                    showProgress(0L, 0L);
                    pollDownloadStatus();
                }
            } else {
                activity.showToast(translate("Téléchargement déjà en cours"));
                pollDownloadStatus();
            }
        } catch (Exception e) {
            activity.showToast(e.getMessage());
            Telemetry.send(activity, "update_failed", "DOWNLOAD");
        }
    }
    /**
     * No "download" id is stored for this path, so usingTor stands in as the running marker and
     * pollDownloadStatus finds nothing to query.
     */
    public final void downloadViaTor(String apkUrl, JSONObject release, File destination) throws JSONException {
        long totalSize = release.getLong("size");
        usingTor = true;
        torDownloadPending = false;
        prefs.edit().putString("release", release.toString()).putString("file", destination.getAbsolutePath()).apply();
        Telemetry.send(activity, "download_started", "TOR");
        // A known total with 0 bytes makes showProgress show 0 % rather than an indeterminate bar.
        showProgress(0L, totalSize);
        new Thread(new TorDownloadTask(this, apkUrl, destination, totalSize)).start();
    }

    /**
     * On API 26+ without install permission, the sheet leads to settings; otherwise it offers the
     * install itself. When mandatory, the second button gets a null label and the sheet cannot be
     * cancelled.
     */
    public final void promptInstall(File file) {
        PackageManager packageManager = activity.getPackageManager();

        if (Build.VERSION.SDK_INT >= 26 && !packageManager.canRequestPackageInstalls()) {
            // 1. Ask for installing permission
            BottomSheetBuilder dlg = new BottomSheetBuilder(activity);
            dlg.setTitle(translate("Autoriser l'installation"));
            dlg.setMessage(translate("Autorisez ELOTO à installer la mise à jour, puis revenez ici."));
            dlg.addButton(translate("Ouvrir les réglages"), new ApkUpdaterTask(this, (byte) 5), true);
            dlg.addButton(mandatory ? null : translate("Plus tard"), null, false);
            dlg.cancelable = !mandatory;
            dlg.show();
        } else {
            // 2. Ask for installing the APK
            BottomSheetBuilder dlg = new BottomSheetBuilder(activity);
            dlg.setTitle(translate("Mise à jour prête"));
            dlg.setMessage(translate("Fichier et signature vérifiés."));
            dlg.addButton(translate("Installer"), new InstallActionTask(this, file, (byte) 1), true);
            dlg.addButton(mandatory ? null : translate("Plus tard"), null, false);
            dlg.cancelable = !mandatory;
            dlg.show();
        }
    }

    /**
     * Branches that return stop the polling. The others fall through and schedule another run two
     * seconds later.
     */
    public final void pollDownloadStatus() {
        if (cancelled || busy) {
            return;
        } else if (installRequested) {
            // Cleared first, so the prompt is offered at most once per request even if permission
            // is still missing.
            installRequested = false;
            // On API 26+, the prompt waits until install permission has been granted.
            if (apkFile != null && (Build.VERSION.SDK_INT < 26 || activity.getPackageManager().canRequestPackageInstalls())) {
                promptInstall(apkFile);
            }
            return;
        } else if (apkFile != null) { // all done
            return;
        }
        // -1 means no request is recorded.
        long id = prefs.getLong("download", -1);
        if (id == -1) // No download request
            return;
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id))) {
            // A null cursor or an empty result means DownloadManager no longer has this id.
            if (cursor == null || !cursor.moveToFirst()) {
                // DownloadManager no longer knows this download.
                clearDownload();
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            long downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // The same 150 MiB cap as the metadata check, applied here to the live byte counts so
            // an oversized transfer is stopped and removed partway through.
            if (downloaded > 150L * 1024 * 1024 || total > 150L * 1024 * 1024) {
                downloadManager.remove(id);
                clearDownload();
                activity.showToast("APK trop volumineuse");
                return;
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // The sheet closes before the background step starts, and busy then makes both
                // entry points return at once.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                busy = true;
                new Thread(new ApkUpdaterTask(this, (byte) 4)).start();
                return;
            } else if (status == DownloadManager.STATUS_FAILED) {
                clearDownload();
                activity.showToast(translate("Téléchargement interrompu. Réessayez."));
                Telemetry.send(activity, "update_failed", "DOWNLOAD");
                return;
            } else {
                // Pending, running or paused: only an open sheet is updated, so a download sent to
                // the background stays silent.
                if (dialog != null) {
                    showProgress(downloaded, total);
                }
            }
        } catch (Exception e) {
            // Query failures are retried on the next poll.
        }
        // There is an ongoing download request.
        // Keep polling until it is done.
        handler.removeCallbacks(pollTask);
        // The preceding removeCallbacks on the same pollTask means at most one poll is ever
        // queued, even when several paths call this method.
        handler.postDelayed(pollTask, 2000);
    }

    /**
     * Builds the sheet on first use. While it is showing, bytes map to a percentage: 30 of 60 MB
     * gives 50. A total of zero or below gives -1, which makes the bar indeterminate and shows the
     * plain message.
     */
    public final void showProgress(long downloaded, long total) {
        if (dialog == null) {
            BottomSheetBuilder dlg = new BottomSheetBuilder(activity);
            dlg.setTitle(translate("Mise à jour"));
            dlg.setMessage(translate("Téléchargement…"));
            // Progress bar
            dlg.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            dlg.progressBar.setIndeterminate(true);
            dlg.progressBar.setProgressTintList(android.content.res.ColorStateList.valueOf(BottomSheetBuilder.COLOR_ACCENT));
            dlg.progressBar.setIndeterminateTintList(android.content.res.ColorStateList.valueOf(BottomSheetBuilder.COLOR_ACCENT));
            dlg.progressBar.setProgressBackgroundTintList(android.content.res.ColorStateList.valueOf(BottomSheetBuilder.COLOR_ACCENT_LIGHT));
            android.widget.LinearLayout.LayoutParams plp =
                    new android.widget.LinearLayout.LayoutParams(
                            android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                            dlg.dp(6));
            plp.topMargin = dlg.dp(14);
            // Inserted just before the buttons container, so the bar sits between the message and
            // the buttons.
            dlg.root.addView(dlg.progressBar, dlg.root.indexOfChild(dlg.buttonsContainer), plp);

            dlg.addButton(translate("Continuer en arrière-plan"), new ApkUpdaterTask(this, (byte) 6), true);
            dlg.addButton(translate("Annuler"), new ApkUpdaterTask(this, (byte) 0), false);
            dlg.dismissAction = new ApkUpdaterTask(this, (byte) 1);
            dlg.show();
            // Assigned after show so later calls reuse this sheet instead of stacking a new one.
            dialog = dlg;
        }
        if (dialog.dialog != null && dialog.dialog.isShowing()) {
            int pct = total > 0 ? (int) Math.min(100, downloaded * 100 / total) : -1;
            if (dialog.progressBar != null) {
                dialog.progressBar.setIndeterminate(pct < 0);
                if (pct >= 0) dialog.progressBar.setProgress(Math.min(100, pct));
            }
            // The Tor suffix follows the current ApiClient.torPort, not the path this download
            // actually took.
            dialog.setMessage(pct >= 0
                    ? translate("Téléchargement : ") + pct + " %"
                            + (ApiClient.torPort > 0 ? translate(" · via Tor") : "")
                    : translate("Téléchargement…"));
        }
    }


    /**
     * Each postponement lengthens the pause: 24 h the first time, 72 h the second, and 168 h from
     * the third on. For example, currentPostpones 1 becomes 2, so later_until is now plus 72 ×
     * 3,600,000 = 259,200,000 ms.
     */
    public final void postponeUpdate(int versionCode, int currentPostpones) {
        int newPostpones = currentPostpones + 1;
        long delay = newPostpones == 1 ? 24 : newPostpones == 2 ? 72 : 168;
        long until = System.currentTimeMillis() + delay * 3_600_000L;
        prefs.edit()
            .putInt("later_code", versionCode)
            .putInt("later_count", newPostpones)
            .putLong("later_until", until)
            .apply();
    }
}
