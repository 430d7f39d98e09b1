/*
 * Mutable state that one ticket dialog's listeners share: its adapters, its views, and the chosen
 * subject, category and reason.
 */
package app.helpcenter;

import android.widget.EditText;
import android.widget.LinearLayout;

public final class TicketForm {

	public StringArrayAdapter categoryAdapter;
	public StringArrayAdapter reasonAdapter;
	public EditText subjectInput;
	public LinearLayout reasonLayout;
	public String subject;
	public String category;
	public String reason;

	public TicketForm() {
	}

}
