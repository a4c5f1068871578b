package unnamed;

/**
 * Holds a {@link Class}.
 */
public final class ClassHolder {

    /** The internal {@link Class}. */
    public final Class type;

    /**
     * Stores the reference exactly as given; null is not rejected.
     */
    public ClassHolder(final Class type) {
        this.type = type;
    }
}
