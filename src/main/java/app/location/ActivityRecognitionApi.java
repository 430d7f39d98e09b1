/*
 * Defines the single Api descriptor for activity recognition, built once when the class loads from
 * a fresh client key and an ActivityRecognitionClientBuilder that creates its clients.
 */
package app.location;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.location.zzaz;
import com.google.android.gms.internal.location.zzg;

public final class ActivityRecognitionApi {

	@NonNull
	public static final Api<Api.ApiOptions.NoOptions> ACTIVITY_RECOGNITION_API;

	static {
		Api.ClientKey<zzaz> clientKey = new Api.ClientKey<>();
		ActivityRecognitionClientBuilder builder = new ActivityRecognitionClientBuilder();
		ACTIVITY_RECOGNITION_API = new Api<>("ActivityRecognition.API", builder, clientKey);
		new zzg();
	}
}
