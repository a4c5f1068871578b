/*
 * Carries one WorkHandle, which is fixed at construction.
 */
package unnamed;

public final class HandleHolder {
    public final WorkHandle handle;

    public HandleHolder(WorkHandle workHandle) {
        this.handle = workHandle;
    }
}
