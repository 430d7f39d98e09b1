/*
 * Client-side binder proxy for the device orientation listener interface; it only passes the
 * binder and descriptor on to zza.
 */
package app.location;

import android.os.IBinder;

import com.google.android.gms.internal.location.zza;

public final class DeviceOrientationListenerProxy extends zza implements DeviceOrientationListener {

	public DeviceOrientationListenerProxy(IBinder iBinder, String str) {
		super(iBinder, str);
	}
}
