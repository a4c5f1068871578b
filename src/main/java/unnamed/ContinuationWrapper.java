/*
 * Resumes a suspended PreferenceChecker.hasStoredValue call: invokeSuspend stores the result, sets
 * the sign bit of flags, and calls hasStoredValue again with this object.
 */
package unnamed;

public final class ContinuationWrapper extends BaseContinuation {
    public final PreferenceChecker body;
    public PreferenceChecker stateHolder;
    public Object result;
    public int flags;

    public ContinuationWrapper(PreferenceChecker body, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.body = body;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.flags |= Integer.MIN_VALUE;
        return this.body.hasStoredValue(null, this);
    }
}
