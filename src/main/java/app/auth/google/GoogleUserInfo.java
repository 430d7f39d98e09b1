/*
 * Carries the signed-in user's details as a successful RequestParams. The provider's email, names
 * and token are copied at construction, so later writes to the provider don't change this object.
 * getParams sends only the login token, while getHeaders and getExtras return the same user fields
 * tagged with provider Google.
 */
package app.auth.google;

import androidx.annotation.NonNull;

import java.util.HashMap;

import app.login.RequestParams;
import app.login.ResultStatus;

public final class GoogleUserInfo extends RequestParams {
	public final String email;
	public String firstName = null;
	public String lastName = null;
	public String accessToken = null;

	public GoogleUserInfo(@NonNull GoogleLoginProvider provider) {
		super(ResultStatus.SUCCESS);
		this.email = provider.email;
		// Missing names become empty strings, but a null email or accessToken is kept as null.
		this.firstName = (provider.firstName == null) ? "" : provider.firstName;
		this.lastName = (provider.lastName == null) ? "" : provider.lastName;
		this.accessToken = provider.accessToken;
	}

	@Override
	@NonNull
	public final HashMap<String, Object> getParams() {
		HashMap<String, Object> hashMap = new HashMap<>();
		// Uses the inherited loginAccessToken, not accessToken, and sends "removed" when it is null.
		hashMap.put("googleAccessToken", (this.loginAccessToken == null) ? "removed" : loginAccessToken);
		return hashMap;
	}

	@Override
	@NonNull
	public final HashMap getHeaders() {
		HashMap map = new HashMap<>();
		map.put("access_token", accessToken);
		map.put("email", email);
		map.put("first_name", firstName);
		map.put("last_name", lastName);
		map.put("provider", "Google");
		return map;
	}

	@Override
	@NonNull public final HashMap getExtras() {
		return getHeaders();
	}
}
