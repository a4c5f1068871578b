/*
 * Supplies the current update state to callers through one getter.
 */
package unnamed;

public interface UpdateStateProvider {

    UpdateState getState();
}
