/*
 * Holds the fixed labels, Zendesk IDs and lookup tables that CustomDialog uses to fill its
 * spinners and build a ticket. The two arrays set the spinner order, and the maps are keyed by the
 * same label strings, so a label picked by position can be turned into a form ID or a tag. The
 * static blocks run in textual order when the class loads, filling the maps and the default tag
 * list before any caller reads them.
 */
package com.cydavan.modules.helpcenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpCenterConstants {

    /**
     * These labels are both shown to users and used as map keys, so changing one must be matched
     * in the arrays and maps below.
     */
    public static final String CUSTOM_FORM_PURCHASE_ISSUE = "Purchase Issue";
    public static final String CUSTOM_FORM_TECHNICAL_ISSUE = "Technical Issue";
    public static final String CUSTOM_FORM_PROMOTION_ISSUE = "Issue with a Promotion";
    public static final String CUSTOM_FORM_FEEDBACK = "Submit Feedback";
    public static final String CUSTOM_FORM_EMAIL = "Email";
    public static final String PURCHASE_ISSUE_UNABLE_TO_COMPLETE = "Unable to complete a purchase";
    public static final String PURCHASE_ISSUE_DID_NOT_RECEIVE_CHIPS = "Did not receive purchased chips";
    public static final String PURCHASE_ISSUE_ACCIDENTAL_PURCHASE = "Accidental purchase";
    public static final String PURCHASE_ISSUE_DUPLICATE_PURCHASE = "Duplicate purchase";
    public static final String PURCHASE_ISSUE_BILLED_INCORRECT = "Billed incorrectly";
    public static final String PURCHASE_ISSUE_OTHER = "Other";
    /**
     * Zendesk tags added to a purchase ticket for each matching purchase issue label, via
     * PURCHASE_ISSUE_TAG_MAP.
     */
    public static final String TAG_PURCHASE_ISSUE_UNABLE_TO_COMPLETE = "purchase_issue_unable_to_complete_the_purchase";
    public static final String TAG_PURCHASE_ISSUE_DID_NOT_RECEIVE_CHIPS = "purchase_issue_chips_not_received";
    public static final String TAG_PURCHASE_ISSUE_ACCIDENTAL_PURCHASE = "purchase_issue_accidental_purchase";
    public static final String TAG_PURCHASE_ISSUE_DUPLICATE_PURCHASE = "purchase_issue_duplicate_purchase";
    public static final String TAG_PURCHASE_ISSUE_BILLED_INCORRECT = "purchase_issue_billed_incorrectly";
    public static final String TAG_PURCHASE_ISSUE_OTHER = "purchase_issue_other";

    public static final long CATEGORY_GAMES_TOURNAMENTS_ID = 200099590L;
    public static final long CATEGORY_TECHNICAL_SUPPORT_ID = 200099580L;
    public static final long CATEGORY_CHIPS_GIFTS_PROMOTIONS_ID = 200288480L;
    public static final long CATEGORY_PLAYER_ACCOUNTS_ID = 200101834L;
    /**
     * Ticket form IDs that CUSTOM_FORM_ID_MAP hands to the Zendesk request builder in
     * CustomDialog.
     */
    public static final long TICKET_PURCHASE_FORM_ID = 46790L;
    public static final long TICKET_TECHNICAL_FORM_ID = 7250L;
    public static final long TICKET_PROMO_FORM_ID = 51004L;
    public static final long TICKET_FEEDBACK_FORM_ID = 46800L;
    public static final long TICKET_EMAIL_FORM_ID = 47970L;

    /**
     * Ticket field IDs used as the keys of the two CustomFields that CustomDialog builds.
     */
    public static final long TICKET_FIELD_PAY_ACCOUNT_EMAIL_ID = 22972810;
    public static final long TICKET_FIELD_ADDITIONALINFO_ID = 360038387292L;

    public static final String ZENDESK_TICKET_SUBJECT = "DoubleDown Android App ticket";

    /**
     * Order here is the spinner order, and index 0 is the default selection that resetToDefaultUI
     * restores.
     */
    protected static final String[] HELPER_CENTER_CUSTOM_FORMS = {
        CUSTOM_FORM_PURCHASE_ISSUE,
        CUSTOM_FORM_TECHNICAL_ISSUE,
        CUSTOM_FORM_PROMOTION_ISSUE,
        CUSTOM_FORM_FEEDBACK
    };

    // Custom form: Purchase Issue type array
    protected static final String[] PURCHASE_ISSUE_TYPES = {
        PURCHASE_ISSUE_UNABLE_TO_COMPLETE,
        PURCHASE_ISSUE_DID_NOT_RECEIVE_CHIPS,
        PURCHASE_ISSUE_ACCIDENTAL_PURCHASE,
        PURCHASE_ISSUE_DUPLICATE_PURCHASE,
        PURCHASE_ISSUE_BILLED_INCORRECT,
        PURCHASE_ISSUE_OTHER
    };

    // Default ticket tags
    protected static final List<String> DEFAULT_TICKET_TAGS;

    // Mapping of purchase issue to its tag
    protected static final Map<String, String> PURCHASE_ISSUE_TAG_MAP = new HashMap<>();

    static {
        // Every label in PURCHASE_ISSUE_TYPES has a tag here, so any purchase issue picked from
        // the spinner adds one tag.
        PURCHASE_ISSUE_TAG_MAP.put(
                PURCHASE_ISSUE_UNABLE_TO_COMPLETE, TAG_PURCHASE_ISSUE_UNABLE_TO_COMPLETE);
        PURCHASE_ISSUE_TAG_MAP.put(
                PURCHASE_ISSUE_DID_NOT_RECEIVE_CHIPS, TAG_PURCHASE_ISSUE_DID_NOT_RECEIVE_CHIPS);
        PURCHASE_ISSUE_TAG_MAP.put(
                PURCHASE_ISSUE_ACCIDENTAL_PURCHASE, TAG_PURCHASE_ISSUE_ACCIDENTAL_PURCHASE);
        PURCHASE_ISSUE_TAG_MAP.put(
                PURCHASE_ISSUE_DUPLICATE_PURCHASE, TAG_PURCHASE_ISSUE_DUPLICATE_PURCHASE);
        PURCHASE_ISSUE_TAG_MAP.put(PURCHASE_ISSUE_BILLED_INCORRECT, TAG_PURCHASE_ISSUE_BILLED_INCORRECT);
        PURCHASE_ISSUE_TAG_MAP.put(PURCHASE_ISSUE_OTHER, TAG_PURCHASE_ISSUE_OTHER);
    }

    /**
     * Keys cover the four spinner forms plus Email, the fallback CustomDialog uses when no form is
     * selected.
     */
    protected static final Map<String, Long> CUSTOM_FORM_ID_MAP;

    static {
        CUSTOM_FORM_ID_MAP = new HashMap<>();

        // Map specific form types to their corresponding custom form IDs
        CUSTOM_FORM_ID_MAP.put(CUSTOM_FORM_PURCHASE_ISSUE, TICKET_PURCHASE_FORM_ID);
        CUSTOM_FORM_ID_MAP.put(CUSTOM_FORM_TECHNICAL_ISSUE, TICKET_TECHNICAL_FORM_ID);
        CUSTOM_FORM_ID_MAP.put(CUSTOM_FORM_PROMOTION_ISSUE, TICKET_PROMO_FORM_ID);
        CUSTOM_FORM_ID_MAP.put(CUSTOM_FORM_FEEDBACK, TICKET_FEEDBACK_FORM_ID);

        // Map to the email custom form ID otherwise
        CUSTOM_FORM_ID_MAP.put(CUSTOM_FORM_EMAIL, TICKET_EMAIL_FORM_ID);
    }

    static {
        // A mutable ArrayList, so CustomDialog copies it before appending a purchase tag.
        DEFAULT_TICKET_TAGS = new ArrayList<>();
        DEFAULT_TICKET_TAGS.add("android"); // platform = "android"
        DEFAULT_TICKET_TAGS.add("mobile_yes"); // ticket comes from the mobile app
    }
}
