/*
 * Forwards a dialog cancel to its DialogOwner, passing the owner's stored dialog instead of the
 * callback argument.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

/** Relaie l'annulation du dialogue vers son propriétaire. */
public final class CancelListener implements DialogInterface.OnCancelListener {
	public final DialogOwner owner;

	public CancelListener(DialogOwner owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		DialogOwner owner = this.owner;
		Dialog local = owner.dialog;
		// No call is made when the owner holds no dialog.
		if (local != null) {
			owner.onCancel(local);
		}
	}
}
