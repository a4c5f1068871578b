package unnamed;

/** Runs the wrapped task, if any, once the proxy change it waits for is done. */
public final class RunnableWrapper implements Runnable {
    public final Runnable task;
    public final byte mode;

    public RunnableWrapper(Runnable task, byte mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (task != null) task.run();
    }
}
