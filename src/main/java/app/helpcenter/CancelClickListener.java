/*
 * Closes the ticket dialog and resets the shared TicketForm to the defaults HelpDialogOpener sets
 * before showing it: an empty subject, the purchase category and the first purchase reason.
 */
package app.helpcenter;

import android.app.Dialog;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {

	public final TicketForm form;
	public final Dialog dialog;

	public CancelClickListener(TicketForm form, Dialog dialog) {
		this.form = form;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		form.subject = "";
		if (form.subjectInput != null) {
			form.subjectInput.setText("");
		}

		form.category = "Purchase Issue";
		form.reason = "Unable to complete a purchase";
	}
}
