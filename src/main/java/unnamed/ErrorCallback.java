/*
 * Puts two jobs behind one mode byte. Mode 7 toasts a failed download with the exception's
 * message. Any other mode deletes the Firebase push token and passes null or the thrown exception
 * to a ResultCallback.
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

/** Mode 7 reports a failed document download; mode 8 deletes the push token and completes the task. */
public final class ErrorCallback implements Runnable {
    public final Object first;
    public final Object second;
    public final byte mode;

    public ErrorCallback(Object first, Object second, byte mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 7) {
            ((FileTransferHandler) first).activity.showToast(TranslationTable.translate("Téléchargement impossible : ") + ((Exception) second).getMessage());
            return;
        }
        ResultCallback result = (ResultCallback) second;
        try {
            ((FirebaseMessaging) first).deleteToken();
            result.setResult(null);
        } catch (Exception e) {
            // A failure goes to the same setResult as success, so the callback tells them apart by
            // null versus an exception.
            result.setResult(e);
        }
    }
}
