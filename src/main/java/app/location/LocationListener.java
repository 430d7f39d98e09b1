/*
 * Binder interface delivering one location update per onLocationChanged call.
 */
package app.location;

import android.location.Location;
import android.os.IInterface;

public interface LocationListener extends IInterface {

	void onLocationChanged(Location location);
}
