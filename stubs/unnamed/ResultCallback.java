package unnamed;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/** Stand-in for Play services' TaskCompletionSource and its Task. */
public final class ResultCallback {
    public final Task task = new Task();

    public void setResult(Throwable error) { task.complete(error); }

    public static final class Task {
        private boolean done;
        private Throwable error;
        private Executor executor;
        private Consumer<Throwable> listener;

        /**
         * Keeps only the latest listener, unlike Play services' Task, which runs every added
         * listener.
         */
        public synchronized void addListener(Executor executor, Consumer<Throwable> listener) {
            this.executor = executor;
            this.listener = listener;
            if (done) executor.execute(() -> listener.accept(error));
        }

        synchronized void complete(Throwable failure) {
            done = true;
            error = failure;
            if (listener != null) executor.execute(() -> listener.accept(error));
        }
    }
}
