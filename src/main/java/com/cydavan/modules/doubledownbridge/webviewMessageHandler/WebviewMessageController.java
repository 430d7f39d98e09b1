/*
 * Carries out requests from the web page on the native side and sends the results back to the page
 * through the WebViewWrapper given at construction. Purchase, reload, permission and help-center
 * work goes through the DoubledownBridge singleton. Handlers that take a Map read fields from the
 * page's message, and each reply goes through postMessage as a POST_ACTION_ name with a map
 * payload. Several handlers cast MainApplication.getActivity() to MainActivity, so they depend on
 * that activity being current. setPurchaseResultCallback and reqFacebookPermissions only register
 * callbacks, and those callbacks post later, when the bridge invokes them.
 */
package com.cydavan.modules.doubledownbridge.webviewMessageHandler;

import static com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewMessages.ACTION_EMAIL_SIGNIN;
import static com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewMessages.ACTION_FACEBOOK_SIGNIN;
import static com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewMessages.ACTION_GOOGLE_SIGNIN;
import static com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewMessages.ACTION_GUEST_SIGNIN;
import static com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewMessages.POST_ACTION_ENCODE_PASSWORD;
import static com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewMessages.POST_ACTION_GET_ROTATION;
import static com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewMessages.POST_ACTION_POST_FB_CUR_PERM;
import static com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewMessages.POST_ACTION_PURCHASE_RESULT;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.customdialog.DialogManager;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.ddwebview.WebViewWrapper;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.login.api.AuthType;
import com.cydavan.modules.utils.PlatformHelper;
import com.cydavan.modules.utils.SecurityUtils;
import com.facebook.AccessToken;

import java.util.HashMap;
import java.util.Map;

public class WebviewMessageController{

    private final String TAG = "WVMsgContr";

    /**
     * Every reply from this controller is posted to this wrapper.
     */
    private WebViewWrapper mWebviewWrapper;

    /**
     * Taken once from DoubledownBridge.getInstance() in the constructor, so all controllers share
     * the same bridge.
     */
    private DoubledownBridge mBridge;

    public WebviewMessageController(WebViewWrapper webview) {
        this.mWebviewWrapper = webview;
        this.mBridge = DoubledownBridge.getInstance();
    }

    /** <------------------------ Functions General ------------------------> */

    public void triggerReloadFromMobileWeb() {
        mBridge.reload();
    }

    public void setPurchaseResultCallback() {
        // Nothing is posted when this method runs; each time the bridge invokes the callback,
        // exactly one purchaseResult message is posted.
        mBridge.setPurchaseResultCallback(results -> {

            // A null list posts nothing, but an empty list still posts an empty map.
            if(results == null) return;

            ReadableMap purchaseResult;
            // One map gathers every entry, so later entries overwrite earlier keys. For example, a
            // success entry followed by a fail entry leaves state "fail" together with the earlier
            // "result".
            Map<String, Object> result = new HashMap<>();

            try {
                for (Object data : results) {
                    if(data == null) continue;
                    // A non-null entry that is not a ReadableMap throws ClassCastException, which
                    // ends the loop; whatever was collected so far is still posted.
                    purchaseResult = (ReadableMap) data;

                    if(purchaseResult.hasKey("state")) {
                        String state = purchaseResult.getString("state");
                        result.put("state", state);

                        // Switching on a null state throws NullPointerException, which is caught
                        // below. An unknown state keeps only the "state" key.
                        switch(state) {
                            case "success":
                                result.put("result",
                                    purchaseResult.getString("responseResult"));
                                break;
                            case "fail":
                                // The reason text is followed directly by "responseCode : " and
                                // then the code.
                                result.put("reason",
                                    purchaseResult.getString("reason")+
                                        "responseCode : " + purchaseResult.getString("code"));
                                break;
                            case "cancel":
                                break;
                        }
                    }

                }
            } catch (Exception e) {
                // Failures are only logged, and the post below still runs with the partial map.
                Log.d(TAG, "Exception ::: " + e.toString());
            }

            mWebviewWrapper.postMessage(POST_ACTION_PURCHASE_RESULT, result);
        });
    }

    /** <------------------------ Functions Facebook ------------------------> */
    public void postFacebookCurrentPermissions() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Map<String, Object> facebookPermissions = new HashMap<>();

        // With no current token, nothing is posted to the page.
        if(accessToken == null) return;

        try {

            facebookPermissions.put("permissions", accessToken.getPermissions());
            facebookPermissions.put("fbAccessToken", accessToken.getToken());

        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }

        // Still posted if an exception left the map only partly filled.
        mWebviewWrapper.postMessage(POST_ACTION_POST_FB_CUR_PERM, facebookPermissions);
    }

    public void reqFacebookPermissions() {
        mBridge.reqFacebookPermissions(permissions -> {
            // The callback ignores the permissions it receives and instead posts whatever the
            // current token reports.
            postFacebookCurrentPermissions();
        });
    }


    /** <------------------------ Functions Password ------------------------> */
    //method call by javascript side

    public void encodePassword(Map<String, Object> data) {
        // Each input key is optional, and a missing key is simply left out of the reply.
        Map<String, Object> encodeData = new HashMap<>();

        if(data.containsKey("queueIndex")) {
            // The cast requires a Double, and intValue truncates it: 2.0 and 2.7 both become 2.
            // The result is echoed back as "index".
            encodeData.put("index", ((Double)data.get("queueIndex")).intValue());
        }

        if(data.containsKey("toEncode1")) {
            // toEncode1 and toEncode2 are hashed independently with the same SecurityUtils call.
            encodeData.put("password1", SecurityUtils.encryptMD5SaltedHash((String) data.get("toEncode1")));
        }

        if(data.containsKey("toEncode2")) {
            encodeData.put("password2", SecurityUtils.encryptMD5SaltedHash((String) data.get("toEncode2")));
        }

        mWebviewWrapper.postMessage(POST_ACTION_ENCODE_PASSWORD, encodeData);
    }

    /** <------------------------ Functions Local Storage ------------------------> */

    public void setNativeLocalStorage(Map<String, Object> data) {
        // Missing keys pass null through. A failed cast or a current activity that is not a
        // MainActivity is caught and only logged.
        try {
            String key = (String) data.get("key");
            String value = (String) data.get("data");
            ((MainActivity)MainApplication.getActivity()).SetLocalStorageItem(key, value);
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
    }

    public void rmNativeLocalStorage(Map<String, Object> data) {
        try {
            String key = (String) data.get("key");
            ((MainActivity)MainApplication.getActivity()).RemoveLocalStorageItem(key);
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
    }

    public void openPopup(Map<String, Object> data) {
        String url = (String) data.get("url");

        // The route is chosen by substring. A help-center URL goes to the bridge with params
        // parsed from the whole message. A store-details URL for the app's package on a Google
        // platform shows the force-update alert instead. Anything else opens an ACTION_VIEW
        // intent.
        if (url.contains("zendesk")) {
            ReadableMap params = ReadableMap.getParsedParams(data);
            DoubledownBridge.getInstance().showHelpCenter(params);
        } else if (url.contains("details?id=com.cydavan") && (PlatformHelper.getPlatform().isGoogle())) {
            DialogManager.getInstance().showForceUpdateAlert();
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MainApplication.getActivity().startActivity(browserIntent);
        }
    }

    /** <------------------------ Functions Orientation ------------------------> */

    public void updateRotation(Map<String, Object> data) {
        MainActivity main = (MainActivity) MainApplication.getActivity();

        String currentRotation = (String) data.get("rotation");
        // The orientation change is queued onto the UI thread, and the wrapper is handed over
        // along with the requested rotation.
        main.runOnUiThread(() -> main.updateOrientation(currentRotation, mWebviewWrapper));
    }

    public void postRotation() {
        Map<String, Object> rotation = new HashMap<String, Object>();
        MainActivity main = (MainActivity) MainApplication.getActivity();
        // Read straight from the activity and posted under getRotation, which is the same name as
        // the incoming request.
        rotation.put("rotation", main.getOrientation());

        mWebviewWrapper.postMessage(POST_ACTION_GET_ROTATION, rotation);
    }

    /**
     * --------------------------------- Utility Function ------------------------------------------
     */

    public AuthType getLoginAuthType(String action) {
        // Any action not listed below leaves NONE. A null action throws NullPointerException from
        // the switch.
        AuthType authType = AuthType.NONE;

        switch (action) {
            case ACTION_GOOGLE_SIGNIN:
                authType = AuthType.GOOGLE;
                break;
            case ACTION_EMAIL_SIGNIN:
                authType = AuthType.EMAIL;
                break;
            case ACTION_FACEBOOK_SIGNIN:
                authType = AuthType.FACEBOOK;
                break;
            case ACTION_GUEST_SIGNIN:
                authType = AuthType.GUEST;
                break;
        }
        return authType;
    }


}
