/*
 * Carries out one updater action chosen by mode, most of them on the updater's shared state
 * (prefs, handler, dialog, busy flag). Mode 4 checks the downloaded file against the release JSON
 * stored in prefs, in order: size, SHA-256, then package name, version code and signers. A file
 * that passes is handed to InstallActionTask through the handler. Any failure is reported back
 * through the handler and to telemetry.
 */
package unnamed;

import static unnamed.TranslationTable.translate;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.android.eloto.BuildConfig;
import com.android.eloto.MainActivity;
import com.android.eloto.Telemetry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * The updater's actions by mode: 0 cancels the download, 1 forgets a dismissed progress dialog,
 * 3 polls DownloadManager, 4 verifies the downloaded file (on a background thread), 5 opens the
 * install-permission screen and 6 lets the download continue in the background.
 */
public final class ApkUpdaterTask implements Runnable {
    public final ApkUpdater updater;
    public final byte mode;

    public ApkUpdaterTask(ApkUpdater updater, byte mode) {
        this.updater = updater;
        this.mode = mode;
    }

    @Override
    public final void run() {
        ApkUpdater u = updater;
        MainActivity activity = u.activity;
        // Mode 2, mode 6 and any other value not listed fall to the default branch.
        switch (mode) {
            case 0: {
                // -1 means no download id is stored, so DownloadManager is only asked to remove a
                // real id.
                long id = u.prefs.getLong("download", -1);
                if (id != -1) u.downloadManager.remove(id);
                // Drops the pending poll so progress checks stop along with the download.
                u.handler.removeCallbacks(u.pollTask);
                // A Tor download stops at its next block once usingTor is cleared.
                u.usingTor = false;
                u.clearDownload();
                activity.showToast(translate("Téléchargement annulé"));
                return;
            }
            case 1:
                u.dialog = null;
                return;
            case 3:
                u.pollDownloadStatus();
                return;
            case 4:
                verify(u, activity);
                return;
            case 5:
                // Back from the settings screen, pollDownloadStatus offers the install again.
                u.installRequested = true;
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
                return;
            default:
                // The dialog can already be null here, for example after mode 1 forgot it.
                if (u.dialog != null) u.dialog.dismiss();
                u.dialog = null;
        }
    }

    private static void verify(ApkUpdater u, MainActivity activity) {
        try {
            // With no stored release the "{}" default has no "size", so getLong throws and the
            // file is refused through the catch.
            JSONObject release = new JSONObject(u.prefs.getString("release", "{}"));
            File file = new File(u.prefs.getString("file", ""));
            if (!file.isFile() || file.length() != release.getLong("size")) throw new IOException("Taille APK incorrecte");
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream input = new FileInputStream(file)) {
                byte[] buffer = new byte[65536];
                int count;
                while ((count = input.read(buffer)) != -1) digest.update(buffer, 0, count);
            }
            StringBuilder hash = new StringBuilder();
            // Two lowercase hex digits per byte, so a 32-byte digest gives 64 characters, compared
            // case-sensitively with the release's sha256.
            for (byte value : digest.digest()) hash.append(String.format("%02x", value & 0xff));
            if (!hash.toString().equals(release.getString("sha256"))) throw new IOException("Empreinte APK incorrecte");
            PackageManager manager = activity.getPackageManager();
            // API 28 and above reads signing certificates; older versions read the legacy
            // signatures.
            int flags = Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
            PackageInfo archive = manager.getPackageArchiveInfo(file.getPath(), flags);
            PackageInfo current = manager.getPackageInfo(activity.getPackageName(), flags);
            // The archive must have the installed package name, the advertised version code
            // above this app's, and exactly the same signer set as the running app.
            if (archive == null || !current.packageName.equals(archive.packageName) || archive.versionCode != release.getInt("versionCode") || archive.versionCode <= BuildConfig.VERSION_CODE || !ApkUpdater.signaturesOf(archive).equals(ApkUpdater.signaturesOf(current)))
                throw new IOException("Package, version ou signature APK incorrecte");
            // Installing is a UI action, so it runs on the handler's thread, not the verifying
            // one.
            u.handler.post(new InstallActionTask(u, file, (byte) 0));
        } catch (Exception error) {
            // Resetting busy and clearing the download happen on the handler's thread; the catch
            // also covers JSON errors and a missing package or algorithm.
            u.handler.post(() -> {
                u.busy = false;
                u.clearDownload();
                // After a cancellation the refusal is not shown as a toast.
                if (!u.cancelled) activity.showToast(translate("Mise à jour refusée : ") + error.getMessage());
            });
            Telemetry.send(activity, "update_failed", "VERIFICATION");
        }
    }
}
