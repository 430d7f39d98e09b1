/*
 * Opens Facebook game request dialogs that send gifts to friends or invite people who do not yet
 * use the app, and reports a successful send to a callback the caller sets beforehand. Each public
 * request method first checks that the current Facebook access token exists, holds the
 * user_friends permission and has not expired. If the check fails, it asks the login controller to
 * log in and then re-runs itself with the same map. If the token is valid, it builds request
 * content from the map's message, title and friends or data entries, then shows a dialog made by
 * getRequestDialog. That dialog's success handler turns the result into a map, passes it to the
 * stored callback and clears the callback.
 */
package com.cydavan.modules.login.v2.facebook;

import android.content.Context;
import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.modules.DoubledownModule;
import com.cydavan.modules.datamodules.Arguments;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.datamodules.WritableArray;
import com.cydavan.modules.datamodules.WritableMap;
import com.cydavan.modules.login.v2.LoginControllerV2;
import com.cydavan.modules.utils.StringUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Set;

public class FacebookContents extends DoubledownModule {

    private static final String TAG = "FacebookContents";
    private final String TITLE = "title";
    private final String MESSAGE = "message";
    private final String FRIENDS = "friends";

    private static final String FACEBOOK_RESULT_STATUS = "status";
    private static final String FACEBOOK_RESULT_REQUEST_ID = "requestId";
    private static final String FACEBOOK_RESULT_RECIPIENTS = "recipients";

    private static final String GIFT = "gift";
    private static final String INVITE = "invite";

    /**
     * Set through setCallback before a request. The first successful dialog result uses it and
     * sets it back to null, so each request needs a new callback to receive its result.
     */
    private Callback mCallback;

    public FacebookContents(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Returns true only when a current token exists, its granted permissions include user_friends,
     * and it is not expired. If any check fails, the calling method starts the login path instead.
     */
    private boolean isTokenValid() {
        AccessToken facebookToken = AccessToken.getCurrentAccessToken();
        boolean noToken = facebookToken == null;

        if (noToken) {
            return false;
        }

        Set<String> grantedPermissions = facebookToken.getPermissions();

        if (!grantedPermissions.contains("user_friends")) {
            return false;
        }

        return !facebookToken.isExpired();
    }

    /**
     * A missing message or title is left unset. If the friends array is absent or empty, the
     * dialog is filtered to app users so the player picks the recipients. If it holds one or more
     * friends, they become the recipients directly.
     */
    public void requestGift(final ReadableMap config) {
        if (isTokenValid()) {
            final GameRequestDialog requestDialog = getRequestDialog(GIFT);
            final GameRequestContent.Builder requestContent = new GameRequestContent.Builder();
            final String message = config.getString(MESSAGE);
            final String title = config.getString(TITLE);

            if (message != null) {
                requestContent.setMessage(message);
            }

            if (title != null) {
                requestContent.setTitle(title);
            }

            final ReadableArray friendsData = config.getArray(FRIENDS);

            // A null or empty friends array becomes an empty list, so the size checks below never
            // see null.
            ArrayList frinedList = (friendsData == null || friendsData.size() == 0) ? new ArrayList<>() : friendsData.toArrayList();
            int actualSize = frinedList.size();

            if (actualSize == 1) requestContent.setRecipients(frinedList);
            else if (actualSize > 1) requestContent.setRecipients(frinedList);
            else requestContent.setFilters(GameRequestContent.Filters.APP_USERS);

            requestDialog.show(requestContent.build());
        } else {
            LoginControllerV2.loginForFacebookContents(result -> requestGift(config));
        }
    }

    /**
     * Works like requestGift but needs explicit recipients, because there is no fallback to the
     * app-user filter.
     */
    public void requestGiftTo(final ReadableMap configuration) {
        if (isTokenValid()) {
            final GameRequestDialog requestDialog = getRequestDialog(GIFT);
            final GameRequestContent.Builder requestContent = new GameRequestContent.Builder();
            final String message = configuration.getString(MESSAGE);
            final String title = configuration.getString(TITLE);

            if (message != null) {
                requestContent.setMessage(message);
            }

            if (title != null) {
                requestContent.setTitle(title);
            }

            final ReadableArray friendsData = configuration.getArray(FRIENDS);
            final ArrayList friends = (friendsData == null || friendsData.size() == 0) ? new ArrayList<>() : configuration.getArray(FRIENDS).toArrayList();
            final int actualSize = friends.size();

            // For example, an absent friends entry gives size 0, so the method returns here. The
            // dialog created above is never shown and the callback is never invoked.
            if (actualSize <= 0) {
                return;
            }

            requestContent.setRecipients(friends);

            requestDialog.show(requestContent.build());
        } else {
            LoginControllerV2.loginForFacebookContents(result -> requestGiftTo(configuration));
        }
    }

    /**
     * The APP_NON_USERS filter makes the picker list people who are not yet using the app. The
     * "data" string is attached to the request unchanged, and a success result for an invite
     * carries only its status.
     */
    public void requestInvite(final ReadableMap configuration) {
        if (isTokenValid()) {
            final GameRequestDialog requestDialog = getRequestDialog(INVITE);
            final GameRequestContent.Builder requestContent = new GameRequestContent.Builder();
            final String message = configuration.getString(MESSAGE);
            final String title = configuration.getString(TITLE);

            if (message != null) {
                requestContent.setMessage(message);
            }

            if (title != null) {
                requestContent.setTitle(title);
            }

            requestContent.setData(configuration.getString("data"));
            requestContent.setFilters(GameRequestContent.Filters.APP_NON_USERS);
            requestDialog.show(requestContent.build());
        } else {
            LoginControllerV2.loginForFacebookContents(result -> requestInvite(configuration));
        }
    }

    /**
     * Each call creates a new dialog bound to the current activity and registers its handler with
     * the application's shared callback manager. The type becomes the result's status and decides
     * whether the request id and recipients are added.
     */
    private GameRequestDialog getRequestDialog(final String type) {

        final GameRequestDialog requestDialog = new GameRequestDialog(MainApplication.getActivity());

        requestDialog.registerCallback(MainApplication.getCallbackManager(),
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result gameRequestResult) {
                        Log.d(TAG, "GameRequestDialog onSuccess called type: " + type);
                        if (mCallback == null) {
                            return;
                        }

                        WritableMap data = Arguments.createMap();
                        data.putString(FACEBOOK_RESULT_STATUS, type);

                        // For gifts, the map holds status "gift", the request id and a recipients
                        // array copied entry by entry. For invites, only the status "invite" is
                        // present.
                        if (StringUtils.equals(type, GIFT)) {
                            data.putString(FACEBOOK_RESULT_REQUEST_ID, gameRequestResult.getRequestId());

                            WritableArray recipients = Arguments.createArray();

                            for (int i = 0; i < gameRequestResult.getRequestRecipients().size(); i++) {
                                recipients.pushString(gameRequestResult.getRequestRecipients().get(i));
                            }

                            data.putArray(FACEBOOK_RESULT_RECIPIENTS, recipients);
                        }

                        // The callback is one-shot: it is cleared after delivering the result
                        mCallback.invoke(data);
                        mCallback = null;
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "GameRequestDialog onCancel called");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d(TAG, "GameRequestDialog onError called error: " + e);
                    }
                });

        return requestDialog;
    }

}
