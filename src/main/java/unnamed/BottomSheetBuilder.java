/*
 * Builds a dialog anchored to the bottom edge whose content, a vertical root of title, message and
 * a button column, exists from the constructor on, so callers can fill it or insert extra rows
 * into root before show. show wraps root in a new Dialog, full width, and links cancelling to
 * dismissAction. Button clicks dismiss the sheet first and then run their action; cancelable is
 * read only in show, so it must be set before.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A dialog at the bottom of the screen: title, message, then a column of buttons. */
public final class BottomSheetBuilder {
    /**
     * ARGB colours with full alpha: primary buttons use the accent as background, the others the
     * light accent with accent text.
     */
    public static final int COLOR_ACCENT = 0xFF1E5AC8;
    public static final int COLOR_ACCENT_LIGHT = 0xFFD6E2F8;

    public final Activity activity;
    /**
     * Public so callers can add their own rows; MainActivity places switches just before
     * buttonsContainer.
     */
    public final LinearLayout root;
    public final LinearLayout buttonsContainer;
    public final TextView title;
    public final TextView message;
    public ProgressBar progressBar;
    /**
     * Null until show is called.
     */
    public Dialog dialog;
    public boolean cancelable = true;
    /** Runs when the sheet is cancelled (back or outside touch), not when a button closes it. */
    public Runnable dismissAction;

    public BottomSheetBuilder(Activity activity) {
        this.activity = activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(20), dp(20), dp(20), dp(20));
        title = new TextView(activity);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        message = new TextView(activity);
        message.setTextColor(Color.DKGRAY);
        buttonsContainer = new LinearLayout(activity);
        buttonsContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(message);
        root.addView(buttonsContainer);
    }

    public void setTitle(CharSequence text) { title.setText(text); }

    public void setMessage(CharSequence text) { message.setText(text); }

    /** A null label adds nothing. */
    public void addButton(CharSequence label, Runnable action, boolean primary) {
        if (label == null) return;
        Button button = new Button(activity);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextColor(primary ? Color.WHITE : COLOR_ACCENT);
        button.setBackgroundColor(primary ? COLOR_ACCENT : COLOR_ACCENT_LIGHT);
        // The sheet closes before the action runs, so an action may open another sheet; a dismiss
        // does not count as a cancel, so dismissAction is not run.
        button.setOnClickListener(view -> {
            dismiss();
            if (action != null) action.run();
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(10);
        buttonsContainer.addView(button, params);
    }

    public void show() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Read here, so changes to cancelable after show have no effect.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(d -> { if (dismissAction != null) dismissAction.run(); });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void dismiss() {
        // Before show there is no dialog, so this does nothing.
        if (dialog != null) dialog.dismiss();
    }

    public int dp(int value) {
        // Same rounding as the activity's dp, e.g. 20 dp at density 3 gives 60 px.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
