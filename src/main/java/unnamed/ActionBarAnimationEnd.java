/*
 * Finishes an action bar animation in one of two ways chosen by mode. Mode 0 completes a hide: it
 * hides the container, runs any deferred action-mode destroy callback, and requests insets again.
 * Any other mode only drops the animation reference and asks the container to lay out again.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class ActionBarAnimationEnd extends BiometricParams {
    /** Selects the end action: 0 hides the bar, anything else relayouts it. */
    public final byte mode;
    public final ActionBarController actionBar;


    public ActionBarAnimationEnd(ActionBarController actionBar, byte mode) {
        this.mode = mode;
        this.actionBar = actionBar;
    }

    @Override
    public final void onAnimationEnd() {
        // Arrow-style switch arms don't fall through, so mode 0 never also runs the default
        // relayout.
        switch (mode) {
            case 0 -> {
                // Both translations are reset only when content animations are on and a content
                // view exists, so no leftover offset stays on the hidden views.
                if (actionBar.contentAnimationsEnabled) {
                    var view = actionBar.contentView;
                    if (view != null) {
                        view.setTranslationY(0f);
                        actionBar.container.setTranslationY(0f);
                    }
                }
                actionBar.container.setVisibility(View.GONE);
                actionBar.container.setTransitioning(false);
                actionBar.currentAnimation = null;
                var callback = actionBar.deferredCallback;
                if (callback != null) {
                    // The callback receives the stored mode; both fields are cleared after the
                    // call so a later animation end doesn't fire it a second time.
                    callback.onDestroyActionMode2(actionBar.deferredMode);
                    actionBar.deferredMode = null;
                    actionBar.deferredCallback = null;
                }
                var overlay = actionBar.overlayLayout;
                if (overlay != null) {
                    WeakHashMap viewMap = ViewCompatState.viewMap;
                    ViewHelper.requestApplyInsets(overlay);
                }
            }
            default -> {
                actionBar.currentAnimation = null;
                actionBar.container.requestLayout();
            }
        }
    }
}
