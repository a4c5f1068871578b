/*
 * Wraps the throwable that made a future fail. The constructor rejects null with a
 * NullPointerException through getClass.
 */
package unnamed;

public final class FailedResult {
    public final Throwable cause;

    static {
        new FailedResult(new LightweightException("Failure occurred while trying to finish a future.", (byte) 0));
    }

    public FailedResult(Throwable th) {
        boolean debug = AbstractTask.debug;
        th.getClass();
        this.cause = th;
    }
}
