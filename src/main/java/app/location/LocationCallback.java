/*
 * Binder interface for receiving location results and availability changes. LocationCallbackProxy
 * sends them across processes, and LocationCallbackStub receives them.
 */
package app.location;

import android.os.IInterface;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public interface LocationCallback extends IInterface {

	void onLocationAvailability(LocationAvailability locationAvailability);

	void onLocationResult(LocationResult locationResult);
}
