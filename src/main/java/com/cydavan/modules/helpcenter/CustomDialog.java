/*
 * Shows a help-center dialog where the user types a subject, picks a ticket form and, for purchase
 * problems, a purchase issue type. It then opens the Zendesk request screen filled in with those
 * choices. showCustomFormDialog creates a new instance for each dialog, so the selection fields
 * last only as long as that dialog. The spinner listeners write mSelectedForm and
 * mSelectedPurchaseIssue, and the OK handler checks them before calling goToZendesk, which maps
 * the form to an ID, adds tags and builds custom fields from playerInfo and device data.
 */
package com.cydavan.modules.helpcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.cydavan.R;
import com.cydavan.modules.utils.DeviceUtils;
import netutil.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import device.DeviceInfo;

import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;

public class CustomDialog {
    /**
     * Current choices, written by the spinner listeners and by resetToDefaultUI and read when OK
     * is pressed.
     */
    String mSelectedForm;
    String mSelectedPurchaseIssue;
    /**
     * Holds the purchase-issue spinner. It is shown only while the selected form is Purchase
     * Issue.
     */
    LinearLayout mPurchaseIssueLayout;
    private String mSubject;
    private EditText mSubjectEditText;
    private SpinnerAdapter mFormTypeSpinnerAdapter;
    private SpinnerAdapter mPurchaseTypeSpinnerAdapter;


    /**
     * Entry point: playerInfo supplies the email, dealerId, casinoId, facebookId and tier strings
     * that go into the ticket fields.
     */
    public static void showCustomFormDialog(Activity activity, Bundle playerInfo) {
        CustomDialog customDialog = new CustomDialog();
        customDialog.show(activity, playerInfo);
    }

    /**
     * Creates the adapters, finds the views, wires the listeners, restores the default selections
     * and only then shows the dialog, so every handler is in place before the user can interact.
     */
    private void show(Activity activity, Bundle playerInfo) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_help_center);
        dialog.setCancelable(true);

        mFormTypeSpinnerAdapter =
                new SpinnerAdapter(activity, HelpCenterConstants.HELPER_CENTER_CUSTOM_FORMS);
        mPurchaseTypeSpinnerAdapter =
                new SpinnerAdapter(activity, HelpCenterConstants.PURCHASE_ISSUE_TYPES);

        mSubjectEditText = dialog.findViewById(R.id.ticketSubject);

        mPurchaseIssueLayout = dialog.findViewById(R.id.purchaseIssueLayout);
        // Starts INVISIBLE, which keeps its space in the layout. The form listener later switches
        // it to VISIBLE or GONE.
        if (mPurchaseIssueLayout != null) {
            // if the layout is found in the dialog, hide it by default
            mPurchaseIssueLayout.setVisibility(View.INVISIBLE);
        }

        // setup form type spinner
        Spinner spinner = dialog.findViewById(R.id.customFormsSpinner);
        Button okBtn = dialog.findViewById(R.id.okBtn);

        spinner.setAdapter(mFormTypeSpinnerAdapter); // set the adapter to provide layout of rows and content
        // Position 0 of HELPER_CENTER_CUSTOM_FORMS is Purchase Issue, so this initial selection is
        // also the default that resetToDefaultUI stores.
        spinner.setSelection(0); // set the first option in spinner
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the same array the adapter displays, so the stored
                        // label matches the row the user sees.
                        mSelectedForm = HelpCenterConstants.HELPER_CENTER_CUSTOM_FORMS[position];
                        if (mSelectedForm != null
                                && !mSelectedForm.isEmpty()
                                && mSelectedForm.equalsIgnoreCase("Purchase Issue")) {
                            mPurchaseIssueLayout.setVisibility(View.VISIBLE);
                        } else {
                            // GONE, unlike the initial INVISIBLE, also frees the layout space for
                            // every other form.
                            mPurchaseIssueLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // do nothing
                    }
                });

        okBtn.setOnClickListener(
                view -> {
                    // get the subject from the subject text field
                    mSubject = mSubjectEditText.getText().toString();

                    // verify the user have selected all the fields correctly
                    if (mSubject.isEmpty()) {
                        // A blank subject keeps the dialog open and shows the subject hint instead
                        // of continuing.
                        Toast.makeText(
                                        activity.getApplicationContext(),
                                        R.string.zendesk_subject_hint,
                                        Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Initialize mSelectedForm to "Email" if not set
                    if (mSelectedForm == null || mSelectedForm.isEmpty()) {
                        // Falls back to the Email form, which has its own ID in CUSTOM_FORM_ID_MAP
                        // even though the spinner never lists it.
                        mSelectedForm = HelpCenterConstants.CUSTOM_FORM_EMAIL;
                    } else if (mSelectedForm.equalsIgnoreCase(HelpCenterConstants.CUSTOM_FORM_PURCHASE_ISSUE)) {
                        // A purchase issue type must be chosen only for the Purchase Issue form;
                        // other forms skip this check.
                        if (mSelectedPurchaseIssue == null || mSelectedPurchaseIssue.isEmpty()) {
                            Toast.makeText(
                                            activity.getApplicationContext(),
                                            R.string.zendesk_purchase_issue_hint,
                                            Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                    }
                    // all of required fields are filled so now dismiss the dialog
                    dialog.dismiss();
                    // go to zendesk view
                    goToZendesk(activity, playerInfo);
                });

        // setup cancel button to close the dialog
        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(
                view -> {
                    dialog.dismiss();
                    // Clears the stored subject and choices. Because each dialog has its own
                    // instance, this only affects this dialog's state.
                    resetToDefaultUI();
                });

        // setup purchase issue spinner
        Spinner purchaseIssueSpinner = dialog.findViewById(R.id.purchaseReasonSpinner);
        purchaseIssueSpinner.setAdapter(mPurchaseTypeSpinnerAdapter);
        purchaseIssueSpinner.setSelection(0);
        purchaseIssueSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes PURCHASE_ISSUE_TYPES, the same array the purchase
                        // adapter displays.
                        mSelectedPurchaseIssue = HelpCenterConstants.PURCHASE_ISSUE_TYPES[position];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Only shows the purchase-issue hint; the selection stored earlier is left
                        // as it is.
                        Toast.makeText(
                                        activity.getApplicationContext(),
                                        R.string.zendesk_purchase_issue_hint,
                                        Toast.LENGTH_SHORT)
                                .show();
                    }
                });

        // Sets the defaults to each spinner's position 0, so pressing OK without touching a
        // spinner submits Purchase Issue with "Unable to complete a purchase".
        resetToDefaultUI();

        dialog.show();
    }

    /**
     * Every value mSelectedForm can hold here, the four spinner labels or Email, is a key of
     * CUSTOM_FORM_ID_MAP, so the lookup returns an ID to unbox into formID.
     */
    private void goToZendesk(Activity activity, Bundle playerInfo) {
        long formID = HelpCenterConstants.CUSTOM_FORM_ID_MAP.get(mSelectedForm);

        // Copies the shared default list so that adding a purchase tag leaves DEFAULT_TICKET_TAGS
        // unchanged for later tickets.
        List<String> tags = new ArrayList<String>(HelpCenterConstants.DEFAULT_TICKET_TAGS);

        // E.g. Purchase Issue with "Duplicate purchase" gives the tags android, mobile_yes and
        // purchase_issue_duplicate_purchase. Other forms keep only the two defaults.
        if (mSelectedForm.equalsIgnoreCase(HelpCenterConstants.CUSTOM_FORM_PURCHASE_ISSUE)) {
            String purchaseTag = HelpCenterConstants.PURCHASE_ISSUE_TAG_MAP.get(mSelectedPurchaseIssue);
            if (purchaseTag != null && !purchaseTag.isEmpty()) {
                tags.add(purchaseTag);
            }
        }

        // open the Zendesk request screen with the selected form
        RequestActivity.builder()
                .withRequestSubject(mSubject)
                .withTicketForm(formID, getCustomFields(activity, playerInfo))
                .withTags(tags)
                .show(activity);
    }

    /**
     * Builds two ticket fields: the email taken from playerInfo and a multi-line block of device
     * and player details.
     */
    private List<CustomField> getCustomFields(Activity activity, Bundle playerInfo) {
        List<CustomField> fields = new ArrayList();

        // email address
        CustomField email = new CustomField(HelpCenterConstants.TICKET_FIELD_PAY_ACCOUNT_EMAIL_ID, playerInfo.getString("email"));
        fields.add(email);

        // Add additional info field
        CustomField additionalInfo = new CustomField(HelpCenterConstants.TICKET_FIELD_ADDITIONALINFO_ID, getAdditionalInfoFromDevice(activity, playerInfo));
        fields.add(additionalInfo);

        return fields;
    }

    /**
     * Builds newline-separated lines, each starting with a newline, for device type and model,
     * UDID, dealer ID and casino ID. Facebook ID and tier lines are added only when those values
     * are present.
     */
    private String getAdditionalInfoFromDevice(Context context, Bundle playerInfo) {

        String deviceType = DeviceUtils.getDeviceType(context);
        String deviceInfo = Build.MODEL + ", " + Build.DEVICE + ", " + Build.MANUFACTURER;
        String additionalInfo =
            "\nDevice Type: Android "
                + deviceType
                + " "
                + deviceInfo
                + "\nDevice UDID: "
                + DeviceInfo.udid
                + "\nDealer ID: "
                + playerInfo.getString("dealerId")
                + "\nCasino ID: "
                + playerInfo.getString("casinoId");

        String facebookId = playerInfo.getString("facebookId");
        // Skipped when CommonUtils.isBlank reports the value as blank, so no empty "Facebook ID:"
        // line is added.
        if (!CommonUtils.isBlank(facebookId)) {
            additionalInfo += "\nFacebook ID: " + facebookId;
        }

        String tier = playerInfo.getString("tier");
        if (!CommonUtils.isBlank(tier)) {
            additionalInfo += "\nTier: " + tier;
        }

        return additionalInfo;
    }

    // Clear the subject and restore the default selections
    private void resetToDefaultUI() {
        // Clears both the stored subject and the text field. The field is null-checked in case
        // this runs before show has looked it up.
        mSubject = "";
        if (mSubjectEditText != null) {
            mSubjectEditText.setText("");
        }

        // Reset the form selections for next time after this call
        mSelectedForm = HelpCenterConstants.HELPER_CENTER_CUSTOM_FORMS[0];
        mSelectedPurchaseIssue = HelpCenterConstants.PURCHASE_ISSUE_TYPES[0];
    }
}
