/*
 * Checks the ticket dialog when OK is pressed and opens a support request from it. The subject is
 * read from the text field at click time, while the category and reason come from the spinner
 * listeners through the shared TicketForm. Once the checks pass, the dialog is dismissed, the
 * category is mapped to a ticket form id, tags are built, and the custom fields are assembled from
 * the dialog's Bundle.
 */
package app.helpcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cydavan.R;

import java.util.ArrayList;
import java.util.List;

import device.DeviceInfo;
import netutil.CommonUtils;
import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;

public final class TicketSubmitListener implements View.OnClickListener {

	public final TicketForm form;
	public final Activity activity;
	public final Dialog dialog;
	public final Bundle args;

	public TicketSubmitListener(TicketForm form, Activity activity, Dialog dialog, Bundle args) {
		this.form = form;
		this.activity = activity;
		this.dialog = dialog;
		this.args = args;
	}

	@Override
	public final void onClick(View v) {
		form.subject = form.subjectInput.getText().toString();

		if (form.subject.isEmpty()) {
			Toast.makeText(activity.getApplicationContext(), R.string.zendesk_subject_hint,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// An unset category falls back to Email, the one categoryIds key with no spinner entry.
		// Only the purchase category also requires a reason.
		if (form.category == null || form.category.isEmpty()) {
			form.category = "Email";
		} else if (form.category.equalsIgnoreCase("Purchase Issue")) {
			if (form.reason == null || form.reason.isEmpty()) {
				Toast.makeText(activity.getApplicationContext(),
						R.string.zendesk_purchase_issue_hint,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		dialog.dismiss();

		long categoryId = TicketConstants.categoryIds.get(form.category);
		// The list is copied so that adding the reason tag does not grow the shared static list on
		// every submit.
		List<String> tags = new ArrayList<>(TicketConstants.tags);

		if (form.category.equalsIgnoreCase("Purchase Issue")) {
			String tag = TicketConstants.categoryTags.get(form.reason);
			if (tag != null && !tag.isEmpty())
				tags.add(tag);
		}
		RequestActivity.builder()
				.withRequestSubject(form.subject)
				.withTicketForm(categoryId, getCustomFields(activity, args))
				.withTags(tags).show(activity);

	}

	/**
	 * Pairs two fixed field ids with the Bundle's "email" string and with the device summary text.
	 */
	private static List<CustomField> getCustomFields(Activity ctx, Bundle params) {

		List<CustomField> reqInfoFields = new ArrayList<>();

		// Custom field for the player's email
		reqInfoFields.add(new CustomField(22972810L, params.getString("email")));

		reqInfoFields.add(new CustomField(360038387292L, getDeviceInfo(ctx, params)));

		return reqInfoFields;
	}

	private static String getDeviceInfo(Activity ctx, Bundle params) {
		// Screen size buckets 3 and above (large and xlarge) count as tablets, and every smaller
		// bucket counts as a phone.
		int mask = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		String deviceType;

		if (mask >= 3) {
			deviceType = "tablet";
		} else {
			deviceType = "phone";
		}

		String deviceModel = Build.MODEL + ", " + Build.DEVICE + ", " + Build.MANUFACTURER;

		String content = "\nDevice Type: Android "
				+ deviceType
				+ " "
				+ deviceModel
				+ "\nDevice UDID: "
				+ DeviceInfo.udid
				+ "\nDealer ID: "
				+ params.getString("dealerId")
				+ "\nCasino ID: "
				+ params.getString("casinoId");

		// Optional lines are appended only when the value is non-blank, so a missing key leaves no
		// empty label.
		String facebookId = params.getString("facebookId");
		if (!CommonUtils.isBlank(facebookId)) {
			content = content + "\nFacebook ID: " + facebookId;
		}

		String tier = params.getString("tier");
		if (!CommonUtils.isBlank(tier)) {
			content = content + "\nTier: " + tier;
		}

		return content;

	}
}
