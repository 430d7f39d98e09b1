/*
 * Creates the activity recognition client when the Api framework asks for one. It assembles its
 * own ClientSettings from the Context, then hands them, along with the given Looper and callbacks,
 * to a zzaz client registered under the name "activity_recognition".
 */
package app.location;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.location.zzaz;

import java.util.ArrayList;
import java.util.HashSet;

import availability.ApiKeyHolder;
import clientapi.ApiFeature;
import clientapi.ApiKey;
import clientapi.ApiRegistry;
import collections.ArrayBackedMap;
import collections.SimpleMap;

public final class ActivityRecognitionClientBuilder extends Api.AbstractClientBuilder {

	@Override
	public final Api.Client buildClient(@NonNull Context context, @NonNull Looper looper, @NonNull ClientSettings clientSettings, Object options, @NonNull GoogleApiClient.ConnectionCallbacks connectionCallbacks, @NonNull GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		HashSet hashSet = new HashSet();
		new HashSet();
		ArrayBackedMap arrayMap = new ArrayBackedMap();
		SimpleMap simpleMap = new ArrayBackedMap();
		Object object = ApiKeyHolder.lock;
		ApiKey apiKey = ApiRegistry.key;
		new ArrayList();
		new ArrayList();
		context.getMainLooper();
		// The account is null, and the package name and the Context's class name fill the two
		// string slots. The feature is the value mapped to ApiRegistry.api in simpleMap when that
		// key is present, otherwise ApiFeature.defaultValue.
		ClientSettings settings = new ClientSettings(null, hashSet, arrayMap, context.getPackageName(), context.getClass().getName(), simpleMap.containsKey(ApiRegistry.api) ? (ApiFeature) simpleMap.get(ApiRegistry.api) : ApiFeature.defaultValue);
		return new zzaz(context, looper, connectionCallbacks, connectionFailedListener, "activity_recognition", settings);
	}
}
