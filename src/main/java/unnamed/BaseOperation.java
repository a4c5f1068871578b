/*
 * Declares an empty abstract subtype of ApiClient that adds no members of its own.
 */
package unnamed;

public abstract class BaseOperation extends ApiClient {}
