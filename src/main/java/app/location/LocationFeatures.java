/*
 * Declares the location Feature descriptors, each at version 1, collected in FEATURES.
 */
package app.location;

import com.google.android.gms.common.Feature;

public final class LocationFeatures {

	public static final Feature SUPPORT_CONTEXT_FEATURE;
	public static final Feature[] FEATURES;

	static {
		Feature feature = new Feature("name_ulr_private", 1);
		Feature feature2 = new Feature("name_sleep_segment_request", 1);
		Feature feature3 = new Feature("support_context_feature_id", 1);
		// SUPPORT_CONTEXT_FEATURE is the same object as the third entry of FEATURES, not a
		// separate copy.
		SUPPORT_CONTEXT_FEATURE = feature3;
		FEATURES = new Feature[]{feature, feature2, feature3, new Feature("get_current_location", 1), new Feature("get_last_activity_feature_id", 1)};
	}
}
