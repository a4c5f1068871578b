/*
 * Continuation for Delayer.await: resuming stores the result, sets the state's sign bit, and calls
 * await again with this object so it can continue.
 */
package unnamed;

/** Continuation state for the suspending {@code Delayer.await} call. */
public final class SuspendingContinuation extends BaseContinuation {
  public Object result;
  public int state;
  public ObjectRef resultRef;

  public SuspendingContinuation(ContinuationCallback completion) {
    super(completion);
  }

  @Override
  public final Object invokeSuspend(Object $result) {
    this.result = $result;
    this.state |= Integer.MIN_VALUE;
    return Delayer.await((Object) null, (Object) null, this);
  }
}
