/*
 * Empty marker interface annotated VisibleForTesting; it declares no members.
 */
package app.location;

import com.google.android.gms.common.util.VisibleForTesting;

@VisibleForTesting
public interface TestOnly {
}
