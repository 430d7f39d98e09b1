/*
 * Keeps the shared TicketForm's reason in step with the purchase-reason spinner by indexing
 * TicketConstants.reasons with the selected position. The positions line up because the spinner's
 * adapter is built from that same array. A hint toast is shown when the selection is cleared.
 */
package app.helpcenter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cydavan.R;

public final class ReasonSelectedListener implements AdapterView.OnItemSelectedListener {

	public final TicketForm form;
	public final Activity activity;

	public ReasonSelectedListener(TicketForm form, Activity activity) {
		this.form = form;
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		form.reason = TicketConstants.reasons[position];
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		Toast.makeText(activity.getApplicationContext(),
				R.string.zendesk_purchase_issue_hint, Toast.LENGTH_SHORT).show();
	}
}
