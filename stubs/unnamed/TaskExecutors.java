package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Stand-in for Play services' TaskExecutors: a is the main thread. */
public final class TaskExecutors {
    public static final Executor a = new Handler(Looper.getMainLooper())::post;
}
