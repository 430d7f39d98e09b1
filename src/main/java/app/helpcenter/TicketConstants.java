/*
 * Holds the fixed strings and lookup tables shared by the ticket dialog and the submit path. The
 * categories and reasons arrays feed the spinners by position. Their display strings are also the
 * keys of the maps below, so renaming an entry in one place without the other makes the lookup
 * miss.
 */
package app.helpcenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class contains Help Center centralized information
 *
 */

public final class TicketConstants {

	public static final String[] categories = {
			"Purchase Issue",
			"Technical Issue",
			"Issue with a Promotion",
			"Submit Feedback"
	};

	public static final String[] reasons = {
			"Unable to complete a purchase",
			"Did not receive purchased chips",
			"Accidental purchase",
			"Duplicate purchase",
			"Billed incorrectly",
			"Other"
	};

	public static final HashMap<String, String> categoryTags = new HashMap<>();


	public static final HashMap<String, Long> categoryIds = new HashMap<>();
	public static final ArrayList<String> tags = new ArrayList<>();

	static {
		// tags for each purchase reason
		categoryTags.put("Unable to complete a purchase", "purchase_issue_unable_to_complete_the_purchase");
		categoryTags.put("Did not receive purchased chips", "purchase_issue_chips_not_received");
		categoryTags.put("Accidental purchase", "purchase_issue_accidental_purchase");
		categoryTags.put("Duplicate purchase", "purchase_issue_duplicate_purchase");
		categoryTags.put("Billed incorrectly", "purchase_issue_billed_incorrectly");
		categoryTags.put("Other", "purchase_issue_other");

		// category ids
		categoryIds.put("Purchase Issue", 46790L);
		categoryIds.put("Technical Issue", 7250L);
		categoryIds.put("Issue with a Promotion", 51004L);
		categoryIds.put("Submit Feedback", 46800L);
		// Email has no spinner entry. It is the fallback TicketSubmitListener uses when no
		// category is set.
		categoryIds.put("Email", 47970L);

		// common tags
		tags.add("android");
		// Every submitted ticket starts from a copy of this list.
		tags.add("mobile_yes");
	}
}
