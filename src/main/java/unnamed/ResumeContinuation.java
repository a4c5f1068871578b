/*
 * Continuation that stores a resumed value, sets the high bit of state, and re-enters
 * CoroutineIntercepts.execute with itself.
 */
package unnamed;

public final class ResumeContinuation extends BaseContinuation {
	public Throwable exception;
	public Object result;
	public int state;

	public ResumeContinuation(ContinuationCallback completion) {
		super(completion);
	}

	@Override
	public final Object resumeWithValue(Object value) {
		this.result = value;
		this.state |= Integer.MIN_VALUE;
		return CoroutineIntercepts.execute(null, null, null, this);
	}
}
