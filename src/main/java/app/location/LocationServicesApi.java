/*
 * Defines the Api descriptor named "LocationServices.API", built once at class load from a fresh
 * client key typed to zzaz and a LocationClientBuilder that creates its clients.
 */
package app.location;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.location.zzaf;
import com.google.android.gms.internal.location.zzaz;
import com.google.android.gms.internal.location.zzbi;
import com.google.android.gms.internal.location.zzz;

public final class LocationServicesApi {

	@NonNull
	public static final Api<Api.ApiOptions.NoOptions> LOCATION_SERVICES_API;

	static {
		Api.ClientKey<zzaz> clientKey = new Api.ClientKey<>();
		LocationClientBuilder builder = new LocationClientBuilder();
		LOCATION_SERVICES_API = new Api<>("LocationServices.API", builder, clientKey);
		new zzz();
		new zzaf();
		new zzbi();
	}
}
