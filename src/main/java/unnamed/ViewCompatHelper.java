/*
 * Static view helpers: one wraps a view's root window insets and binds them to the root view; the
 * other sets scroll indicators.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class ViewCompatHelper {

    public static WindowInsetsWrapper getWindowInsetsCompat(View v) {
        WindowInsets windowInsets = v.getRootWindowInsets();
        // A detached view has no root insets, so callers get null too.
        if (windowInsets == null) {
            return null;
        }
        WindowInsetsWrapper insets = WindowInsetsWrapper.wrap(windowInsets, null);
        insets.impl.setRootWindowInsets(insets);
        insets.impl.copyRootViewBounds(v.getRootView());
        return insets;
    }

    public static void setScrollIndicators(View v, int indicators, int mask) {
        v.setScrollIndicators(indicators, mask);
    }
}
