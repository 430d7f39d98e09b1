/*
 * Base for in-process device orientation listeners, tied to the interface descriptor passed to zzb
 * in the constructor.
 */
package app.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzb;

public class DeviceOrientationListenerStub extends zzb implements DeviceOrientationListener {

	public static DeviceOrientationListener asInterface(IBinder iBinder) {
		// A binder living in this process yields its local object directly; a remote binder is
		// wrapped in a DeviceOrientationListenerProxy using the same descriptor.
		IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.IDeviceOrientationListener");
		if (queryLocalInterface instanceof DeviceOrientationListener) {
			return (DeviceOrientationListener) queryLocalInterface;
		}
		return new DeviceOrientationListenerProxy(iBinder, "com.google.android.gms.location.IDeviceOrientationListener");
	}

	@Override
	public final boolean zza(int code, Parcel parcel, Parcel parcel2, int flags) {
		throw null;
	}

	protected DeviceOrientationListenerStub() {
		super("com.google.android.gms.location.IDeviceOrientationListener");
	}
}
