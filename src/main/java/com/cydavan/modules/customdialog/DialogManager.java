/*
 * Shows alert and custom dialogs described by map data, and runs the action tied to the button the
 * user taps. Map input is turned into CustomDialogData, then showAlert or showCustom posts the
 * dialog building onto the main looper. Each button click goes through clicked, which dispatches
 * on the action string, and validateActionValue then decides whether the dialog goes away. Callers
 * reach it through the lazily created singleton, and every dialog and intent uses the activity
 * returned by MainApplication.getActivity. The ready-made dialogs near the end (forced update,
 * update failure, web view error, purchase error) build their own data and reuse the same path.
 */
package com.cydavan.modules.customdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cydavan.BuildConfigHelper;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.datamodules.Callback;
import app.bridge.DoubledownBridge;
import com.cydavan.modules.utils.PlatformHelper;
import netutil.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DialogManager {

    private final static String TAG = "DialogManager";
    private final static String ACTION_CLOSE = "close";
    private final static String ACTION_POST = "post";
    private final static String ACTION_RELOAD = "reload";
    private final static String ACTION_SETTINGS = "settings";

    /**
     * Lists the actions that close the dialog after their click handling: close, post, reload and
     * settings. Any other action, such as market or web, leaves the dialog on screen.
     */
    boolean validateActionValue(String actionValue) {
        return CommonUtils.equalsSafe(ACTION_CLOSE, actionValue)
                || CommonUtils.equalsSafe(ACTION_POST, actionValue)
                || CommonUtils.equalsSafe(ACTION_RELOAD, actionValue)
                || CommonUtils.equalsSafe(ACTION_SETTINGS, actionValue);
    }

    /**
     * Single shared instance, created on the first getInstance call and kept from then on.
     */
    private static DialogManager instance;

    private DialogManager(){
    }

    public static DialogManager getInstance(){
        if(instance==null){
            instance = new DialogManager();
        }
        return instance;
    }

    /*
        Standard variables DDCustomDialog:

        - Type: 'alert' or 'custom'
        - Data: must be the same as title and message in javascript (name, action)

        Example Data (for OK, Cancel):
        {
            "title": "My Title",
            "message": "This is my message",
            "buttons": [
                {
                    "name": "Cancel",
                    "action": "none"
                },
                {
                    "name": "OK",
                    "action": "none"
                }
            ]
        }
    */
    public void showDialog(Map<String, Object> data, Callback callback) {


        String type = data.get("type").toString();
        Map<String, Object> dialogData = (Map<String, Object>) data.get("data");

        // Type alert uses the system AlertDialog and custom uses DDCustomDialog. Any other type
        // invokes the callback at once without showing anything.
        if (CommonUtils.equalsSafe(type, "alert")) {
            showAlert(dialogData, callback);
        } else if (CommonUtils.equalsSafe(type, "custom")) {
            showCustom(dialogData, callback);
        } else {
            callback.invoke();
        }
    }

    public void showCustom(Map<String, Object> data){
        showCustom(data, null);
    }


    /**
     * Any exception while converting the map is caught and dropped, so malformed data shows no
     * dialog and the callback is never reached.
     */
    public void showCustom(Map<String, Object> data, Callback callback){
        try{
            CustomDialogData customDialogData = new CustomDialogData(data);
            showCustom(customDialogData, callback);
        }catch (Exception e){
        }
    }

    public void showCustom(CustomDialogData customDialogData){
        try{
            showCustom(customDialogData, null);
        }catch (Exception e){
        }
    }

    public void showCustom(CustomDialogData customDialogData, final Callback callback){

        // All view work is posted to the main looper, so this may be called from any thread. The
        // method returns before the dialog exists.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = () -> {

            String title = customDialogData.getTitle();
            String message = customDialogData.getMessage();

            // A blank title or message stops here, before any dialog is created.
            if(CommonUtils.isBlank(title) || CommonUtils.isBlank(message)){
                return;
            }

            DDCustomDialog dialog = new DDCustomDialog(MainApplication.getActivity());

            dialog.setTitle(title);
            dialog.setMessage(message);

            ArrayList<Map<String, Object>> buttons = customDialogData.getButtons();

            // A null button list also stops before show(). An empty list still shows a dialog with
            // no buttons, because the loop simply does nothing.
            if(buttons==null){
                return;
            }

            for(int i=0;i<buttons.size();++i) {
                Map<String, Object> dataMap = buttons.get(i);

                Object name = dataMap.get("name");
                Object action = dataMap.get("action");
                Object params = dataMap.get("params");

                // Entries missing a name or an action are skipped, and the remaining buttons keep
                // their order.
                if(name==null || action==null){
                    continue;
                }

                // The click lambda reads values[0] as the action and values[1] as its params.
                // clicked runs first, and only the four actions accepted by validateActionValue
                // then hide the dialog. Example: action web opens its url, and the dialog stays
                // open.
                dialog.addButton(name.toString(), action.toString(), params, (Object... values) -> {
                    Object actionValue = values[0];

                    if(actionValue instanceof String){
                        String actionValueString = actionValue.toString();
                        clicked(actionValueString, values[1], callback);
                        if(validateActionValue(actionValueString)){
                            dialog.hide();
                        }
                    }
                });
            }

            dialog.show();

        };

        mainHandler.post(myRunnable);
    }



    /**
     * As in showCustom, a conversion exception is swallowed without a log, unlike the
     * single-argument overload below, which logs it.
     */
    public void showAlert(Map<String, Object> data, Callback callback){

        try{
            CustomDialogData customDialogData = new CustomDialogData(data);
            showAlert(customDialogData, callback);
        }catch (Exception e){
        }
    }

    public void showAlert(Map<String, Object> data){

        try{
            CustomDialogData customDialogData = new CustomDialogData(data);
            showAlert(customDialogData, null);
        }catch (Exception e){
            Log.d(TAG, "Exception! showAlert : " + e.toString());
        }
    }

    /**
     * createAlert builds the buttons with null listeners. The real handlers are attached
     * afterwards, directly on the Button views.
     */
    public void showAlert(CustomDialogData data, final Callback callback){

        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                final AlertDialog dialog = createAlert(data);
                // show() must come before getButton, which returns null until the dialog has been
                // shown and its views created.
                dialog.show();
                ArrayList<Map<String, Object>> buttons = data.getButtons();

                // getButton returns null for any slot createAlert left empty (a null entry, or one
                // missing its name or action), and the null checks below skip those slots.
                if(buttons==null || buttons.size()<1){
                    return;
                }

                // createAlert placed the first list entry in the neutral slot, so it is fetched
                // from there. Setting a View listener replaces the dialog's own click handling, so
                // the button no longer dismisses by itself, and dismissal depends on
                // validateActionValue.
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if(positiveButton!=null) {
                    final Map<String, Object> positiveMap = buttons.get(0);

                    if(positiveMap!=null){
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Object action = positiveMap.get("action");
                                Object params = positiveMap.get("params");

                                // Without an action the tap is ignored and the dialog stays open.
                                if (action == null) {
                                    return;
                                }
                                clicked(action.toString(), params, callback);

                                if (validateActionValue(action.toString())) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }

                }


                if(buttons.size()<2){
                    return;
                }

                // The second list entry lives in the negative slot.
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if(negativeButton!=null) {
                    final Map<String, Object> negativeMap = buttons.get(1);

                    if(negativeMap!=null){
                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Object action = negativeMap.get("action");
                                Object params = negativeMap.get("params");

                                if (action == null) {
                                    return;
                                }
                                clicked(action.toString(), params, callback);

                                if (validateActionValue(action.toString())) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }

                if(buttons.size()<3){
                    return;
                }

                // The third list entry lives in the positive slot. Entries past the third are
                // never wired.
                Button neutralButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if(neutralButton!=null){
                    final Map<String, Object> neutralMap = buttons.get(2);

                    if(neutralMap==null){
                        return;
                    }
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Object action = neutralMap.get("action");
                            Object params = neutralMap.get("params");

                            if(action == null){
                                return;
                            }
                            clicked(action.toString(), params, callback);
                            if(validateActionValue(action.toString())){
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Builds a non-cancelable alert, so back presses and outside taps do not close it. Title and
     * message are set only when non-null. Up to three entries map, in order, to the neutral,
     * negative and positive buttons. Each button needs both a name and an action, and the null
     * listener leaves click handling to showAlert.
     */
    AlertDialog createAlert(CustomDialogData data){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.getActivity());

        builder.setIcon(R.drawable.icon_sorry).setCancelable(false);

        String title = data.getTitle();
        String message = data.getMessage();



        if(title!=null){
            builder.setTitle(title);
        }
        if(message!=null){
            builder.setMessage(message);
        }

        ArrayList<Map<String, Object>> buttons = data.getButtons();

        if(buttons==null || buttons.size()<1){
            return builder.create();
        }

        Map<String, Object> positiveData = buttons.get(0);
        if(positiveData!=null){
            Object name = positiveData.get("name");
            Object action = positiveData.get("action");

            if(name!=null && action!=null){
                final DialogInterface.OnClickListener onClickListener = null;
                builder.setNeutralButton(name.toString(), onClickListener);
            }
        }

        if(buttons.size()<2){
            return builder.create();
        }

        Map<String, Object> negativeData = buttons.get(1);
        if(negativeData!=null){
            Object name = negativeData.get("name");
            Object action = negativeData.get("action");

            if(name!=null && action!=null){
                final DialogInterface.OnClickListener onClickListener = null;
                builder.setNegativeButton(name.toString(), onClickListener);
            }
        }

        if(buttons.size()<3){
            return builder.create();
        }

        Map<String, Object> neutralData = buttons.get(2);
        if(neutralData!=null){
            Object name = neutralData.get("name");
            Object action = neutralData.get("action");

            if(name!=null && action!=null){
                final DialogInterface.OnClickListener onClickListener = null;
                builder.setPositiveButton(name.toString(), onClickListener);
            }
        }
        return builder.create();
    }

    /**
     * Opens this app's details page in the system settings, using the app id as the package URI.
     * If starting it throws, for example when no activity handles the intent, the general settings
     * screen opens instead.
     */
    private void openAppSettings(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", BuildConfigHelper.getAppID(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = MainApplication.getActivity();
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent defaultSetting = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(defaultSetting);
        }
    }

    /**
     * Runs the side effect of a button action. close, settings and post invoke the callback when
     * it is non-null; reload, market and web never do. Unknown actions match no case and do
     * nothing. The action must be non-null, since switching on a null String throws.
     */
    void clicked(String action, Object params, Callback callback){

        switch (action){

            case ACTION_CLOSE:
                if(callback!=null){
                    callback.invoke();
                }

                break;

            case ACTION_SETTINGS:
                openAppSettings();
                if(callback!=null){
                    callback.invoke();
                }
                break;

            // Requires the current activity to be a MainActivity, because it is cast before launch
            // is called.
            case ACTION_RELOAD:
                ((MainActivity) MainApplication.getActivity()).launch();
                break;

            case "market":
                String urlString = getDownloadUrl();

                // Platforms without a store URL get null, and the tap does nothing.
                if(urlString==null){
                    return;
                }

                Intent getAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                // resolveActivity checks that some installed app can handle the URL. If none can,
                // the update failure alert is shown instead of launching.
                boolean safe = getAppIntent.resolveActivity(MainApplication.getActivity().getApplicationContext().getPackageManager()) != null;

                if(!safe){
                    showUpdateFailAlert();

                    break;
                }

                // The intent is pinned to the Play Store package only when isGooglePlayEnabled
                // confirms the exact URL, the platform and an enabled store app. Otherwise the
                // system picks the handler.
                if(isGooglePlayEnabled(urlString)){
                    getAppIntent.setPackage("com.android.vending");
                }
                MainApplication.getActivity().startActivity(getAppIntent);
                // The process is terminated right after the store activity starts, so nothing
                // after this line runs and the callback is never invoked.
                System.exit(0);

                break;

            case "web":
                // Only a params map whose url is a String opens a browser intent; anything else is
                // ignored.
                if(params instanceof Map){
                    Map data = (Map)params;
                    Object url = data.get("url");

                    if(url instanceof String){
                        String webUrlString = url.toString();

                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrlString));
                        MainApplication.getActivity().startActivity(webIntent);
                    }
                }

                break;

            case ACTION_POST:
                // params is expected to be JSON text with an action key, and that value is
                // forwarded through callWebView with an empty map. Example: params
                // {"action":"refresh"} forwards refresh. A parse failure or missing key is
                // reported through LogWrapper with the raw params, and the callback still runs.
                if(params!=null && !CommonUtils.isBlank(params.toString())){
                    try{
                        String paramsString = params.toString();
                        JSONObject jsonObject = new JSONObject(paramsString);
                        String action2 = jsonObject.getString("action");
                        Log.d("DialogManager", action2);
                        DoubledownBridge.getInstance().callWebView(new HashMap<>(), action2);
                    }catch (Exception e){
                        LogWrapper.getInstance().sendAWSKinesisFireHoseForError(params.toString() + "," + e.getMessage(), "DialogManager.clicked");
                    }
                }
                if(callback!=null){

                    // On the main thread the callback is handed to a new thread, so from this
                    // branch it never runs on the UI thread. From any other thread it runs inline.
                    if(Looper.myLooper() == Looper.getMainLooper()){
                        new Thread(new Runnable() {
                            public void run() {
                                callback.invoke();
                            }
                        }).start();
                    }else{
                        callback.invoke();
                    }
                }
                break;
        }
    }

    /**
     * True only when the URL equals the Google store URL from getDownloadUrl, the platform reports
     * Google, and the store package is installed and enabled. getApplicationInfo throws when the
     * package is absent, which the catch turns into false.
     */
    private boolean isGooglePlayEnabled(String urlString) {
        if(!CommonUtils.equalsSafe("https://play.google.com/store/apps/details?id=com.cydavan", urlString)){
            return false;
        }

        if(!PlatformHelper.getPlatform().isGoogle()){
            return false;
        }

        boolean isEnabled = false;
        try {
            ApplicationInfo applicationInfo = MainApplication.getActivity().getPackageManager().getApplicationInfo("com.android.vending", PackageManager.GET_META_DATA);
            isEnabled = applicationInfo.enabled;
        } catch (Exception e) {
            isEnabled = false;
        }

        return isEnabled;
    }

    /**
     * The single OK button carries the market action, which sends the user to the store. Because
     * market is not a closing action, the alert itself stays up.
     */
    public void showForceUpdateAlert(){
        CustomDialogData data = new CustomDialogData(toString(R.string.new_version), toString(R.string.new_version_message));
        data.addButton("OK", "market");
        showAlert(data, null);
    }

    /**
     * Maps the platform to its store page URL. Any platform not listed yields null, which clicked
     * treats as nothing to do.
     */
    private String getDownloadUrl() {

        String urlString = "";
        switch (PlatformHelper.getPlatform()) {
            case SAMSUNG:
                urlString = "https://apps.samsung.com/appquery/appDetail.as?appId=com.cydavan";
                break;
            case GOOGLE:
                urlString = "https://play.google.com/store/apps/details?id=com.cydavan";
                break;
            case AMAZON:
                urlString = "http://www.amazon.com/gp/mas/dl/android?p=com.cydavan";
                break;
            default:
                urlString = null;
                break;
        }

        return urlString;
    }

    /**
     * Built from the single failure string. Its close button dismisses the alert and, with a null
     * callback, does nothing else.
     */
    public void showUpdateFailAlert() {
        CustomDialogData data = new CustomDialogData(toString(R.string.new_version_fail_message));
        data.addButton("OK", ACTION_CLOSE);
        showAlert(data, null);
    }

    /**
     * The first button closes. The second carries a params map with the FAQ url, and because web
     * is not a closing action, the alert stays open after the browser is launched.
     */
    public void showWebviewErrorAlert() {
        CustomDialogData data = new CustomDialogData(toString(R.string.webviewErrorTitle), toString(R.string.webviewErrorMessage));
        HashMap<String, Object> url = new HashMap<>();
        url.put("url", toString(R.string.webviewErrorURL));
        data.addButton(toString(R.string.webviewErrorOk), "close");
        data.addButton(toString(R.string.webviewErrorGoToFAQ), "web", url);
        showAlert(data, null);
    }

    /**
     * Uses the custom dialog path rather than the system alert. Its title and message are fixed
     * English text, not string resources.
     */
    public void showPurchaseError() {
        CustomDialogData data = new CustomDialogData("Purchase Error", "It looks like you are logged out of your Google Account. To make purchases, please log in to your Device Settings.");
        data.addButton("OK", "close");
        showCustom(data);
    }

    /**
     * Unlike showAlert, this shows the dialog directly without posting to the main looper, so it
     * must be called on the UI thread. Both buttons use the builder's default handling, which
     * dismisses the dialog, and the dismiss listener then finishes the activity. OK only closes;
     * FAQ opens the URL first and then closes.
     */
    public void showWebviewErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.getActivity());
        builder.setMessage(R.string.webviewErrorMessage)
                .setTitle(R.string.webviewErrorTitle)
                .setIcon(R.drawable.icon_sorry)
                .setCancelable(false)
                        .setOnDismissListener(dialog -> {
                            closeApp();
                        })
                        .setPositiveButton(R.string.webviewErrorOk, (dialog, which) -> {
                        })
                        .setNegativeButton(R.string.webviewErrorGoToFAQ, (dialog, which) -> {
                            openUrl(MainApplication.getActivity().getString(R.string.webviewErrorURL));
                        });
        AlertDialog dialog = builder.create();
        setPopupGravityCenter(dialog);

        dialog.show();
    }

    /**
     * Centers the window and clears only the dim-behind bit, keeping all other flags. Example:
     * flags with FLAG_DIM_BEHIND set become the same flags with that one bit zeroed.
     */
    private void setPopupGravityCenter(Dialog popup) {
        int flag = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        Window window = popup.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.flags &= ~flag;
        window.setAttributes(params);
    }

    private void openUrl(String urlString){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        MainApplication.getActivity().startActivity(intent);
    }

    private void closeApp() {
        MainApplication.getActivity().finish();
    }

    /**
     * Resolves a string resource through the current activity, so an activity must be present.
     */
    private String toString(int resID){
        return MainApplication.getActivity().getString(resID);
    }
}
