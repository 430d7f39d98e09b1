/*
 * Builds and shows a new ticket dialog on each click. A fresh TicketForm is made each time and
 * handed to every listener wired here, so the category spinner, reason spinner, OK button and
 * Cancel button all read and write one shared state. The form's views and adapters are set before
 * the listeners are attached, and the default values are set last, just before show.
 */
package app.helpcenter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;

import com.cydavan.R;
import com.cydavan.modules.helpcenter.DDCHelpCenterActivity;

public final class HelpDialogOpener implements View.OnClickListener {

	public final DDCHelpCenterActivity activity;
	public final Bundle args;

	public HelpDialogOpener(DDCHelpCenterActivity activity, Bundle args) {
		this.activity = activity;
		this.args = args;
	}

	@Override
	public final void onClick(View v) {
		TicketForm form = new TicketForm();
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_help_center);
		dialog.setCancelable(true);


		form.categoryAdapter = new StringArrayAdapter(activity, TicketConstants.categories);
		form.reasonAdapter = new StringArrayAdapter(activity, TicketConstants.reasons);

		form.subjectInput = dialog.findViewById(R.id.ticketSubject);
		form.reasonLayout = dialog.findViewById(R.id.purchaseIssueLayout);
		// The layout stays hidden until the category spinner reports a selection.
		// CategorySelectedListener then makes it VISIBLE for the purchase category and GONE for
		// any other category.
		if (form.reasonLayout != null)
			form.reasonLayout.setVisibility(View.INVISIBLE);
		Spinner categorySpinner = (Spinner) dialog.findViewById(R.id.customFormsSpinner);
		Button okBtn = (Button) dialog.findViewById(R.id.okBtn);
		categorySpinner.setAdapter(form.categoryAdapter);
		categorySpinner.setSelection(0);
		categorySpinner.setOnItemSelectedListener(new CategorySelectedListener(form));
		okBtn.setOnClickListener(new TicketSubmitListener(form, activity, dialog, args));
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new CancelClickListener(form, dialog));

		Spinner reasonSpinner = (Spinner) dialog.findViewById(R.id.purchaseReasonSpinner);
		reasonSpinner.setAdapter(form.reasonAdapter);
		reasonSpinner.setSelection(0);
		reasonSpinner.setOnItemSelectedListener(new ReasonSelectedListener(form, activity));

		// These defaults match entry 0 of each spinner, so a ticket submitted without touching
		// either spinner still has a category and a reason.
		form.subject = "";
		if (form.subjectInput != null)
			form.subjectInput.setText("");
		form.category = "Purchase Issue";
		form.reason = "Unable to complete a purchase";
		dialog.show();
	}
}
