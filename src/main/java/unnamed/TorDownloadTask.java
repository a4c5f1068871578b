/*
 * Streams the release APK through ApiClient's connection into the destination file, posting
 * progress to the updater's handler after each chunk. Between chunks it aborts when the updater
 * has left Tor mode or was cancelled, and it rejects a body larger than the expected size. On
 * success it resets the download state on the handler and starts ApkUpdaterTask mode 4 on a new
 * thread. On any failure it deletes the partial file, resets the state and sends a failure event
 * through Telemetry.
 */
package unnamed;

import static unnamed.TranslationTable.translate;

import com.android.eloto.Telemetry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the release through Tor with progress, then verifies it like a DownloadManager file. */
public final class TorDownloadTask implements Runnable {
    public final ApkUpdater updater;
    public final String url;
    public final File destination;
    public final long totalSize;

    public TorDownloadTask(ApkUpdater updater, String url, File destination, long totalSize) {
        this.updater = updater;
        this.url = url;
        this.destination = destination;
        this.totalSize = totalSize;
    }

    @Override
    public final void run() {
        ApkUpdater u = updater;
        try {
            HttpURLConnection connection = ApiClient.openConnection(new URL(url));
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            try {
                // Only 200 is accepted, and with redirects off a 3xx is a failure too.
                if (connection.getResponseCode() != 200) throw new IOException(translate("Téléchargement indisponible"));
                try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[65536];
                    long received = 0;
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        // Checked only after a chunk arrives, so a cancel takes effect at the next
                        // read.
                        if (!u.usingTor || u.cancelled) throw new IOException(translate("Téléchargement annulé"));
                        received += read;
                        // The size check comes before the write, so the file never holds more than
                        // totalSize bytes. For example, with totalSize 100000 a second 65536-byte
                        // chunk makes received 131072 and aborts the download.
                        if (received > totalSize) throw new IOException("Taille APK incorrecte");
                        output.write(buffer, 0, read);
                        // A final copy is needed because the lambda can only capture effectively
                        // final locals.
                        long progress = received;
                        u.handler.post(() -> u.showProgress(progress, totalSize));
                    }
                }
            } finally {
                connection.disconnect();
            }
            // Posted after the streams are closed and the connection dropped, so the file is
            // complete when ApkUpdaterTask starts.
            u.handler.post(() -> {
                u.usingTor = false;
                u.busy = true;
                if (u.dialog != null) u.dialog.dismiss();
                u.dialog = null;
                new Thread(new ApkUpdaterTask(u, (byte) 4)).start();
            });
        } catch (Exception error) {
            // Deletion happens here on the worker thread, before the reset posted to the handler.
            destination.delete();
            u.handler.post(() -> {
                // If usingTor is already false, the loop stopped because Tor mode was left. That
                // case and a cancel give no toast.
                boolean cancelled = !u.usingTor;
                u.usingTor = false;
                u.clearDownload();
                if (!cancelled && !u.cancelled) u.activity.showToast(translate("Téléchargement interrompu : relancez la mise à jour."));
            });
            // Telemetry is sent from the worker thread for every failure, including a cancelled
            // download.
            Telemetry.send(u.activity, "update_failed", "DOWNLOAD");
        }
    }
}
