/*
 * A Runnable whose kind picks one of two actions on a PressHelper's view. Kind 0 asks the view's
 * parent, if there is one, to stop intercepting touch events. Any other kind first resets the
 * helper. Then, if the view is enabled, not long-clickable and canPress allows it, the run blocks
 * parent interception, feeds the view a synthetic cancel event and records that the long press
 * fired.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class LongPressRunnable implements Runnable {
    public final byte kind;
    public final PressHelper holder;

    public LongPressRunnable(PressHelper pressHelper, byte b) {
        this.kind = b;
        this.holder = pressHelper;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        PressHelper pressHelper = this.holder;
        switch (b) {
            case 0:
                ViewParent parent = pressHelper.view.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    return;
                }
                return;
            default:
                pressHelper.reset();
                View view = pressHelper.view;
                // All three conditions must hold, otherwise the run only resets the helper.
                if (view.isEnabled() && !view.isLongClickable() && pressHelper.canPress()) {
                    // Unlike kind 0, this branch does not null-check getParent, so the view must
                    // still be attached.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // Send a cancel event so the view drops its pressed state.
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // Action 3 is ACTION_CANCEL, placed at (0, 0) with no meta state and the same
                    // down and event time.
                    MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                    view.onTouchEvent(cancelEvent);
                    // Returns the event to the pool only after the view has consumed it.
                    cancelEvent.recycle();
                    // This flag is set only after the cancel has been delivered.
                    pressHelper.longPressFired = true;
                    return;
                }
                return;
        }
    }
}
