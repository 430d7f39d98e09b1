/*
 * Sends location updates to a remote ILocationListener binder as transaction code 1, the code
 * LocationListenerStub dispatches to onLocationChanged.
 */
package app.location;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zza;

public final class LocationListenerProxy extends zza implements LocationListener {

	public LocationListenerProxy(IBinder iBinder, String str) {
		super(iBinder, str);
	}

	// Writes a presence flag followed by the location, as the stub reads it back.
	@Override
	public final void onLocationChanged(Location location) {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.google.android.gms.location.ILocationListener");
			if (location == null) {
				data.writeInt(0);
			} else {
				data.writeInt(1);
				location.writeToParcel(data, 0);
			}
			// The call is one-way, so there is no reply parcel and no waiting. A RemoteException
			// becomes an unchecked exception, and the parcel is recycled even then.
			asBinder().transact(1, data, null, IBinder.FLAG_ONEWAY);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} finally {
			data.recycle();
		}
	}
}
