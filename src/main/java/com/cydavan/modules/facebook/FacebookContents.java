/*
 * Opens Facebook game-request dialogs for gifts and invites, and reports completed requests
 * through a one-shot callback. Each public entry point first checks that the current access token
 * exists, carries the user_friends permission and has not expired. If the token fails that check,
 * it gives LoginManager a callback that re-runs the same entry point with the same params, then
 * starts Facebook login. With a usable token it builds GameRequestContent from the params map and
 * shows a dialog from getRequestDialog, whose success listener passes the result to
 * callBackFacebookResult. The result callback is cleared after every delivery, so set it with
 * setFacebookResultCallback before each request.
 */
package com.cydavan.modules.facebook;

import com.cydavan.MainApplication;
import com.cydavan.modules.datamodules.Arguments;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.datamodules.WritableArray;
import com.cydavan.modules.datamodules.WritableMap;
import com.cydavan.modules.login.LoginManager;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

/**
 * Facebook Gift, Invite, etc.
 */
public class FacebookContents {
    private static final String TAG = "FacebookContents";
    private static final String GIFT = "gift";
    private static final String INVITE = "invite";
    private static final String FACEBOOK_RESULT_STATUS = "status";
    private static final String FACEBOOK_RESULT_REQUEST_ID = "requestId";
    private static final String FACEBOOK_RESULT_RECIPIENTS = "recipients";
    /**
     * Lazily created singleton: getInstance builds it on the first call and returns that same
     * object afterwards.
     */
    private static FacebookContents instance;

    /**
     * Receives the result map of the next successful request. Cancelled or failed dialogs leave it
     * registered.
     */
    private Callback resultCallback = null;

    private FacebookContents() { }

    public static FacebookContents getInstance() {
        if (instance == null) {
            instance = new FacebookContents();
        }
        return instance;
    }

    public void setFacebookResultCallback(Callback callback) {
        resultCallback = callback;
    }

    /**
     * All three conditions are required. A token without the user_friends grant counts as
     * inactive, which sends gift, giftTo and invite into the login branch.
     */
    private boolean isActiveToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null) &&
            accessToken.getPermissions().contains("user_friends") &&
            !accessToken.isExpired();
    }

    public void gift(ReadableMap params) {
        if (isActiveToken()) {
            GameRequestDialog requestDialog = getRequestDialog(GIFT);

            GameRequestContent.Builder requestContent = new GameRequestContent.Builder();

            if (params.getString("message") != null) {
                requestContent.setMessage(params.getString("message"));
            }

            if (params.getString("title") != null) {
                requestContent.setTitle(params.getString("title"));
            }

            ArrayList facebookFriends = new ArrayList<>();
            // set multiple recipients / suggestions / filters
            ReadableArray friends = params.getArray("friends");
            // A missing or empty friends array leaves the empty list in place, so the branch below
            // sees size zero.
            if (friends != null && friends.size() != 0) {
                facebookFriends = params.getArray("friends").toArrayList();
            }

            int facebookFriendsSize = facebookFriends.size();
            // The friend count picks the mode. One id such as ["123"] becomes the fixed recipient.
            // Several ids such as ["1","2","3"] become suggestions the user may pick from. Zero
            // ids show the dialog filtered to people who already use the app.
            if (facebookFriendsSize == 1) {
                // set exact user id
                requestContent.setRecipients(facebookFriends);
            } else if (facebookFriendsSize > 1) {
                // set users can include in option
                requestContent.setSuggestions(facebookFriends);
            } else {
                requestContent.setFilters(GameRequestContent.Filters.APP_USERS);
            }
            requestDialog.show(requestContent.build());
        } else {
            // The callback re-enters gift with the same params once login succeeds. If the new
            // token still lacks user_friends, isActiveToken fails again and login is requested
            // again.
            LoginManager.getInstance().setFacebookLoginCallback(new FacebookLogin.CallBack() {
                @Override
                public void success(FacebookLogin instance) {
                    gift(params);
                }
            });
            LoginManager.getInstance().facebookLoginByFBSDK();
        }
    }

    public void giftTo(ReadableMap params) {
        if (isActiveToken()) {
            GameRequestDialog requestDialog = getRequestDialog(GIFT);
            GameRequestContent.Builder requestContent = new GameRequestContent.Builder();

            if (params.getString("message") != null) {
                requestContent.setMessage(params.getString("message"));
            }

            if (params.getString("title") != null) {
                requestContent.setTitle(params.getString("title"));
            }

            ArrayList facebookFriends = new ArrayList<>();
            // set multiple recipients
            ReadableArray friends = params.getArray("friends");
            if (friends != null && friends.size() != 0) {
                facebookFriends = params.getArray("friends").toArrayList();
            }

            // Unlike gift, recipients are mandatory here. An empty or missing friends array
            // returns without showing a dialog and without invoking the result callback.
            if (facebookFriends.size() > 0) {
                // set exact user id
                requestContent.setRecipients(facebookFriends);
            } else {
                return;
            }
            requestDialog.show(requestContent.build());
        } else {
            LoginManager.getInstance().setFacebookLoginCallback(new FacebookLogin.CallBack() {
                @Override
                public void success(FacebookLogin instance) {
                    giftTo(params);
                }
            });
            LoginManager.getInstance().facebookLoginByFBSDK();
        }
    }

    public void invite(ReadableMap params) {
        if (isActiveToken()) {
            GameRequestDialog requestDialog = getRequestDialog(INVITE);

            GameRequestContent.Builder requestContent = new GameRequestContent.Builder();

            if (params.getString("message") != null) {
                requestContent.setMessage(params.getString("message"));
            }

            if (params.getString("title") != null) {
                requestContent.setTitle(params.getString("title"));
            }

            // Unlike message and title, data is set without a null check, so whatever getString
            // returns for a missing key reaches the request.
            requestContent.setData(params.getString("data"));

            // Invites go only to people who do not yet use the app, the reverse of gift's default
            // filter.
            requestContent.setFilters(GameRequestContent.Filters.APP_NON_USERS);

            requestDialog.show(requestContent.build());
        } else {
            LoginManager.getInstance().setFacebookLoginCallback(new FacebookLogin.CallBack() {
                @Override
                public void success(FacebookLogin instance) {
                    invite(params);
                }
            });
            LoginManager.getInstance().facebookLoginByFBSDK();
        }
    }

    /**
     * Builds a new dialog for each request and registers its listener with the application-wide
     * CallbackManager. The listener fires only if activity results are forwarded to that manager.
     * The listener captures type so it can label the result.
     */
    private GameRequestDialog getRequestDialog(String type) {
        GameRequestDialog requestDialog = new GameRequestDialog(MainApplication.getActivity());

        requestDialog.registerCallback(MainApplication.getCallbackManager(),
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        callBackFacebookResult(type, result);
                    }

                    // Cancel and error are ignored, so nothing reaches resultCallback and it stays
                    // registered for a later request.
                    @Override
                    public void onCancel() { }

                    @Override
                    public void onError(FacebookException error) { }
                }
        );
        return requestDialog;
    }

    /**
     * The status entry holds the request type, and gift results also carry requestId and
     * recipients. A gift to two friends yields {status: "gift", requestId: <id>, recipients: ["a",
     * "b"]}. An invite yields status only.
     */
    private void callBackFacebookResult(String type, GameRequestDialog.Result result) {
        if (resultCallback == null) {
            return;
        }

        WritableMap resultMap = Arguments.createMap();
        resultMap.putString(FACEBOOK_RESULT_STATUS, type);

        switch (type) {
            case GIFT:
                resultMap.putString(FACEBOOK_RESULT_REQUEST_ID, result.getRequestId());
                // recipient ids
                WritableArray array = Arguments.createArray();
                for (int i = 0; i < result.getRequestRecipients().size(); i++) {
                    array.pushString(result.getRequestRecipients().get(i));
                }
                resultMap.putArray(FACEBOOK_RESULT_RECIPIENTS, array);
                break;
        }
        resultCallback.invoke(resultMap);
        // Cleared after delivery so a later dialog result cannot reuse this callback.
        resultCallback = null;
    }
}
