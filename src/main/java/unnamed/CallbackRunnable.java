/*
 * Holds up to three untyped values and a mode. When run, it either passes a connectivity diagnosis
 * to a consumer (mode 1) or stores a downloaded file and its type on a FileTransferHandler and
 * shows that file's dialog through TransferUiTask mode 2. The first constructor takes its mode
 * from the caller, and the second always sets mode 0.
 */
package unnamed;

import java.io.File;
import java.util.function.Consumer;

/**
 * Mode 1 hands a connectivity diagnosis to its consumer; mode 0 presents a downloaded file of the
 * transfer handler.
 */
public final class CallbackRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final byte mode;

    public CallbackRunnable(ConnectivityProbe probe, Consumer consumer, ConnectivityState state, byte mode) {
        this.first = consumer;
        this.second = state;
        this.third = probe;
        this.mode = mode;
    }

    public CallbackRunnable(FileTransferHandler handler, File file, String mimeType) {
        this.first = handler;
        this.second = file;
        this.third = mimeType;
        this.mode = 0;
    }

    @Override
    public final void run() {
        if (mode == 1) {
            ((Consumer) first).accept(second);
            return;
        }
        FileTransferHandler handler = (FileTransferHandler) first;
        handler.savedFile = (File) second;
        // A null type falls back to the generic binary type, so the save and share intents always
        // get a MIME type.
        handler.mimeType = third == null ? "application/octet-stream" : (String) third;
        // TransferUiTask is run directly, not posted, so this run must already be on the UI
        // thread, where an AlertDialog has to be shown.
        new TransferUiTask(handler, (byte) 2).run();
    }
}
