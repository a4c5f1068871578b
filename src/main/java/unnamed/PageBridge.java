package unnamed;

import static unnamed.TranslationTable.translate;

import android.webkit.JavascriptInterface;

import com.android.eloto.MainActivity;

import org.json.JSONObject;

/** The page's messages to the app (window.ElotoNative.postMessage): the file-* actions of a transfer. */
public final class PageBridge {
    public final MainActivity activity;

    public PageBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void postMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            if (!message.optString("action").startsWith("file-")) {
                activity.runOnUiThread(() -> activity.showToast(translate("Action inconnue")));
                return;
            }
            activity.fileTransfer.handleTransferMessage(message);
        } catch (Exception error) {
            activity.runOnUiThread(() -> activity.showToast(translate("Action impossible : ") + error.getMessage()));
        }
    }

    /** A new page starts: a transfer the previous page left unfinished is dropped. */
    public void reset() {
        activity.fileTransfer.discardPending();
    }
}
