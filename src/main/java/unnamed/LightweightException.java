package unnamed;

public final class LightweightException extends Throwable {
    public final byte mode;

    public LightweightException(String str, byte b) {
        super(str);
        this.mode = b;
    }

    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        return this;
    }
}
