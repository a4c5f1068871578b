package unnamed;

import android.net.Uri;
import android.util.Base64;

import com.android.eloto.MainActivity;
import com.android.eloto.UrlPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/** Reçoit un fichier par blocs base64 et l'enregistre dans le cache "exports". */
public final class FileTransferHandler {

    public final MainActivity activity;
    public File pendingFile;
    public File savedFile;

    // MIME type par messages, défaut octet-stream
    public String mimeType = "application/octet-stream";
    public FileOutputStream output;
    public long bytesWritten;
    public long expectedSize;

    public FileTransferHandler(MainActivity activity) {
        this.activity = activity;
    }

    // Nettoie le fichier en cours de réception, ignore les erreurs de close
    public final void discardPending() {
        try {
            OutputStream out = this.output;
            if (out != null) {
                out.close();
            }
        } catch (Exception ignored) {
        }

        this.output = null;

        File pending = this.pendingFile;
        if (pending != null) {
            pending.delete();
        }

        this.pendingFile = null;
    }

    /**
     * Expected order is file-start, any number of file-chunk, then file-end or file-cancel.
     * Unknown actions are ignored. Synchronized so messages from different threads cannot
     * interleave on one stream.
     */
    public final synchronized void handleTransferMessage(JSONObject message)
            throws IOException, JSONException {
        String action = message.getString("action");

        if (action.equals("file-start")) {
            // nouveau transfert -> purge transfert incomplet
            discardPending();

            long size = message.getLong("size");
            this.expectedSize = size;
            // 52,428,800 = 50 × 1024 × 1024 bytes. On rejection output is already null, so later
            // chunks are refused.
            if (size < 0L || size > 52_428_800L) {
                throw new IOException(TranslationTable.translate("Fichier limité à 50 Mo"));
            }

            // répertoire temporaire pour les fichiers reçus
            File exportDir = new File(this.activity.getCacheDir(), "exports");
            exportDir.mkdirs();
            // listFiles returns null on an I/O error or for a non-directory, and that case is
            // treated as empty.
            File[] files = exportDir.listFiles() == null ? new File[0] : exportDir.listFiles();
            // nettoyage des anciens fichiers (>24h)
            int count = files.length;

            for (int index = 0; index < count; ++index) {
                File old = files[index];
                // 86,400,000 ms = 24 h. Delete failures are ignored.
                if (System.currentTimeMillis() - old.lastModified() > 86_400_000L) {
                    old.delete();
                }
            }

            // nom de fichier horodaté
            this.pendingFile = new File(
                    exportDir,
                    System.currentTimeMillis() + "-" + UrlPolicy.safeName(message.optString("name", "document"))
            );

            // MIME optionnel via champ "mime", validé
            String mime = message.optString("mime", "application/octet-stream");
            // Only type/subtype made of letters, digits, '.', '+' and '-' is kept. Parameters or
            // anything else fall back to octet-stream.
            if (!mime.matches("[a-zA-Z0-9.+-]+/[a-zA-Z0-9.+-]+")) {
                mime = "application/octet-stream";
            }

            this.mimeType = mime;
            this.output = new FileOutputStream(this.pendingFile);
            this.bytesWritten = 0L;
        } else if (action.equals("file-chunk")) {
            // chunk sans file-start -> abandon
            if (this.output == null) {
                throw new IOException(TranslationTable.translate("Transfert absent"));
            }

            String data = message.getString("data");
            // 70,000 base64 characters decode to at most 52,500 bytes.
            if (data.length() > 70_000) {
                throw new IOException(TranslationTable.translate("Bloc trop grand"));
            }

            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            this.bytesWritten += bytes.length;

            // taille cumulée dépassée -> nettoyage d'urgence
            if (this.bytesWritten > this.expectedSize) {
                discardPending();
                throw new IOException(TranslationTable.translate("Taille invalide"));
            }

            this.output.write(bytes);
        } else if (action.equals("file-end")) {
            OutputStream out = this.output;
            // A file-end with a short total, or with no transfer open, also deletes the partial
            // file.
            if (out == null || this.bytesWritten != this.expectedSize) {
                discardPending();
                throw new IOException(TranslationTable.translate("Fichier incomplet"));
            }

            out.close();
            this.output = null;
            // savedFile is set before the UI task is posted, so the task sees the finished file.
            this.savedFile = this.pendingFile;
            this.pendingFile = null;
            this.activity.runOnUiThread(new TransferUiTask(this, (byte) 2));
        } else if (action.equals("file-cancel")) {
            // file-cancel -> suppression immédiate
            discardPending();
        }
    }

    /**
     * savedFile is captured before the thread starts, so a later download that replaces it does
     * not change what gets copied. A null output stream from the resolver is reported as a failure.
     */
    public final void save(Uri destination){ File source=savedFile; if(source==null)return; new Thread(()->{try(InputStream input=new FileInputStream(source);OutputStream output=activity.getContentResolver().openOutputStream(destination)){if(output==null)throw new IOException();byte[] buffer=new byte[65536];int read;while((read=input.read(buffer))!=-1)output.write(buffer,0,read);activity.runOnUiThread(()->activity.showToast(TranslationTable.translate("Document enregistré")));}catch(Exception error){activity.runOnUiThread(()->activity.showToast(TranslationTable.translate("Enregistrement impossible")));}}).start(); }
}
