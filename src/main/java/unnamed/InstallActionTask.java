/*
 * Runnable posted with an action code that either finishes a verified APK download or launches the
 * system package installer for the given file. Code 0 clears the host's busy flag and, unless the
 * host was cancelled, records the file, sends telemetry and asks the host to prompt for install.
 * Any other code builds a FileProvider URI and starts a VIEW intent.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.eloto.MainActivity;
import com.android.eloto.Telemetry;

import java.io.File;

/** Action 0 : téléchargement vérifié ; sinon ouverture de l'installateur APK. */
public final class InstallActionTask implements Runnable {
    public final byte action;
    public final ApkUpdater host;
    public final File apkFile;

    public InstallActionTask(ApkUpdater host, File apkFile, byte action) {
        this.action = action;
        this.host = host;
        this.apkFile = apkFile;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                host.busy = false;
                // If cancelled, apkFile stays unchanged and no prompt appears, but busy is still
                // cleared above.
                if (!host.cancelled) {
                    host.apkFile = apkFile;
                    Telemetry.send(host.activity, "download_verified", null);
                    host.promptInstall(apkFile);
                }
                break;
            default:
                MainActivity activity = host.activity;
                try {
                    // 1. Génération de l'URI publique (autorité = paquet + ".files")
                    Uri uri = FileProvider.getUriForFile(
                            activity,
                            activity.getPackageName() + ".files",
                            apkFile
                    );

                    // 2. Création de l'Intent VIEW typé APK
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, "application/vnd.android.package-archive");

                    // 3. Ajout de l'indicateur de lecture (1 = FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // 4. Déclenchement de l'Activity
                    activity.startActivity(intent);
                    // Reached only when startActivity did not throw, so the download is kept if
                    // the installer could not be opened.
                    host.clearDownload();

                    Telemetry.send(activity, "installer_opened", null);
                } catch (Exception ignored) {
                    // Any failure here, including a file outside the provider's configured paths,
                    // produces a toast instead of a crash.
                    activity.showToast(TranslationTable.translate("Installateur indisponible"));
                }
                break;
        }
    }
}
