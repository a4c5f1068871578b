/*
 * Holds a value with an int count and passes the flags to the base class.
 */
package unnamed;

public final class ValueWithCount extends BaseCounter {
  public final Object value;
  public final int count;

  public ValueWithCount(Object value, int count, int flags) {
    super(flags);
    this.value = value;
    this.count = count;
  }
}
