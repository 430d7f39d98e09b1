/*
 * Receiving side of ILocationListener. Subclasses implement onLocationChanged, asInterface yields
 * a local object or a LocationListenerProxy for a binder, and zza decodes code 1 into a Location.
 */
package app.location;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzb;
import com.google.android.gms.internal.location.zzc;

public abstract class LocationListenerStub extends zzb implements LocationListener {

	public LocationListenerStub() {
		super("com.google.android.gms.location.ILocationListener");
	}

	public static LocationListener asInterface(IBinder iBinder) {
		IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
		// A binder in this process returns its own listener, which skips parceling.
		if (queryLocalInterface instanceof LocationListener) {
			return (LocationListener) queryLocalInterface;
		}
		return new LocationListenerProxy(iBinder, "com.google.android.gms.location.ILocationListener");
	}

	@Override
	public final boolean zza(int code, Parcel parcel, Parcel parcel2, int flags) {
		// Any code other than 1 returns false without reading the parcel.
		if (code != 1) {
			return false;
		}
		onLocationChanged(zzc.zzb(parcel, Location.CREATOR));
		return true;
	}
}
