/*
 * Wraps the Facebook SDK for the game. It initializes the SDK with an app id, keeps a copy of the
 * access token in private shared preferences, verifies or starts logins, and opens game-request
 * dialogs for invites and gifts. Every session-dependent request goes through doAction, which
 * checks the SDK and the current token and confirms the token with a /me Graph request. It then
 * runs the Action's execute, or passes the failure to its onError, which usually starts a
 * read-permission login. Pending invite or gift data waits in _parameters, with _postType naming
 * the dialog that a new token should reopen. Results reach the game as JavaScript strings sent
 * through BridgeManager.NotifyGame, and onActivityResult must be forwarded here once setupFacebook
 * has created the callback managers.
 */
package com.cydavan.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.R;
import com.cydavan.actions.ActionManager;
import com.cydavan.actions.LoadGame;
import com.cydavan.components.bridge.BridgeManager;
import com.cydavan.tracking.TrackingManager;
import com.cydavan.tracking.data.RegularEvent;
import com.cydavan.utils.MobileAnalytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton; the private constructor forces all callers through getInstance, so the instance
 * fields below are shared by every caller.
 */
public class DDFacebook
{
	private static final String TAG = "DDFacebook";

	/**
	 * Private preferences file holding the cached token fields and the last app id passed to
	 * setupFacebook.
	 */
	private static final String PREFS_NAME = "fb_prefs";

	/**
	 * Keys for each cached token field; the two permission keys are used as prefixes by
	 * putStringSet rather than stored directly.
	 */
	private static final String AT_TOKEN_KEY = "at_token_key";
	private static final String APP_ID_KEY = "app_id_key";
	private static final String AT_USER_ID_KEY = "at_user_id_key";
	private static final String AT_PERMISSIONS_KEY = "at_permissions_key";
	private static final String AT_DECLINED_PERMISSIONS_KEY = "at_declined_permssions_key";
	private static final String AT_EXPIRATION_KEY = "at_expiration_key";
	private static final String AT_LAST_REFRESH_KEY = "at_last_refresh_key";
	private static final String AT_SOURCE_KEY = "at_source_key";
	
	/**
	 * Bit flags passed to onError; the one defined bit makes the login callback skip queuing
	 * LoadGame for a single login.
	 */
	private static int FLAG_NONE = 0;
	private static int FLAG_DONT_LOAD_GAME_ON_LOGIN = 0x1;

	private static DDFacebook sInstance = new DDFacebook();

	/**
	 * execute runs only after doAction has confirmed the token; onError receives the failure kind,
	 * a user-facing message and the flag bits.
	 */
	private interface Action
	{
		public void execute();
		public void onError(FBError error, String errorMessage, int flags);
	}

	/**
	 * Created only inside setupFacebook's initialization branch; onActivityResult treats null here
	 * as "not set up" and returns false.
	 */
	private CallbackManager _loginCallbackManager;
	private LoginCallback _loginCallback;
	private GameRequestDialog _giftDialog;
	/**
	 * Shared by both request dialogs, so onActivityResult routes invite and gift results through
	 * this one manager.
	 */
	private CallbackManager _requestCallbackManager;
	private GameRequestDialog _requestDialog;

	private static final String APP_EVENT_KEY = "startupMetrics";
	private static final String FACEBOOK_LOGIN_EVENTDESCRIPTIONKEY = "FbLogin";

	/**
	 * Login result handler: a successful login is confirmed with a /me request before the game
	 * load is queued.
	 */
	private static class LoginCallback implements FacebookCallback<LoginResult>
	{
		/**
		 * One-shot switch: dontLoadGameOnNextLogin clears it for the next confirmed login, and
		 * that login sets it back to true.
		 */
		private boolean _shouldLoadGame = true;
		
		public void dontLoadGameOnNextLogin()
		{
			_shouldLoadGame = false;
		}

		@Override
		public void onSuccess(LoginResult loginResult)
		{
			// The new token is checked by asking the Graph API for id and name; only a reply
			// without error and with both fields counts as confirmed.
			GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
			{
				@Override
				public void onCompleted(JSONObject object, GraphResponse response)
				{
					if (response.getError() != null)
					{
						Log.e(TAG, "ERROR");
					}
					else
					{
						MobileAnalytics.addEventDescription(APP_EVENT_KEY, FACEBOOK_LOGIN_EVENTDESCRIPTIONKEY, true);
						
						Log.d(TAG, "Success");
						
						RegularEvent event = new RegularEvent("userAuthenticated", "FB");
						TrackingManager.trackEvent(event);

						try
						{
							// getString throws JSONException when id or name is missing, so these
							// calls only validate the reply; their values are discarded.
							String.valueOf(object);
							object.getString("id");
							object.getString("name");

							Log.d(TAG, "Access token confirmed with MeRequest");
							
							if(_shouldLoadGame)
							{
								ActionManager.getInstance().addAction(new LoadGame());
							}
							
							// Restored only on the confirmed path; if the JSON check throws, a
							// suppression requested earlier stays in force for the next login.
							_shouldLoadGame = true;
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			});
			request.getParameters().putString("fields", "id,name");
			request.executeAsync();
		}

		@Override
		public void onCancel()
		{
			Log.d(TAG, "OnCancel");
		}

		@Override
		public void onError(FacebookException e)
		{
			Log.e(TAG, "OnError");
		}
	}

	/**
	 * _wasResumedBeforeInit lets setupFacebook activate app events for a resume that happened
	 * before the SDK existed; _wasPaused records whether pause or stop was the last lifecycle
	 * call.
	 */
	private boolean _wasResumedBeforeInit = false;
	private boolean _wasPaused = false;
	private boolean _wasAppIdChanged = false;

	// *** Share Vars *** //
	private Bundle _parameters = null;
	/**
	 * Set to INVITE or GIFT by an action's onError and reset to NONE when a dialog runs, so the
	 * tracker knows which dialog to reopen after a login.
	 */
	private FBPostType _postType = FBPostType.NONE;
	/**
	 * Read permissions requested by every login that the error handlers start.
	 */
	private List<String> _permissions = Arrays.asList("email", "public_profile", "user_friends", "user_birthday");

	// *** Utility methods *** //
	public static DDFacebook getInstance()
	{
		return sInstance;
	}

	private DDFacebook()
	{
		super();
	}

	public void onActivityStarted(Activity activity)
	{
		Log.d(TAG, "onActivityStarted called");
	}

	/**
	 * App events can only be activated once the SDK is initialized; otherwise the resume is
	 * remembered and replayed at the end of setupFacebook.
	 */
	public void onActivityResumed(Activity activity)
	{
		Log.d(TAG, "onActivityResumed called");
		
		if (FacebookSdk.isInitialized())
		{
			AppEventsLogger.activateApp(activity);
		}
		else
		{
			_wasResumedBeforeInit = true;
		}
		
		_wasPaused = false;
	}

	public void onActivityPaused(Activity activity)
	{
		Log.d(TAG, "onActivityPaused called");
		
		if (FacebookSdk.isInitialized())
		{
			AppEventsLogger.deactivateApp(activity);
		}
		
		_wasPaused = true;
	}

	/**
	 * Deactivates only when no pause preceded the stop, so a normal pause-then-stop sequence
	 * deactivates once, not twice.
	 */
	public void onActivityStopped(Activity activity)
	{
		Log.d(TAG, "onActivityStopped called");
		
		if (!_wasPaused)
		{
			if (FacebookSdk.isInitialized())
			{
				AppEventsLogger.deactivateApp(activity);
			}
		}
		
		_wasPaused = true;
	}

	/**
	 * Returns null when no id has been saved yet; requires a live activity for the preferences
	 * lookup.
	 */
	private String getPreviouslyUsedAppId()
	{
		Activity activity = DoubleDownApplication.getActivity();
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String appId = prefs.getString(APP_ID_KEY, null);
		
		return appId;
	}
	
	public void setupFacebook(String fbAppId)
	{
		Log.d(TAG, "setupFacebook called");
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if (activity != null)
		{
			// Reinitializes when the SDK is not ready or the id differs from the saved one.
			// Example: saved "A", called with "B" reinitializes and marks the id as changed;
			// called again with "B" skips straight to creating the dialogs.
			if (!FacebookSdk.isInitialized() || !fbAppId.equals(getPreviouslyUsedAppId()))
			{
				FacebookSdk.sdkInitialize(activity.getApplicationContext());
				FacebookSdk.setApplicationId(fbAppId);
				
				// Read before saveAppId overwrites it, so the comparison sees the old id; on a
				// first run it is null and _wasAppIdChanged stays false.
				String prevAppId = getPreviouslyUsedAppId();
				if (prevAppId != null && !prevAppId.equals(fbAppId))
				{
					_wasAppIdChanged = true;
				}
				else
				{
					_wasAppIdChanged = false;
				}
				
				saveAppId(fbAppId);
				
				// Caches every new access token and resumes a pending invite or gift once a token is available
				{
					AccessTokenTracker tracker = new AccessTokenTracker()
					{
						@Override
						protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken)
						{
							Log.d(TAG, "onCurrentAccessTokenChanged called");
							
							if (newAccessToken != null)
							{
								saveAccessToken(newAccessToken);
								
								// A non-null _parameters means an invite or gift was waiting on a
								// login. With _postType NONE, left over from a dialog that already
								// ran, the default branch only logs.
								if(_parameters != null)
								{
									switch(_postType)
									{
										case GIFT:
											startGiftDialog();
											break;
										case INVITE:
											postInviteDialog();
											break;
										default:
											Log.w(TAG, "unkown post-type");
											break;
									}
								}
								
								// Runs for every new token, so the game always receives the
								// permission set that was just granted.
								reportPermissions();
							}
						}
					};
				}

				// Prefers the preference copy and falls back to the SDK's own current token.
				AccessToken accessToken = loadAccessToken();
				
				if (accessToken != null)
				{
					Log.d(TAG, "Not first login");
					
					if (!_wasAppIdChanged)
					{
						// A still-valid cached token is installed as current, and login() confirms
						// it through doAction. An expired one is refreshed, and the refreshed
						// token arrives through the tracker.
						if (!accessToken.isExpired())
						{
							AccessToken.setCurrentAccessToken(accessToken);
							
							login();
						}
						else
						{
							AccessToken.refreshCurrentAccessTokenAsync();
						}
					}
					else
					{
						Log.w(TAG, "app ID changed - logging out and logging in");
						
						// After an app id change, logout drops the old session and cache, so
						// login() finds no current token; LoginAction's MISSING_ACCESS_TOKEN
						// handling then starts a fresh login.
						logout();
						login();
					}
				}
				else
				{
					Log.d(TAG, "Access token is null - first login or fb sdk upgrade");
				}
				
				// Built only in this branch, so a repeat call with the same id keeps the existing
				// managers and registered login callback.
				_loginCallbackManager = CallbackManager.Factory.create();
				_loginCallback = new LoginCallback();
				LoginManager.getInstance().registerCallback(_loginCallbackManager, _loginCallback);
				_requestCallbackManager = CallbackManager.Factory.create();
			}
			
			// Recreated on every call, even when initialization was skipped, so the dialogs are
			// bound to the activity current at that moment.
			_requestDialog = new GameRequestDialog(DoubleDownApplication.getActivity());
			_giftDialog = new GameRequestDialog(DoubleDownApplication.getActivity());
			
			// Replays an activation missed because the resume came before initialization, unless a
			// pause has happened since.
			if (_wasResumedBeforeInit && !_wasPaused)
			{
				AppEventsLogger.activateApp(activity);
			}
		}

		Log.d("DDI", "FB setup finished");
	}

	// *** Session Methods *** //
	public void login()
	{
		Log.d(TAG, "login called");
		doAction(new LoginAction());
	}

	/**
	 * Ends the SDK login and removes every cached token field, so a later loadAccessToken falls
	 * back to the SDK's current token.
	 */
	public void logout()
	{
		Log.d(TAG, "logout called");
		LoginManager.getInstance().logOut();
		clearAccessTokenCache();
	}

	// *** Communication Methods *** //
	public void post(JSONObject params)
	{
		Log.d(TAG, "post (invite) called");
		_parameters = new Bundle();

		Iterator<?> keys = params.keys();

		while (keys.hasNext())
		{
			String key = (String) keys.next();
			String value = params.optString(key);

			if (!key.equals("method"))
			{
				_parameters.putString(key, value);
			}
		}

		InviteAction inviteAction = new InviteAction();
		
		doAction(inviteAction);
	}

	// *** Utility Methods *** //
	private void doAction(Action action)
	{	
		if (!FacebookSdk.isInitialized())
		{
			Log.w(TAG, "API call failed: FB uninitialized");
			action.onError(FBError.SDK_UNINITIALIZED, getErrorMsg(null, FBError.SDK_UNINITIALIZED), FLAG_NONE);
		}
		else
		{
			final AccessToken accessToken = AccessToken.getCurrentAccessToken();
			
			if (accessToken != null && !accessToken.isExpired())
			{				
				final GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback()
				{
					@Override
					public void onCompleted(JSONObject object, GraphResponse response)
					{
						FacebookRequestError error = response.getError();
						
						if (error != null)
						{
							Log.d(TAG, "Test API call failed");
							// Graph error code 102 is mapped to INVALID_SESSION, which logs out
							// and logs in again; any other Graph error becomes OTHER.
							if (error.getErrorCode() == 102)
							{
								Log.d(TAG, "Session expired");
								action.onError(FBError.INVALID_SESSION, getErrorMsg(error, FBError.INVALID_SESSION), FLAG_NONE);
							}
							else
							{
								Log.d(TAG, "Other error: " + error.getErrorMessage());
								action.onError(FBError.OTHER, getErrorMsg(error, FBError.OTHER), FLAG_NONE);
							}
						}
						else
						{
							try
							{
								String.valueOf(object);
								
								object.getString("id");
								object.getString("name");
								
								Log.d(TAG, "Access token confirmed with MeRequest.");

								action.execute();
							}
							catch (JSONException e)
							{
								Log.d(TAG, "Unable to verify access token");
								
								// error is always null on this path, so the message comes from the
								// INVALID_API_RESPONSE resource string.
								action.onError(FBError.INVALID_API_RESPONSE, getErrorMsg(error, FBError.INVALID_API_RESPONSE), FLAG_NONE);
							}
						}
					}
				});
				request.getParameters().putString("fields", "id,name");

				// The request is started from the UI thread, since doAction can be reached from
				// whatever thread called post or sendGift.
				DoubleDownApplication.getActivity().runOnUiThread(
					new Runnable()
					{
						@Override 
						public void run()
						{
							request.executeAsync();
						}
					}
				);
			}
			else if (accessToken == null)
			{
				Log.d(TAG, "AccessToken is null");
				action.onError(FBError.MISSING_ACCESS_TOKEN, getErrorMsg(null, FBError.MISSING_ACCESS_TOKEN), FLAG_NONE);
			}
			else
			{
				Log.d(TAG, "AccessToken is expired");
				action.onError(FBError.INVALID_ACCESS_TOKEN, getErrorMsg(null, FBError.INVALID_ACCESS_TOKEN), FLAG_NONE);
			}
		}
	}

	private String getErrorMsg(FacebookRequestError fbError, FBError ddError)
	{
		String message = null;

		if (fbError != null)
		{
			message = fbError.getErrorUserMessage();
		}

		if (message == null)
		{
			Activity activity = DoubleDownApplication.getActivity();

			if (activity == null)
			{
				message = DEFAULT_ERROR_MSG;
			}
			else
			{
				switch (ddError)
				{
				case SDK_UNINITIALIZED:
					message = activity.getString(R.string.facebook_sdk_init_error);
					break;
				case INVALID_SESSION:
					message = activity.getString(R.string.facebook_session_error);
					break;
				case INVALID_API_RESPONSE:
					message = activity.getString(R.string.facebook_api_response_error);
					break;
				case INVALID_ACCESS_TOKEN:
					message = activity.getString(R.string.facebook_invalid_access_token_error);
					break;
				case MISSING_ACCESS_TOKEN:
					message = activity.getString(R.string.facebook_invalid_access_token_error);
					break;
				case OTHER:
					message = activity.getString(R.string.facebook_other_error);
					break;
				default:
					message = DEFAULT_ERROR_MSG;
					break;
				}
			}
		}

		return message;
	}

	private static final String DEFAULT_ERROR_MSG = "There was a problem accessing Facebook. If problem persists, please logout, log back in, and retry.";

	// *** Action Definitions *** //

	private enum FBPostType
	{
		NONE, INVITE, GIFT
	}

	private enum FBError
	{
		SDK_UNINITIALIZED, INVALID_ACCESS_TOKEN, MISSING_ACCESS_TOKEN, INVALID_SESSION, INVALID_API_RESPONSE, OTHER
	}

	/**
	 * Default recovery shared by all actions. Most cases end in a read-permission login, honoring
	 * the don't-load-game flag first.
	 */
	private abstract class DDFacebookAction implements Action
	{
		public void onError(FBError code, String error, int flags)
		{
			switch (code)
			{
			case SDK_UNINITIALIZED:
				// Nothing to do
				Log.e(TAG, "Attempted to use uninitialized FB SDK");
				break;
			// Has no break, so an invalid session logs out and then falls into the login branch
			// below.
			case INVALID_SESSION:
				Log.d(TAG, "Logging out");
				logout();
			case INVALID_API_RESPONSE:
				Log.d(TAG, "Starting login");
				
				if((FLAG_DONT_LOAD_GAME_ON_LOGIN & flags) != 0)
				{
					_loginCallback.dontLoadGameOnNextLogin();
				}
				
				LoginManager.getInstance().logInWithReadPermissions(DoubleDownApplication.getActivity(), _permissions);
				break;
			case INVALID_ACCESS_TOKEN:
				Log.d(TAG, "Refreshing access token");
				// The refreshed token is delivered through the tracker, which resumes any pending
				// dialog.
				AccessToken.refreshCurrentAccessTokenAsync();
				break;
			case MISSING_ACCESS_TOKEN:
				Log.d(TAG, "Logging out");
				logout();
				Log.d(TAG, "Starting login");
				
				if((FLAG_DONT_LOAD_GAME_ON_LOGIN & flags) != 0)
				{
					_loginCallback.dontLoadGameOnNextLogin();
				}
				
				LoginManager.getInstance().logInWithReadPermissions(DoubleDownApplication.getActivity(), _permissions);
				break;
			case OTHER:
				Log.d(TAG, "Starting login");
				
				if((FLAG_DONT_LOAD_GAME_ON_LOGIN & flags) != 0)
				{
					_loginCallback.dontLoadGameOnNextLogin();
				}
				
				LoginManager.getInstance().logInWithReadPermissions(DoubleDownApplication.getActivity(), _permissions);
				break;
			default:
				Log.w(TAG, "Unknown DDI Facebook action error");
				break;
			}
		}
	}

	/**
	 * execute only records the analytics event; LoadGame is queued by LoginCallback after a fresh
	 * login, not by a successful check here.
	 */
	private class LoginAction extends DDFacebookAction
	{
		public void execute()
		{
			// start event task
			MobileAnalytics.addEventDescription(APP_EVENT_KEY, FACEBOOK_LOGIN_EVENTDESCRIPTIONKEY, true);
		}

		@Override
		public void onError(FBError code, String error, int flags)
		{
			// A missing token logs out before logging in, and an expired token goes straight to a
			// new login instead of the base class's refresh; other errors use the default
			// handling.
			if (code == FBError.MISSING_ACCESS_TOKEN)
			{
				logout();
				LoginManager.getInstance().logInWithReadPermissions(DoubleDownApplication.getActivity(), _permissions);
			}
			else if (code == FBError.INVALID_ACCESS_TOKEN)
			{
				LoginManager.getInstance().logInWithReadPermissions(DoubleDownApplication.getActivity(), _permissions);
			}
			else
			{
				super.onError(code, error, flags);
			}
		}
	}

	/**
	 * JavaScript fragments for the bridge. An invite error becomes
	 * DD.Controller.sendEvent('fbError',{ "error":"invite_failed", "msg":"<text>"}); by joining
	 * ERROR_PREFIX, the failure prefix, the text and ERROR_SUFFIX.
	 */
	private static final String SENT_GIFT_STRING = "DD.Controller.sendEvent('giftSent',";
	private static final String PERMISSION_STRING = "DD.Controller.sendEvent('currentPermissions',{ \"permissions\":";
	private static final String INVITE_FAILED_PREFIX = "\"invite_failed\", \"msg\":\"";
	private static final String GIFT_FAILED_PREFIX = "\"gift_failed\", \"msg\":\"";
	private static final String ERROR_SUFFIX = "\"});";
	private static final String ERROR_PREFIX = "DD.Controller.sendEvent('fbError',{ \"error\":";

	/**
	 * Invite dialog outcomes: each one turns off the keep-alive that postInviteDialog turned on
	 * before showing the dialog, and tells the game the dialog closed or failed.
	 */
	private static class RequestDialogCallback implements FacebookCallback<GameRequestDialog.Result>
	{
		@Override
		public void onSuccess(GameRequestDialog.Result result)
		{
			DoubleDownActivity activity = DoubleDownApplication.getActivity();
			if (activity != null)
			{
				activity.nativeEnableSFSKeepAlive(false);
			}

			BridgeManager.NotifyGame("DD.Controller.sendEvent('fbDialogClosed');");
			
			RegularEvent event = new RegularEvent("fbSendInviteToFriend", "");
			TrackingManager.trackEvent(event);
			
			Log.d("DDI", "Post Completed");
		}

		@Override
		public void onCancel()
		{
			DoubleDownActivity activity = DoubleDownApplication.getActivity();
			if (activity != null)
			{
				activity.nativeEnableSFSKeepAlive(false);
			}

			BridgeManager.NotifyGame("DD.Controller.sendEvent('fbDialogClosed');");
			
			Log.d("DDI", "Facebook Invite canceled");
		}

		@Override
		public void onError(FacebookException exception)
		{
			// Catches a null activity while the message is being built, so the notification is
			// skipped but the SDK exception below is still logged.
			try
			{
				DoubleDownActivity activity = DoubleDownApplication.getActivity();
				if (activity != null)
				{
					activity.nativeEnableSFSKeepAlive(false);
				}

				BridgeManager.NotifyGame(ERROR_PREFIX + INVITE_FAILED_PREFIX
						+ DoubleDownApplication.getActivity().getString(R.string.facebook_invite_error) + ERROR_SUFFIX);
			}
			catch (NullPointerException e)
			{
				Log.e("DDI", "npe in invite error notification");
			}

			Log.e("DDI", "Facebook Invite error", exception);
		}
	}

	/**
	 * Gift dialog outcomes; success reports the request id and recipients to the game.
	 */
	private static class GiftDialogCallback implements FacebookCallback<GameRequestDialog.Result>
	{
		@Override
		public void onSuccess(GameRequestDialog.Result result)
		{
			List<String> recipientsList = result.getRequestRecipients();
			String requestID = result.getRequestId();
			// Builds a JavaScript array literal. Example: recipients ["1","2"] and id "r" produce
			// DD.Controller.sendEvent('giftSent',{ "requestID":'r', "recipients":[ '1', '2' ]});.
			// An empty list gives "[  ]".
			String recipients = "[ ";

			boolean isFirst = true;

			for (String aRecipient : recipientsList)
			{
				if (!isFirst)
				{
					recipients += ", ";
				}

				recipients += "'" + aRecipient + "'";

				isFirst = false;
			}

			recipients += " ]";

			final String giftResult = SENT_GIFT_STRING + "{ \"requestID\":'" + requestID + "', \"recipients\":" + recipients + "});";

			Log.d("DDI", giftResult);

			DoubleDownActivity activity = DoubleDownApplication.getActivity();
			if (activity != null)
			{
				activity.nativeEnableSFSKeepAlive(false);
			}

			BridgeManager.NotifyGame(giftResult);
		}

		@Override
		public void onCancel()
		{
			BridgeManager.NotifyGame("DD.Controller.sendEvent('fbDialogClosed');");

			DoubleDownActivity activity = DoubleDownApplication.getActivity();
			if (activity != null)
			{
				activity.nativeEnableSFSKeepAlive(false);
			}

			Log.d("DDI", "Facebook Gift canceled");
		}

		@Override
		public void onError(FacebookException exception)
		{
			try
			{
				DoubleDownActivity activity = DoubleDownApplication.getActivity();
				if (activity != null)
				{
					activity.nativeEnableSFSKeepAlive(false);
				}
				
				BridgeManager.NotifyGame(ERROR_PREFIX + GIFT_FAILED_PREFIX + DoubleDownApplication.getActivity().getString(R.string.facebook_gift_error)
						+ ERROR_SUFFIX);
			}
			catch (NullPointerException e)
			{
				Log.e("DDI", "npe in gift error notification");
			}

			Log.e("DDI", "Facebook Gift error", exception);
		}
	}

	/**
	 * Executes by opening the gift dialog once the token is confirmed.
	 */
	private class SendGiftAction extends DDFacebookAction
	{
		public void execute()
		{
			startGiftDialog();
		}

		@Override
		public void onError(FBError code, String error, int flags)
		{
			// Recording GIFT lets the token tracker reopen the gift after the login that the error
			// triggers. The added flag keeps that login from reloading the game.
			_postType = FBPostType.GIFT;
			
			super.onError(code, error, FLAG_DONT_LOAD_GAME_ON_LOGIN | flags);
		}
	}

	private class InviteAction extends DDFacebookAction
	{
		public void execute()
		{
			postInviteDialog();
		}

		@Override
		public void onError(FBError code, String error, int flags)
		{
			// Passes only the don't-load-game flag, so any flags the caller supplied are not
			// forwarded.
			_postType = FBPostType.INVITE;
			
			super.onError(code, error, FLAG_DONT_LOAD_GAME_ON_LOGIN);
		}
	}

	// Post frictionless gift
	public void sendGift(JSONObject params)
	{
		Log.d(TAG, "sendGift called");
		SendGiftAction action = new SendGiftAction();
		
		_parameters = new Bundle();
		try
		{
			JSONArray friends = params.getJSONArray("friends");
			
			if (friends.length() == 1)
			{
				String friend = params.getJSONArray("friends").getString(0);
				
				_parameters.putString("to", friend);
			}
			else if (friends.length() > 1)
			{
				ArrayList<String> friendsList = new ArrayList<String>(friends.length());
				
				for (int i = 0; i < friends.length(); i++)
				{
					friendsList.add(friends.getString(i));
				}
				
				_parameters.putStringArrayList("suggestions", friendsList);
			}
			
			// getString throws when title or message is missing. The catch then reports OTHER,
			// which still sets _postType to GIFT and starts a login.
			_parameters.putString("title", params.getString("title"));
			_parameters.putString("message", params.getString("message"));
			
			if(params.has("data"))
			{
				_parameters.putString("data", params.getString("data"));
			}
			
			_parameters.putBoolean("frictionless", true);
			
			// Kept inside the try, so an exception thrown synchronously by doAction also lands in
			// the catch.
			doAction(action);
		}
		catch (Exception e)
		{
			Log.d("DDI", "sendGift failed", e);
			action.onError(FBError.OTHER, getErrorMsg(null, FBError.OTHER), FLAG_DONT_LOAD_GAME_ON_LOGIN);
		}
	}
	
	/*** UI Methods ***/
	private void postInviteDialog()
	{
		// Needs a non-null current token, because the permission set is read from it directly.
		DoubleDownApplication.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Cleared first, so a token change caused by the permission request below sees
				// NONE and does not reopen this dialog.
				_postType = FBPostType.NONE;
				
				Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
				if (permissions.contains("user_friends"))
				{
					// Restricts the picker to friends who do not use the app yet.
					GameRequestContent.Filters filtersChoice = GameRequestContent.Filters.APP_NON_USERS;
					GameRequestContent content = new GameRequestContent.Builder()
							.setTitle(_parameters.getString("title"))
							.setMessage(_parameters.getString("message"))
							.setData(_parameters.getString("data"))
							.setFilters(filtersChoice)
							.build();
	
					// Re-registered on every show, so the invite callback is attached before each
					// display.
					_requestDialog.registerCallback(_requestCallbackManager, new RequestDialogCallback());
	
					DoubleDownActivity activity = DoubleDownApplication.getActivity();
					if (activity != null)
					{
						// Enabled while the dialog is open; each RequestDialogCallback outcome
						// turns it off again.
						activity.nativeEnableSFSKeepAlive(true);
					}
					
					_requestDialog.show(content);
				}
				else
				{
					requestPermissions(Arrays.asList("user_friends"));
				}
			}
		});
	}

	private void startGiftDialog()
	{
		DoubleDownApplication.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				_postType = FBPostType.NONE;
				
				Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
				if (permissions.contains("user_friends"))
				{
					GameRequestContent.Builder contentBuilder = new GameRequestContent.Builder()
							.setTitle(_parameters.getString("title"))
							.setMessage(_parameters.getString("message"))
							.setData(_parameters.getString("data"));
					
					// "to" wins when both are present; sendGift only ever sets one of them.
					if(_parameters.getString("to") != null)
					{
						contentBuilder.setTo(_parameters.getString("to"));
					}
					else if( _parameters.getStringArrayList("suggestions") != null)
					{
						contentBuilder.setSuggestions(_parameters.getStringArrayList("suggestions"));
					}
					
					GameRequestContent content = contentBuilder.build();
	
					_giftDialog.registerCallback(_requestCallbackManager, new GiftDialogCallback());
	
					DoubleDownActivity activity = DoubleDownApplication.getActivity();
					if (activity != null)
					{
						activity.nativeEnableSFSKeepAlive(true);
					}
					
					_giftDialog.show(content);
				}
				else
				{
					requestPermissions(Arrays.asList("user_friends"));
				}
				
				// Cleared in both branches, so after a permission request the tracker finds
				// nothing pending and the gift is not reopened.
				_parameters = null;
			}
		});
	}
	
	// *** Static Convenience methods *** //
	public static boolean isSessionValid()
	{
		boolean isValid = false;
		
		if(FacebookSdk.isInitialized())
		{
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			
			if(accessToken != null && !accessToken.isExpired())
			{
				isValid = true;
			}
			else
			{
				isValid = false;
			}
		}
		
		return isValid;
	}

	public static String getAccessToken()
	{
		String accessTokenString = null;
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		if(accessToken != null && !accessToken.isExpired())
		{
			accessTokenString = accessToken.getToken();
		}
		
		return accessTokenString;
	}

	public static void requestPermissions(List<String> permissions)
	{
		LoginManager.getInstance().logInWithReadPermissions(DoubleDownApplication.getActivity(), permissions);
	}

	public static void reportPermissions()
	{
		Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
		
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if (activity != null)
		{
			String permissionArray = "[";
			
			int size = permissions.size();
			int i = 0;
			for (String permission : permissions)
			{
				permissionArray +=  "'" + permission + "'";
				
				i++;
				if(i < size)
				{
					permissionArray += ", ";
				}
			}
			
			permissionArray += "]});";
				
			BridgeManager.NotifyGame(PERMISSION_STRING + permissionArray);
		}
	}

	/*** LifeCycle methods ***/
	public boolean onActivityResult(int reqCode, int resCode, Intent data)
	{
		boolean result = false;
		if (_loginCallbackManager != null)
		{
			result = _loginCallbackManager.onActivityResult(reqCode, resCode, data);
			
			if(!result)
			{
				result = _requestCallbackManager.onActivityResult(reqCode, resCode, data);
			}
		}
		
		return result;
	}
	
	public void close()
	{
	}
	
	/*** Preference Methods ***/
	private static void saveAppId(final String appId)
	{
		Activity activity = DoubleDownApplication.getActivity();
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(APP_ID_KEY, appId).commit();
	}

	private static void saveAccessToken(AccessToken accessToken)
	{
		String source = accessToken.getSource().name();

		Activity activity = DoubleDownApplication.getActivity();
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AT_TOKEN_KEY, accessToken.getToken()).putString(APP_ID_KEY, accessToken.getApplicationId())
				.putString(AT_USER_ID_KEY, accessToken.getUserId()).putString(AT_SOURCE_KEY, accessToken.getSource().name())
				.putLong(AT_EXPIRATION_KEY, accessToken.getExpires().getTime())
				.putLong(AT_LAST_REFRESH_KEY, accessToken.getLastRefresh().getTime());

		putStringSet(editor, AT_PERMISSIONS_KEY, accessToken.getPermissions());
		// putStringSet returns the editor, so the single commit covers the token fields and both
		// permission sets.
		putStringSet(editor, AT_DECLINED_PERMISSIONS_KEY, accessToken.getDeclinedPermissions()).commit();
	}

	private static AccessToken loadAccessToken()
	{
		Log.d(TAG, "loadAccessToken called");
		AccessToken accessToken = null;

		Activity activity = DoubleDownApplication.getActivity();
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString(AT_TOKEN_KEY, null);
		String appId = prefs.getString(APP_ID_KEY, null);
		String userId = prefs.getString(AT_USER_ID_KEY, null);
		Set<String> permissions = getStringSet(prefs, AT_PERMISSIONS_KEY);
		Set<String> declined_permissions = getStringSet(prefs, AT_DECLINED_PERMISSIONS_KEY);
		Date expirationTime = new Date(prefs.getLong(AT_EXPIRATION_KEY, 0));
		Date lastRefreshTime = new Date(prefs.getLong(AT_LAST_REFRESH_KEY, 0));
		String sourceString = prefs.getString(AT_SOURCE_KEY, null);

		if (token != null && appId != null && userId != null && expirationTime.getTime() != 0 && lastRefreshTime.getTime() != 0)
		{
			AccessTokenSource source = AccessTokenSource.valueOf(sourceString);
			accessToken = new AccessToken(token, appId, userId, permissions, declined_permissions, source, expirationTime,
					lastRefreshTime);
		}

		// Nothing cached here (first launch or an SDK upgrade), so fall back to the token the SDK itself holds
		if (accessToken == null)
		{
			accessToken = AccessToken.getCurrentAccessToken();

			Log.d(TAG, "access token was null. now is " + (accessToken == null ? "" : "not ") + "null");
		}

		return accessToken;
	}

	private static void clearAccessTokenCache()
	{
		Log.d(TAG, "clearAccessTokenCache called");
		Activity activity = DoubleDownApplication.getActivity();
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().remove(AT_TOKEN_KEY).remove(APP_ID_KEY).remove(AT_USER_ID_KEY).remove(AT_PERMISSIONS_KEY).remove(AT_DECLINED_PERMISSIONS_KEY)
				.remove(AT_EXPIRATION_KEY).remove(AT_LAST_REFRESH_KEY).remove(AT_SOURCE_KEY).commit();
	}
	
	public static boolean needsFbRelogin()
	{
		Activity activity = DoubleDownApplication.getActivity();
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString(AT_TOKEN_KEY, null);
		
		boolean needsRelogin = token != null && loadAccessToken() == null;
		
		Log.d(TAG, "needsRelogin = " + needsRelogin + " : token is " + (token == null ? "" : "not ") + "null");
		
		return needsRelogin;
	}

	/*** Preference Utility ***/
	private static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, Set<String> value)
	{
		editor.putInt(key + "_size", value.size());

		int i = 0;

		for (String string : value)
		{
			editor.putString(key + "_" + i, string);

			i++;
		}

		return editor;
	}

	private static Set<String> getStringSet(SharedPreferences prefs, String key)
	{
		Set<String> set = new HashSet<String>();

		int size = prefs.getInt(key + "_size", 0);

		for (int i = 0; i < size; i++)
		{
			String value = prefs.getString(key + "_" + i, null);

			if (value != null)
			{
				set.add(value);
			}
		}

		return set;
	}
}
