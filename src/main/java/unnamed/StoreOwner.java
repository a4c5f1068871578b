/*
 * An interface for an object that exposes its ViewModelStore.
 */
package unnamed;

public interface StoreOwner {
    ViewModelStore getStore();
}
