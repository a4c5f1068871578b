/*
 * NullPointerException subclass that adds no fields or behavior.
 */
package unnamed;

public final class UncheckedNullException extends NullPointerException {
}
