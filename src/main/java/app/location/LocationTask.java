/*
 * Abstract base that binds a GoogleApiClient to ActivityRecognitionApi.ACTIVITY_RECOGNITION_API,
 * with result type R and a zzaz client as the type arguments of c_2.
 */
package app.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.internal.location.zzaz;

public abstract class LocationTask<R extends Result> extends com.google.android.gms.common.api.internal.c_2<R, zzaz> {

	public LocationTask(GoogleApiClient googleApiClient) {
		super(ActivityRecognitionApi.ACTIVITY_RECOGNITION_API, googleApiClient);
	}
}
