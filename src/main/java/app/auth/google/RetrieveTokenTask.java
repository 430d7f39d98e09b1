/*
 * Finishes a sign-in on the provider's executor thread. Given an account, it copies the account
 * details into the provider, fetches an access token, and reports success with a GoogleUserInfo
 * built from those fields. Given no account, it reports failure using the saved status code.
 * getToken blocks on network work, which is why this runs off the main thread.
 */
package app.auth.google;

import android.app.Activity;
import android.content.Intent;

import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.google.GoogleLogin;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

import app.login.RequestParams;
import app.login.ResultStatus;

public final class RetrieveTokenTask implements Runnable {
	public final GoogleLoginProvider provider;
	public final GoogleSignInAccount account;
	public final int statusCode;
	public final GoogleLoginProvider callbackProvider;

	public RetrieveTokenTask(GoogleLoginProvider provider, GoogleSignInAccount account, GoogleLoginProvider callbackProvider, int statusCode) {
		this.provider = provider;
		this.account = account;
		this.callbackProvider = callbackProvider;
		this.statusCode = statusCode;
	}

	@Override
	public final void run() {
		GoogleLoginProvider infoProvider = callbackProvider;
		final int code = statusCode;
        GoogleLoginProvider loginProvider = provider;
        GoogleSignInAccount signInAccount = account;
		try {
			// A null account means sign-in failed. In that case statusCode holds the failed
			// task's status code and is passed to onFailure with its label.
			if (signInAccount != null) {
				loginProvider.email = signInAccount.getEmail();
				// firstName receives the whole display name rather than the given name, while
				// lastName receives the family name.
				loginProvider.firstName = signInAccount.getDisplayName();
				loginProvider.lastName = signInAccount.getFamilyName();
				// If this throws, the callback below is skipped, but the email and names set above
				// stay on the provider.
				loginProvider.accessToken = GoogleAuthUtil.getToken(MainApplication.getContext(), signInAccount.getAccount(), GoogleLoginProvider.SCOPES);
				loginProvider.callback.onSuccess(new GoogleUserInfo(infoProvider));
				return;
			}

			// For example, a cancelled sign-in arrives with code 12501 and is reported with the
			// label G-SIGN_IN_CANCELLED.
			loginProvider.callback.onFailure(new RequestParams(new ResultStatus(code, GoogleLoginProvider.describeError(code))));
		} catch (UserRecoverableAuthException userRecoverable) {
			userRecoverable.toString();
			AppLogger.getInstance().log("UserRecoverableAuthException" + userRecoverable, "GoogleLoginProvider.retrieveAccessTokenFromAccount");

			// The user has to act, for example by granting consent. No callback is invoked on this
			// path; the outcome comes back only as an activity result for the sign-in request
			// code.
			Activity activity = MainApplication.getActivity();
			Intent recoveryIntent = userRecoverable.getIntent();
			// Uses the same request code as interactive sign-in. A copy of the recovery intent is
			// started when one is present.
			activity.startActivityForResult(recoveryIntent != null ? new Intent(recoveryIntent) : null, GoogleLogin.REQ_CODE_GOOGLE_SIGN_IN);
		} catch (IOException | GoogleAuthException authError) {
			authError.toString();
			AppLogger.getInstance().log("IOException | GoogleAuthException" + authError, "GoogleLoginProvider.retrieveAccessTokenFromAccount");
			// Network and other auth errors are reported as code 13. describeError has no case for
			// 13, so the label is "G-UNKNOWN_ERROR 13".
			loginProvider.callback.onFailure(new RequestParams(new ResultStatus(13, GoogleLoginProvider.describeError(13))));
		}
	}
}
