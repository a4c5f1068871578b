/*
 * Immutable pair of strings. The constructor throws NullPointerException if either one is null.
 */
package unnamed;

import java.util.Objects;

/** A pair of non-null strings. */
public final class StringPair {
  public final String first;
  public final String second;

  public StringPair(String first, String second) {
    this.first = Objects.requireNonNull(first);
    this.second = Objects.requireNonNull(second);
  }
}
