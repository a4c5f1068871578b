package unnamed;

public final class LightweightException extends Throwable {
    public final byte mode;

    public LightweightException(String message, byte mode) {
        super(message);
        this.mode = mode;
    }

    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        return this;
    }
}
