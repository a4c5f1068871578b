package unnamed;

import java.util.concurrent.Executor;

/**
 * Every mode runs the task synchronously on the caller's thread, so its exceptions reach the
 * caller of execute.
 */
public final class DirectExecutor implements Executor {
    public static final DirectExecutor DIRECT = new DirectExecutor((byte) 0);
    public static final DirectExecutor INLINE = new DirectExecutor((byte) 1);
    public final byte mode;

    public DirectExecutor(byte mode) {
        this.mode = mode;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
