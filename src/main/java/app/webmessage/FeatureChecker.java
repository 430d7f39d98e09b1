/*
 * Finds every registered ConditionalFeature whose name equals the given string and reports whether
 * any of them is supported. An unknown name throws instead of returning false, so callers can tell
 * a misspelled name from an unsupported feature.
 */
package app.webmessage;

import androidx.annotation.NonNull;

import java.util.HashSet;

import webview.compat.BaseFeature;
import webview.compat.ConditionalFeature;
import webview.compat.HasRewardedListener;

public final class FeatureChecker {

	public static boolean isFeatureSupported(@NonNull String feature) {
		// Touching the feature table makes sure all features are registered
		BaseFeature.Variant firstFeature = HasRewardedListener.firstFeature;
		HashSet<ConditionalFeature> matches = new HashSet<>();
		for (ConditionalFeature f : BaseFeature.allFeatures) {
			if (f.getName().equals(feature))
				matches.add(f);
		}
		if (matches.isEmpty()) {
			throw new RuntimeException("Unknown feature " + feature);
		}
		for (ConditionalFeature f : matches) {
			if (f.isSupported()) {
				return true;
			}
		}
		return false;
	}
}
