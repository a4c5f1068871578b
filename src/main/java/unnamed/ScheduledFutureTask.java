/*
 * Wraps a future obtained from a TaskExecutor as a task. The constructor schedules a CancelTask
 * that refers back to this object. Ordering and delay queries go to that scheduled future, and
 * cancellation passes on the interruption flag from this task's Cancellation value.
 */
package unnamed;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledFutureTask extends AbstractTask implements ScheduledFuture {

    /** The inner ScheduledFuture. */
    public final ScheduledFuture future;

    public ScheduledFutureTask(final TaskExecutor taskExecutor) {
        this.future = taskExecutor.schedule(new CancelTask(this, (byte) 4));
    }

    @Override
    public final int compareTo(final Object other) {
        // Throws ClassCastException when the argument is not a Delayed.
        return this.future.compareTo((Delayed) other);
    }

    @Override
    public final long getDelay(final TimeUnit timeUnit) {
        return this.future.getDelay(timeUnit);
    }

    /**
     * Cancels the inner future, interrupting it if this task was cancelled with interruption.
     */
    @Override
    public final void cancelWithInterrupt() {
        this.future.cancel(this.value instanceof Cancellation && ((Cancellation) this.value).wasInterrupted);
    }
}
