/*
 * Manages in-app updates shipped as APK files. A release JSON object is offered in a dialog,
 * downloaded by the system DownloadManager into the app's external downloads folder, polled on the
 * main thread until it ends, and then passed to the Android package installer. The download id,
 * the release JSON and the target path are stored in private preferences, so resume can pick up a
 * download that started earlier. The constant 11 is the version threshold used both to offer
 * releases and to delete old APKs. After close, every pending poll is cancelled and later
 * callbacks return early.
 */
package com.android.eloto;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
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
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

final class Updates {
    private final MainActivity activity;
    private final SharedPreferences prefs;
    private final DownloadManager manager;
    /**
     * The handler runs on the main looper, so polls can show toasts and dialogs directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean busy = false;
    private boolean closed = false;
    /**
     * A single Runnable instance is kept so that removeCallbacks(poll) matches what was posted; a
     * new lambda on each post would never be removed and polls would pile up.
     */
    private final Runnable poll = this::resume;

    Updates(MainActivity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("native-updates", Context.MODE_PRIVATE);
        this.manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        cleanInstalledApks();
    }

    // Deletes downloaded APKs that are not newer than the running version.
    private void cleanInstalledApks() {
        File directory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (directory == null) return;
        File[] files = directory.listFiles();
        if (files == null) return;
        for (File file : files) {
            // For example, "kivo-9.apk" matches with group "9" and is deleted because 9 <= 11,
            // while "kivo-12.apk" is kept.
            Matcher matcher = Pattern.compile("kivo-([0-9]+)\\.apk").matcher(file.getName());
            try {
                // Deletion happens before the path comparison, so every matching old file is
                // removed. The stored download state is cleared only when the deleted file is the
                // one recorded under "file". Parse errors are swallowed per file.
                if (matcher.matches() && Long.parseLong(matcher.group(1)) <= 11L && file.isFile() && file.delete() && file.getAbsolutePath().equals(prefs.getString("file", ""))) {
                    long id = prefs.getLong("download", -1);
                    if (id != -1) manager.remove(id);
                    prefs.edit().remove("download").remove("file").remove("release").apply();
                }
            } catch (Exception ignored) {}
        }
    }

    void close() {
        closed = true;
        // Passing null removes every queued poll on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    private void finishCheck(JSONObject release, boolean manual) {
        busy = false;
        if (closed) return;
        // optInt yields 0 when versionCode is absent, so such a release counts as up to date.
        if (release == null || release.optInt("versionCode") <= 11) {
            if (manual) activity.toast("Votre application est à jour.");
            return;
        }
        // A release without minSdk is treated as needing API 24.
        int minimumSdk = release.optInt("minSdk", 24);
        if (minimumSdk > Build.VERSION.SDK_INT) {
            if (manual) activity.toast("Cette version nécessite un Android plus récent.");
            return;
        }
        // Automatic checks skip only the exact versionCode the user postponed; a higher code shows
        // the dialog again.
        if (!manual && prefs.getInt("dismissed", 0) == release.optInt("versionCode")) return;
        new AlertDialog.Builder(activity)
            .setTitle("KIVO " + release.optString("versionName"))
            .setMessage(release.optString("notes", "Nouvelle version disponible"))
            .setPositiveButton("Mettre à jour", (dialog, which) -> download(release))
            .setNegativeButton("Plus tard", (dialog, which) -> prefs.edit().putInt("dismissed", release.optInt("versionCode")).apply())
            .show();
    }

    private void download(JSONObject release) {
        try {
            String url = release.getString("url");
            // Both the host policy and the fixed path prefix must pass; either failure ends in the
            // catch block below.
            if (!UrlPolicy.internal(url) || !url.startsWith("https://kivo-platform.example/api/mobile/releases/")) throw new IOException("Origine APK invalide");
            // The hash must be 64 lowercase hex characters, and the size must be between 1 and
            // 157,286,400 bytes (150 MiB).
            if (!release.getString("sha256").matches("[a-f0-9]{64}") || release.getLong("size") > 150L * 1024 * 1024 || release.getLong("size") <= 0) throw new IOException("Métadonnées APK invalides");
            // Only one tracked download is allowed; a second request just restarts polling of the
            // existing one.
            if (prefs.getLong("download", -1) != -1) {
                activity.toast("Un téléchargement est déjà en cours.");
                resume();
                return;
            }
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "kivo-" + release.getInt("versionCode") + ".apk");
            // Any earlier file with the same name is removed before the new download is written to
            // that destination.
            if (file.exists()) file.delete();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle("Mise à jour KIVO")
                .setDescription("Téléchargement de la version " + release.getString("versionName"))
                .setDestinationUri(Uri.fromFile(file))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedOverRoaming(false);
            long id = manager.enqueue(request);
            // The state is saved right after enqueue so that resume, even in a later session, can
            // find the id and the file.
            prefs.edit().putLong("download", id).putString("release", release.toString()).putString("file", file.getAbsolutePath()).apply();
            Telemetry.send(activity, "download_started", null);
            activity.toast("Téléchargement en cours.");
            resume();
        } catch (Exception error) {
            // JSON errors from the getters above also land here, so missing keys surface as a
            // toast.
            activity.toast(error.getMessage());
            Telemetry.send(activity, "update_failed", "DOWNLOAD");
        }
    }

    void resume() {
        if (closed) return;
        // A poll that meets a running check comes back in 2 s instead of stopping.
        if (busy) {
            handler.removeCallbacks(poll);
            handler.postDelayed(poll, 2000);
            return;
        }
        long id = prefs.getLong("download", -1);
        // A value of -1 means no download is tracked, and polling stops.
        if (id == -1) return;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                long downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_SO_FAR));
                // Bytes received are capped at the same 150 MiB as the metadata check, while the
                // download is still running.
                if (downloaded > 150L * 1024 * 1024) {
                    manager.remove(id);
                    prefs.edit().remove("download").apply();
                    activity.toast("APK trop volumineuse");
                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    verify();
                } else if (status == DownloadManager.STATUS_FAILED) {
                    prefs.edit().remove("download").apply();
                    activity.toast("Téléchargement interrompu. Réessayez.");
                    Telemetry.send(activity, "update_failed", "DOWNLOAD");
                } else {
                    handler.removeCallbacks(poll);
                    handler.postDelayed(poll, 2000);
                }
            } else {
                // The id no longer matches any row, so it is forgotten and polling ends.
                prefs.edit().remove("download").apply();
            }
        } catch (Exception ignored) {
            // A failed query is retried in 2 s rather than dropping the tracked download.
            handler.removeCallbacks(poll);
            handler.postDelayed(poll, 2000);
        }
    }

    private Set<String> signatures(PackageInfo packageInfo) {
        // API 28 and later read signers from signingInfo, earlier versions from the signatures
        // field. Collecting them as strings in a set lets two packages be compared regardless of
        // order.
        Signature[] sequence = Build.VERSION.SDK_INT >= 28 ? packageInfo.signingInfo.getApkContentsSigners() : packageInfo.signatures;
        Set<String> result = new HashSet<>();
        for (Signature signature : sequence) result.add(signature.toCharsString());
        return result;
    }

    private void install(File file) {
        // From API 26 the app needs the user's permission to install packages; without it the user
        // is sent to settings and the installer is not opened.
        if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            new AlertDialog.Builder(activity)
                .setTitle("Autoriser la mise à jour")
                .setMessage("Autorisez KIVO à installer cette mise à jour.")
                .setPositiveButton("Ouvrir les réglages", (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()))))
                .setNegativeButton("Plus tard", (dialog, which) -> prefs.edit().remove("download").apply())
                .show();
            return;
        }
        new AlertDialog.Builder(activity)
            .setTitle("Mise à jour prête")
            .setMessage("Continuer vers l’installateur Android ?")
            .setPositiveButton("Installer", (dialog, which) -> {
                try {
                    // The authority must match a FileProvider declared for this package, or
                    // getUriForFile throws and the toast below appears.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    // The tracked id is cleared only after the installer activity has started.
                    prefs.edit().remove("download").apply();
                    Telemetry.send(activity, "installer_opened", null);
                } catch (Exception error) {
                    activity.toast("Installateur indisponible");
                }
            })
            .setNegativeButton("Plus tard", (dialog, which) -> prefs.edit().remove("download").apply())
            .show();
    }
}
