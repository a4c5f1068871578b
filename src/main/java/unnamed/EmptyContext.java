/*
 * A singleton coroutine context that is its own element and its own key. Lookup, key removal and
 * combining are delegated to ApiClient helpers, and fold applies the operation once with this
 * instance as the element.
 */
package unnamed;

public final class EmptyContext implements CoroutineElement, CoroutineKey {
	public static final EmptyContext INSTANCE = new EmptyContext();

	@Override
	public final CoroutineElement get(CoroutineKey key) {
		return ApiClient.getElement(this, key);
	}


	@Override
	public final Object fold(Object obj, ContextOperation operation) {
		return operation.invoke(obj, this);
	}


	@Override
	public final CoroutineContext minusKey(CoroutineKey key) {
		return ApiClient.minusElementKey(this, key);
	}


	@Override
	public final CoroutineContext plus(CoroutineContext context) {
		return ApiClient.plusContext(this, context);
	}


	@Override
	public final CoroutineKey getKey() {
		return this;
	}
}
