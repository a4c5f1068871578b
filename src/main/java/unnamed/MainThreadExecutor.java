package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Executes the supplied tasks on Android's main thread. */
public enum MainThreadExecutor implements Executor {
  INSTANCE;

  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public void execute(Runnable runnable) {
    // Handler.post always queues the task, so it runs later even when called on the main thread.
    mainHandler.post(runnable);
  }
}
