/*
 * Routes dialog requests and button actions for the app through one lazily created manager.
 * Callers post a DialogData with postDialog, directly or through showDialog and showUpdatePrompt,
 * and a DialogRunnable builds and shows it on the main thread. When a dialog button is clicked,
 * its listener passes the button's action string, params and the dialog's callback to
 * handleAction, then dismisses the dialog if isDismissAction accepts the action. The actions open
 * a store listing, open a URL, relaunch the main activity, call into the web view bridge, run the
 * callback, or open app settings.
 */
package dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydavan.BuildConfigReader;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.utils.SystemUtils;

import app.bridge.DoubledownBridge;
import com.cydavan.modules.datamodules.Callback;
import model.DialogData;
import netutil.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class DialogManager {
    public static DialogManager instance = null;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Lists the actions after which the button listeners dismiss the dialog; market and web leave
     * it open, as does any string not listed.
     */
    public static boolean isDismissAction(String str) {
        return CommonUtils.equalsSafe("close", str) || CommonUtils.equalsSafe("post", str) || CommonUtils.equalsSafe("reload", str) || CommonUtils.equalsSafe("settings", str);
    }

    /**
     * Runs one button action. Unknown actions do nothing, and a null action throws
     * NullPointerException before any action runs.
     */
    public final void handleAction(String action, Object params, Callback callback) {
        // Switch on the action string via its hash code
        char c = 65535;
        // A matching hash is not enough on its own: equals confirms the exact string, so a
        // colliding or unknown string such as "open" leaves c at 65535 and reaches the default
        // branch, which does nothing.
        switch (action.hashCode()) {
            case -1081306052:
                if (action.equals("market")) {
                    c = 0;
                    break;
                }
                break;
            case 117588:
                if (action.equals("web")) {
                    c = 1;
                    break;
                }
                break;
            case -934641255:
                if (action.equals("reload")) {
                    c = 2;
                    break;
                }
                break;
            case 3446944:
                if (action.equals("post")) {
                    c = 3;
                    break;
                }
                break;
            case 94756344:
                if (action.equals("close")) {
                    c = 4;
                    break;
                }
                break;
            case 1434631203:
                if (action.equals("settings")) {
                    c = 5;
                    break;
                }
                break;
        }
        // c runs from 0 to 5 for market, web, reload, post, close and settings, in the order the
        // first switch assigns them.
        switch (c) {
            case 0:
                String storeUrl = null;
                // The store the app came from decides which listing is opened
                int storeType = SystemUtils.getInstallerSource() - 1;
                // Example: installer source 1 gives 0 and the Play listing, 2 and 3 pick the other
                // two store listings, and any other source leaves storeUrl null, so the market
                // action returns without doing anything.
                if (storeType != 0) {
                    if (storeType == 1) {
                        storeUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.example.app";
                    } else if (storeType == 2) {
                        storeUrl = "https://apps.samsung.com/appquery/appDetail.as?appId=com.example.app";
                    }
                } else {
                    storeUrl = "https://play.google.com/store/apps/details?id=com.example.app";
                }
                if (storeUrl != null) {
                    boolean playStoreEnabled = false;
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(storeUrl));
                    Activity activity = MainApplication.getActivity();
                    // A null result means no installed app can open the listing; the code then
                    // skips to the failure dialog below instead of starting the intent.
                    if (intent.resolveActivity(activity.getApplicationContext().getPackageManager()) != null) {
                        // The Play Store package is only checked when the Play listing was chosen
                        // and the installer source is 1.
                        if (CommonUtils.equalsSafe("https://play.google.com/store/apps/details?id=com.example.app", storeUrl) && SystemUtils.getInstallerSource() == 1) {
                            try {
                                // A missing package throws and leaves the flag false.
                                playStoreEnabled = MainApplication.getActivity().getPackageManager().getApplicationInfo("com.android.vending", PackageManager.GET_META_DATA).enabled;
                            } catch (Exception e) {
                            }
                        }
                        // Open the listing in the Play Store app when it is enabled
                        if (playStoreEnabled) {
                            intent.setPackage("com.android.vending");
                        }
                        MainApplication.getActivity().startActivity(intent);
                        // After the store is opened the process is ended, so the return below is
                        // never reached and the app closes.
                        System.exit(0);
                        return;
                    }
                    // The failure dialog has no title, takes its message from a string resource
                    // and offers one close button; it is posted with no callback.
                    String failMessage = MainApplication.getActivity().getString(R.string.new_version_fail_message);
                    DialogData dialogData = new DialogData();
                    dialogData.title = null;
                    dialogData.message = failMessage;
                    dialogData.buttons = new ArrayList<>();
                    dialogData.addAction("close");
                    postDialog(dialogData, null);
                    return;
                }
                return;
            case 1:
                // The web action needs params to be a Map whose "url" entry is a String; any other
                // shape returns without opening anything.
                if (params instanceof Map) {
                    Object url = ((Map) params).get("url");
                    if (url instanceof String) {
                        Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(url.toString()));
                        MainApplication.getActivity().startActivity(webIntent);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                DoubledownBridge.getInstance();
                ((MainActivity) MainApplication.getActivity()).launch();
                return;
            case 3:
                // params' string form must be JSON with an "action" key; for example
                // {"action":"refresh"} calls callWebView with an empty map and "refresh". A parse
                // error or missing key is caught and logged with params and the error message. The
                // callback runs in either case.
                if (params != null && !CommonUtils.isBlank(params.toString())) {
                    try {
                        String webAction = new JSONObject(params.toString()).getString("action");
                        DoubledownBridge.getInstance().callWebView(new HashMap(), webAction);
                    } catch (Exception e) {
                        AppLogger.getInstance().log(params.toString() + "," + e.getMessage(), "DialogManager.clicked");
                    }
                }
                if (callback != null) {
                    // Keep the callback off the main thread
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        new Thread(new CallbackRunnable(callback)).start();
                        return;
                    } else {
                        // Off the main thread, the callback runs directly on the calling thread.
                        callback.invoke();
                        return;
                    }
                } else {
                    return;
                }
            case 4:
                // close only runs the callback; the dialog itself is dismissed by the button
                // listener, because isDismissAction accepts "close".
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 5:
                // Opens this app's detail page in system settings; if starting it throws, the
                // general settings screen is opened instead, and the callback runs after either
                // one.
                Intent settingsIntent = new Intent();
                settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                settingsIntent.setData(Uri.fromParts("package", BuildConfigReader.applicationId, null));
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Activity activity = MainApplication.getActivity();
                try {
                    activity.startActivity(settingsIntent);
                } catch (Exception e) {
                    activity.startActivity(new Intent("android.settings.SETTINGS"));
                }
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void showDialog(Map<String, Object> map) {
        try {
            // Any exception from building DialogData from the map or from posting it is caught and
            // dropped, so a malformed map shows no dialog and reports nothing.
            postDialog(new DialogData(map), null);
        } catch (Exception e) {
            e.toString();
        }
    }

    public final void postDialog(DialogData dialogData, Callback callback) {
        // Posting to the main looper lets callers use this from any thread; the dialog is built
        // later, after this method has returned.
        new Handler(Looper.getMainLooper()).post(new DialogRunnable(this, dialogData, callback));
    }

    public final void showUpdatePrompt() {
        String string = MainApplication.getActivity().getString(R.string.new_version);
        String string2 = MainApplication.getActivity().getString(R.string.new_version_message);
        // The update prompt has one market button, so pressing it opens the store listing and, if
        // the listing resolves, exits the process.
        DialogData dialogData = new DialogData(string, string2);
        dialogData.addAction("market");
        postDialog(dialogData, null);
    }
}
