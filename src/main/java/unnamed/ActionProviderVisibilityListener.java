/*
 * Forwards action-provider visibility changes to the menu controller: when a host callback is
 * attached, the controller is flagged pending and its visible state is set, whatever the reported
 * visibility.
 */
package unnamed;

import android.view.ActionProvider;

public final class ActionProviderVisibilityListener implements ActionProvider.VisibilityListener {
    public VisibilityCallback host;
    public final ActionProvider mInner;

    public ActionProviderVisibilityListener(MenuItemWrapper menuItem, ActionProvider actionProvider) {
        this.mInner = actionProvider;
    }

    @Override // android.view.ActionProvider.VisibilityListener
    public final void onActionProviderVisibilityChanged(boolean isVisible) {
        VisibilityCallback callback = this.host;
        if (callback != null) {
            MenuController controller = ((MenuItemEntry) callback.presenter).controller;
            // The pending flag is set before setVisibleState runs.
            controller.pending = true;
            controller.setVisibleState(true);
        }
    }
}
