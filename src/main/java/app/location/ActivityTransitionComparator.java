/*
 * Orders ActivityTransition objects ascending by field a, then by field b when a ties, returning
 * only -1, 0 or 1.
 */
package app.location;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.ActivityTransition;

import java.util.Comparator;

public final class ActivityTransitionComparator implements Comparator {

	@Override
	public final int compare(Object obj, Object obj2) {
		ActivityTransition activityTransition = (ActivityTransition) obj;
		ActivityTransition activityTransition2 = (ActivityTransition) obj2;
		// Null arguments fail here through Preconditions.checkNotNull.
		Preconditions.checkNotNull(activityTransition);
		Preconditions.checkNotNull(activityTransition2);
		int first = activityTransition.a;
		int otherFirst = activityTransition2.a;
		if (first != otherFirst) {
			if (first >= otherFirst) {
				return 1;
			}
		} else {
			int second = activityTransition.b;
			int otherSecond = activityTransition2.b;
			if (second != otherSecond) {
				if (second >= otherSecond) {
					return 1;
				}
			} else {
				return 0;
			}
		}
		// Reached when the left side is smaller, for example a of 1 against 3, or equal a with b
		// of 2 against 4.
		return -1;
	}
}
