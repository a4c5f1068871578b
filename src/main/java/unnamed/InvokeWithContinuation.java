/*
 * A continuation for a suspend call of owner. On resumption it stores the incoming result and sets
 * the sign bit of stateFlags. It then calls owner.invokeWith again, passing itself as the
 * continuation.
 */
package unnamed;

public final class InvokeWithContinuation extends BaseContinuation {
    public int stateFlags;
    public Object result;
    public final SuspendFunction owner;
    public SuspendFunction upstream;

    public InvokeWithContinuation(SuspendFunction suspendFunction, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.owner = suspendFunction;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.invokeWith(null, this);
    }
}
