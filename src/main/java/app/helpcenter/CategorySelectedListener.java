package app.helpcenter;

import android.view.View;
import android.widget.AdapterView;

public final class CategorySelectedListener implements AdapterView.OnItemSelectedListener {

	public final TicketForm form;

	public CategorySelectedListener(TicketForm form) {
		this.form = form;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes categories because the spinner's adapter is built over that same
		// array.
		form.category = TicketConstants.categories[position];

		// reasonLayout is used without a null check here, so the dialog layout must contain it.
		if (form.category == null || form.category.isEmpty()
				|| !form.category.equalsIgnoreCase("Purchase Issue")) {
			form.reasonLayout.setVisibility(View.GONE);
			// If the selected category is not "Purchase Issue", the reason field is hidden
		} else {
			form.reasonLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// Nothing to do
	}
}
