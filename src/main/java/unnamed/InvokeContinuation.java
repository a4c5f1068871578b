package unnamed;

/** Continuation d'un appel suspendu de {@link Owner#invoke} : à la reprise, elle
 * mémorise le résultat et relance la fonction. */
public final class InvokeContinuation extends BaseContinuation {
    public CapturedValue captured;
    public final Owner owner;
    public Object value;
    public int labelFlags;

    public InvokeContinuation(Owner owner, BaseContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // The sign bit marks a resumption. invoke is re-entered with this continuation, which
        // carries the result in value.
        this.labelFlags |= Integer.MIN_VALUE;
        return owner.invoke(null, false, this);
    }
}
