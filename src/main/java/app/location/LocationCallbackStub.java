/*
 * Receiving side of ILocationCallback. Subclasses implement the two callbacks, asInterface turns a
 * binder into a LocationCallback, and zza routes incoming transaction codes to those callbacks.
 */
package app.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzb;
import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public abstract class LocationCallbackStub extends zzb implements LocationCallback {

	public LocationCallbackStub() {
		super("com.google.android.gms.location.ILocationCallback");
	}

	public static LocationCallback asInterface(IBinder iBinder) {
		IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
		// A binder in the same process returns its own object, so calls skip parceling; a remote
		// binder gets a LocationCallbackProxy.
		if (queryLocalInterface instanceof LocationCallback) {
			return (LocationCallback) queryLocalInterface;
		}
		return new LocationCallbackProxy(iBinder, "com.google.android.gms.location.ILocationCallback");
	}

	@Override
	public final boolean zza(int code, Parcel parcel, Parcel parcel2, int flags) {
		if (code == 1) {
			onLocationResult(zzc.zzb(parcel, LocationResult.CREATOR));
			return true;
		} else if (code != 2) {
			// Codes other than 1 and 2 return false without reading the parcel, marking the code
			// as not handled here.
			return false;
		} else {
			onLocationAvailability(zzc.zzb(parcel, LocationAvailability.CREATOR));
			return true;
		}
	}
}
