/*
 * Adds a single-argument invoke to Transform, taking and returning Object.
 */
package unnamed;

public interface Invokable extends Transform {
    Object invoke(Object obj);
}
