package unnamed;

/** A collector that rethrows a fixed throwable for every value it receives. */
public final class ThrowingContinuation implements Collector {

  public final Throwable throwable;

  public ThrowingContinuation(Throwable throwable) {
    this.throwable = throwable;
  }

  @Override
  public final Object invoke(Object value, ContinuationCallback callback) {
    // The returned RuntimeException exists only so callers can write "throw"; this method always
    // throws the stored throwable.
    throw sneakyThrow(throwable);
  }

  // Rethrows a checked throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Generic casts are erased at runtime, so a checked throwable passes through without being
    // declared.
    throw (T) thrown;
  }
}
