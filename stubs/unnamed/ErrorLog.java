package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.function.Consumer;

/** Stand-in for Firebase's completion listener that logs a failed task. */
public final class ErrorLog implements Consumer<Throwable> {
    public final Context context;
    public final byte mode;

    public ErrorLog(Context context, byte mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override public void accept(Throwable error) {
        if (error != null) Log.w("ELOTO", "Firebase task failed", error);
    }
}
