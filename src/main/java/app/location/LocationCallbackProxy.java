/*
 * Sends location callbacks to a remote ILocationCallback binder. Each method writes the interface
 * token and the value, then makes a one-way transaction whose code matches the dispatch in
 * LocationCallbackStub: 1 for results, 2 for availability.
 */
package app.location;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zza;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public final class LocationCallbackProxy extends zza implements LocationCallback {

	public LocationCallbackProxy(IBinder iBinder, String str) {
		super(iBinder, str);
	}

	@Override
	public final void onLocationAvailability(LocationAvailability locationAvailability) {
		sendOneWay(2, locationAvailability);
	}

	@Override
	public final void onLocationResult(LocationResult locationResult) {
		sendOneWay(1, locationResult);
	}

	// Writes a presence flag followed by the value, as the stub reads it back.
	private void sendOneWay(int code, Parcelable value) {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.google.android.gms.location.ILocationCallback");
			if (value == null) {
				data.writeInt(0);
			} else {
				data.writeInt(1);
				value.writeToParcel(data, 0);
			}
			// With FLAG_ONEWAY there is no reply parcel and the call does not wait for the
			// receiver. A RemoteException is rethrown unchecked, and the parcel is recycled in
			// every case.
			asBinder().transact(code, data, null, IBinder.FLAG_ONEWAY);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} finally {
			data.recycle();
		}
	}
}
