/*
 * Mutable holder for an alert dialog's settings (icon, title, message, custom views, list adapter,
 * button handlers, cancelability), with the themed context and a layout inflater taken from it at
 * construction.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class AlertDialogParams {
    public ListAdapter adapter;
    public NegativeButtonHandler negativeButton;
    public DialogInterface.OnClickListener onClickListener;
    public PositiveButtonHandler positiveButton;
    public Drawable icon;
    public CharSequence title;
    public CharSequence message;
    public View customTitleView;
    public View customView;
    public final ContextThemeWrapper context;
    public final LayoutInflater inflater;
    public boolean cancelable;
    /**
     * Starts at -1, which is outside every valid list position.
     */
    public int checkedItem = -1;

    public AlertDialogParams(ContextThemeWrapper context) {
        this.context = context;
        // The inflater comes from the themed context, so views it inflates use that theme.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }
}
