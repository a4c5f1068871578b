/*
 * Shows a two-choice dialog for the file and MIME type already stored on the FileTransferHandler,
 * so those fields must be set before run, as CallbackRunnable does. Choice 0 starts a
 * create-document picker whose result comes back to the activity. Choice 1 hands the file to a
 * share chooser.
 */
package unnamed;

import static unnamed.TranslationTable.translate;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.eloto.MainActivity;

import java.io.File;

/**
 * The "Document prêt" dialog for the handler's saved file. Save opens the document picker under
 * request code 11. Share grants read access through the FileProvider authority packageName +
 * ".files".
 */
public final class TransferUiTask implements Runnable {
    public final FileTransferHandler handler;
    public final byte mode;

    public TransferUiTask(FileTransferHandler handler, byte mode) {
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public final void run() {
        MainActivity activity = handler.activity;
        // The file and type are read into locals now, so the click handler uses the values present
        // when the dialog opened, even if the handler's fields change later.
        File ready = handler.savedFile;
        String mime = handler.mimeType;
        new AlertDialog.Builder(activity).setTitle(translate("Document prêt")).setItems(new String[]{translate("Enregistrer"), translate("Partager")}, (d, w) -> {
        // The leading digits and dash of the saved name are removed for the suggested title, so
        // "1712-report.pdf" becomes "report.pdf". The activity matches the picker's result by
        // request code 11.
        if(w==0){Intent i=new Intent(Intent.ACTION_CREATE_DOCUMENT).setType(mime).addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_TITLE,ready.getName().replaceFirst("^\\d+-",""));activity.startActivityForResult(i,11);
        }else{Uri u=FileProvider.getUriForFile(activity,activity.getPackageName()+".files",ready);Intent share=new Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM,u).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);activity.startActivity(Intent.createChooser(share,translate("Partager le document")));}
        }).setNegativeButton(translate("Fermer"), null).show();
    }
}
