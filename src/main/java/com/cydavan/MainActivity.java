/*
 * Hosts the game client: onCreate starts a background lookup of the advertising ID, measures the
 * screen into RenderTypeHelper, registers a connectivity receiver, sets fullscreen flags and
 * requests push tokens, then fills device constants on the UI thread and calls launch. launch
 * waits for MobileConfig, then doLaunch on the UI thread builds either an Ejecta GL surface driven
 * by the native library or a system WebView, wires it into the DoubledownBridge singleton with a
 * message handler and keyboard manager, checks the app version and an optional startup dialog, and
 * starts the game. Lifecycle callbacks pause and resume audio, native sounds and the GL view and
 * send "sleep" and "wake" events to the page. The activity also offers local storage over its
 * private preferences, orientation switching, cache size queries and key handling for the in-game
 * text input.
 */
package com.cydavan;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.amazon.device.messaging.ADM;
import com.appsflyer.AppsFlyerLib;
import com.cydavan.ejecta.EjectaRenderer;
import com.cydavan.ejecta.GLView;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.ClientLogger;
import com.cydavan.modules.DeepLinkHandler;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.Invite.NativeShareManager;
import com.cydavan.modules.Platform;
import com.cydavan.modules.RemoteStorage;
import com.cydavan.modules.Softkey;
import com.cydavan.modules.UpdateChecker;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.doubledownbridge.webviewMessageHandler.WakeCallback;
import com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewBridge;
import com.cydavan.modules.doubledownbridge.webviewMessageHandler.WebviewMessageHandler;
import com.cydavan.modules.google.GoogleLogin;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.utils.EjectaCookieJar;
import com.cydavan.modules.utils.FileUtils;
import com.cydavan.modules.utils.HttpClient;
import com.cydavan.modules.utils.LoadLibraryHelper;
import com.cydavan.modules.utils.MiscUtils;
import com.cydavan.modules.utils.NativeCookieJar;
import com.cydavan.modules.utils.RenderSize;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.SystemUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import audio.AudioManager;
import app.bridge.DoubledownBridge;
import app.analytics.ClipboardBridge;
import console.ConsoleLogStore;
import app.devpanel.LazyPanelOpenListener;
import app.devpanel.ResponsivePanelLayout;
import dialog.DialogManager;
import dialog.CustomDialogRunnable;
import dialog.DismissListener;
import dialog.NoOpClickListener;
import dialog.OpenUrlClickListener;
import model.DialogData;
import keyboard.KeyboardEditText;
import keyboard.KeyboardManager;
import netutil.CommonUtils;
import netutil.TlsUtils;
import com.cydavan.modules.network.NetworkChangeReceiver;
import com.cydavan.modules.network.NetworkState;
import app.status.ThemeLoader;
import app.status.ViewOverlay;
import device.DeviceInfo;
import udid.UdidGenerator;
import app.webview.EjectaWebViewWrapper;
import app.webview.SystemWebViewWrapper;
import app.webview.UrlHolderView;
import app.webview.WebViewErrorClient;
import app.webview.WebViewWrapper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class MainActivity extends Activity
{
    private final String TAG = "MainActivity";

    /** 빈 문자열 상수 */
    private final String EMPTY_STRING = "";
    /**
     * Orientation names produced by getOrientation() and matched by updateOrientation's switch;
     * the string passed in must equal one of these exactly, or the default landscape branch is
     * taken.
     */
    private final String PORTRAIT = "portrait";
    private final String PORTRAIT_UP_SIDE_DOWN = "portraitUpsideDown";
    private final String LANDSCAPE_LEFT = "landscapeLeft";
    private final String LANDSCAPE_RIGHT = "landscapeRight";

    /**
     * Request code checked in onRequestPermissionsResult to pick out the push notification
     * permission result.
     */
    public static final int REQ_CODE_PUSH_PERMISSION = 8080;
    /** DeepLink 호스트: OneLink */
    public static final String HOST_ONELINK = "game.onelink.example";

    /**
     * Suffix appended to the cache directory to form the ejecta2 path, used by the JIT flag and by
     * the cache size queries.
     */
    private final String PATH_EJECTA2 = "/ejecta2";

    /** 최소 텍스처 크기 (픽셀) */
    private final int MIN_TEXTURE_SIZE = 1024;

    /** 디스플레이 컷아웃 (노치 등) */
    private int displayCutoutSize = 0;

    /**
     * Shared by dispatchKeyEvent and BackButtonHelper: the first back press sets it, a timer
     * clears it after 2000 ms, and a second press while it is still set ends the process.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Makes the native JavaScript setup in onCanvasCreated run once, even though the canvas can be
     * created again for the same GL view.
     */
    private boolean mInitializedJavascriptEnv = false;
    /**
     * Filled by the Firebase callback in genDeviceToken; stays empty until that task finishes or
     * if it fails, so callers of getDeviceToken can see an empty value.
     */
    private String deviceToken = EMPTY_STRING;
    /**
     * Set on a background thread by doGenDeviceToken_Amazon_ADM after a fixed wait; empty on
     * failure.
     */
    private String amazonDeviceToken = EMPTY_STRING;
    /**
     * Set by the AppSet success listener; empty until it fires.
     */
    private String appSetId = EMPTY_STRING;
    /**
     * Starts at one and is counted down once, after the native layer has its activity, cache path
     * and config in onCanvasCreated; code that needs the native side ready can await it through
     * the getter.
     */
    private CountDownLatch nativeInitializedSignal = new CountDownLatch(1);
    public CountDownLatch getNativeInitializedSignal() { return nativeInitializedSignal; }
    /**
     * Debug panel overlay; created at most once by showEnv, which uses null as the sign that it
     * does not exist yet.
     */
    private ResponsivePanelLayout testViewController;
    private GLView mGLView;
    /**
     * The activity's private preferences; every local storage method below reads or writes it, so
     * it is assigned first in onCreate before anything can call them.
     */
    private SharedPreferences mLocalStore;

    /** Firebase Analytics 인스턴스 */
    private FirebaseAnalytics mFirebaseAnalytics;
    public FirebaseAnalytics getFirebaseAnalytics() { return this.mFirebaseAnalytics; }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Created during construction, so it is bound to the main thread's looper; BackButtonHelper
     * posts the double-back reset here and onDestroy clears its pending messages.
     */
    private final Handler backBtnHandler = new Handler();
    /**
     * Holds the back callback as Object and is cast back inside BackButtonHelper; it stays null
     * below API 36, where no callback is registered.
     */
    private Object backBtnCallback = null;

    /**
     * Accelerometer fields used only in debug builds to toggle the native profiler by shaking the
     * device.
     */
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Acceleration above gravity, in m/s², that counts as a shake.
     */
    private float shakeThreshold = 12f;
    /**
     * Time of the last profiler toggle, so a single shake fires at most once per second.
     */
    private long lastShakeTime = 0;

    /**
     * Native methods resolve against the library loaded by LoadLibraryHelper; calling one before
     * it is loaded throws UnsatisfiedLinkError.
     */
    private native void triggerProfilerToggle();


    public native void nativeLoadUrl(String url);
    public native void nativeReload();
    public native void nativePauseAllSounds();
    public native void nativeResumeAllSounds();
    public native void nativeEvaluateJavaScript(String javaScript);
    public native void nativeSetActivity(Activity javaActivity);
    public native void nativeSetCACertPath(String certPath);
    public native void nativeSetNetworkProxy(String proxyUrl);
    public native String testGetWebsocketChat();
    public static native void setCacheDirectory(String cacheDirectory);
    private native void setImGuiSurface(Surface surface);
    public native void initSignalHandler();
    public native void deinitSignalHandler();
    public native boolean isBaseJITEnabled();
    public native boolean isAdvancedJITEnabled();
    public static native void nativeSetMobileConfig(HashMap<String, String> map);


    /**
     * The order matters: the application gets this activity first because nearly every helper
     * below looks it up through MainApplication.getActivity(); finished() at the end builds the
     * device constants and triggers launch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so anything started during creation can already reach
        // the context and activity.
        MainApplication.setContextInActivity(getApplicationContext());
        MainApplication.setActivityInActivity(this);
        mLocalStore = this.getPreferences(Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        // On API 36 and above back presses come through an OnBackInvokedCallback, not through
        // KEYCODE_BACK in dispatchKeyEvent.
        if (Build.VERSION.SDK_INT >= 36) {
            backBtnCallback = BackButtonHelper.createCallback(this);
            BackButtonHelper.register(this, backBtnCallback);
        }
        // Starts the advertising ID lookup on its own thread because the Google ID call blocks and
        // must not run on the main thread.
        this.startCasinoAfterGenAid();

        /* Firebase Analytics 초기화 */
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch(Exception e) {
            AppLogger
                    .getInstance()
                    .sendError("Exception!! FirebaseAnalytics.getInstance", "MainActivity.onCreate");
        }
        // onCreate runs on the UI thread, so runOnUiThread inside calcWindowSize runs the
        // measurement at once, before the lines after it.
        this.calcWindowSize();
        registerReceiver();
        this.updateConfigurationByContext(this);
        // Handles a deep link from the starting intent; the result is not used here because
        // finished() calls launch anyway.
        this.isSetProcessIntent(this.getIntent());

        this.applyWindowOptions();
        this.genDeviceToken();
        this.finished();

        if (BuildConfigReader.debugEnabled) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            SensorEventListener listener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (RenderTypeHelper.isEjecta2()) {
                        float ax = event.values[0];
                        float ay = event.values[1];
                        float az = event.values[2];
                        // Subtracts gravity from the vector length, so a device at rest gives
                        // about zero; a shake whose vector length is 22 m/s² gives about 12.2 and
                        // passes the threshold of 12.
                        double accel = Math.sqrt(ax * ax + ay * ay + az * az) - SensorManager.GRAVITY_EARTH;
                        if (accel > shakeThreshold) {
                            long now = System.currentTimeMillis();
                            // Debounces repeated samples from one shake: toggles are at least 1000
                            // ms apart.
                            if (now - lastShakeTime > 1000) {
                                lastShakeTime = now;
                                triggerProfilerToggle();
                            }
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Returns true only when the intent carries a URI whose host is not the OneLink host and
     * DeepLinkHandler, after processing it, reports a DDC-style link; OneLink URIs and intents
     * without data return false without touching the handler.
     */
    private boolean isSetProcessIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        String host = uri.getHost();
        if (CommonUtils.containsText(host, HOST_ONELINK)) {
            return false;
        } else {
            DeepLinkHandler.getInstance().processIntent(uri);
        }
        // For such links the push data goes to AppsFlyer and the overlay held by the
        // "OverlayManager" entry is reset before the caller relaunches.
        if (DeepLinkHandler.getInstance().startsWithDDC()) {
            AppsFlyerLib.getInstance().sendPushNotificationData(this);
            // Assumes the bridge's manager map holds a ThemeLoader under "OverlayManager"; a
            // missing entry would throw here.
            ViewOverlay overlay =
                    ((ThemeLoader) DoubledownBridge.getInstance().managers.get("OverlayManager")).state.view;
            if (overlay != null) {
                overlay.reset();
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces the stored intent so later getIntent() calls see this one, then relaunches only
     * when isSetProcessIntent accepted a deep link.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        this.setIntent(intent);
        try {
            AppLogger.getInstance().addHistoryLog("onNewIntent");
        } catch (Exception e) { }

        /*
         * Custom URI scheme 처리 (딥링크)
         */
        if (isSetProcessIntent(intent) == true) {
            launch();
        }
    }

    /**
     * Every result goes to the application callback manager first; then Google sign-in results go
     * to the bridge, and share results go to the page as "completeNativeShare" with result "true"
     * only when RESULT_OK came back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        MainApplication.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Kept only for the error message; stays empty when no result intent was returned.
        String dataString = "";
        if(data != null) {
            dataString = data.getDataString();
        }
        if (requestCode == GoogleLogin.REQ_CODE_GOOGLE_SIGN_IN) {
            try {
                DoubledownBridge.getInstance().handleSignInResult(requestCode, data);
            } catch (Exception e) {
                AppLogger
                        .getInstance()
                        .sendError("Exception : " + e.toString() + ", requestCode : " + requestCode + ", resultCode : " + resultCode + ", data : " + dataString, "MainActivity.onActivityResult");
            }
        }
        if (requestCode == NativeShareManager.REQUEST_CODE_SHARE) {
            boolean success = (resultCode == RESULT_OK);
            HashMap<String, String> params = new HashMap<>();
            params.put("result", String.valueOf(success));
            DoubledownBridge.getInstance().callWebView(params, "completeNativeShare");
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CODE_PUSH_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String permission = permissions[0];
            }
        }
    }

    /**
     * Called at the start of doLaunch so a config-driven resolution can replace the size measured
     * in onCreate before the view is built from it.
     */
    private void initOptions() {
        this.setDeviceResolution();
        this.setFbOrientation();
    }

    /**
     * Returns the physical display metrics with width always the longer side; a 1080x2400 portrait
     * reading becomes 2400x1080.
     */
    private DisplayMetrics getDisplayMatrix() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealMetrics(metrics);

        // 가로 모드일 때 width, height 바뀜 현상 해결
        if (metrics.heightPixels > metrics.widthPixels) {
            int heightPixels = metrics.heightPixels;
            metrics.heightPixels = metrics.widthPixels;
            metrics.widthPixels = heightPixels;
        }
        return metrics;
    }

    /**
     * Gives the current window bounds on API 30 and above, and an empty rectangle below.
     */
    private Rect getBounds() {
        Rect bounds = new Rect(0, 0, 0, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager windowManager = this.getWindowManager();
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            bounds = windowMetrics.getBounds();
        }

        return bounds;
    }

    /**
     * Size available to the app (without system decorations), swapped so x is the longer side.
     */
    private Point getSize() {
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // 가로 모드일 때 width, height 바뀜 현상 해결
        if (size.y > size.x) {
            int x = size.y;
            size.y = size.x;
            size.x = x;
        }

        return size;
    }

    /**
     * Full size: window bounds on API 31 and above, the real display size below; swapped so x is
     * the longer side.
     */
    private Point getRealSize() {
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WindowManager windowManager = this.getWindowManager();
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            size.x = windowMetrics.getBounds().width();
            size.y = windowMetrics.getBounds().height();
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            display.getRealSize(size);
        }

        // 가로 모드일 때 width, height 바뀜 현상 해결
        if (size.y > size.x) {
            int x = size.y;
            size.y = size.x;
            size.x = x;
        }

        return size;
    }

    /**
     * Overrides the render size when the config's device entry matches this device by manufacturer
     * and device code, compared in lower case; an empty or missing entry leaves the measured size
     * in place.
     */
    private void setDeviceResolution() {
        // Device 이름이 같은 경우 고정된 해상도로 렌더러 출력
        MobileConfig.ConfigJsonData configData = MobileConfig.MobileConfigHolder.instance.configData;
        JsonObject currentDeviceConfig = configData.getDeviceJsonObject();

        if ((currentDeviceConfig == null) || (currentDeviceConfig.size() == 0)) {
            return;
        }

        String configManufacturer = currentDeviceConfig.get("manufacturer").getAsString();

        configManufacturer = configManufacturer != null ? configManufacturer.toLowerCase(Locale.ROOT) : null;

        String configCode = currentDeviceConfig.get("code").getAsString();

        configCode = configCode != null ? configCode.toLowerCase(Locale.ROOT) : null;


        String deviceManufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String deviceCode = Build.DEVICE.toLowerCase(Locale.ROOT);

        if (
                CommonUtils.equalsSafe(configManufacturer, deviceManufacturer) &&
                        CommonUtils.equalsSafe(configCode, deviceCode)
        ) {
            // Width and height come as strings and are parsed as integers before being stored in
            // RenderTypeHelper.
            String width = currentDeviceConfig.get("width").getAsString();
            String height = currentDeviceConfig.get("height").getAsString();
            RenderTypeHelper.setSize(Integer.valueOf(width), Integer.valueOf(height));
        }
    }

    /**
     * Converts the config's orientation name with getOrientation(String) and stores it as
     * "FBOrientation" in an app-level preferences file separate from mLocalStore; any failure
     * leaves the stored value unchanged.
     */
    private void setFbOrientation() {
        try {
            Context ctx = MainApplication.getContext();
            SharedPreferences prefs = ctx.getSharedPreferences("", Context.MODE_PRIVATE);
            String fbOrientation = MobileConfig.MobileConfigHolder.instance.configData.getFbOrientation();
            int iFbOrientation = getOrientation(fbOrientation);
            prefs.edit().putInt("FBOrientation", iFbOrientation).apply();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Blank input returns 0, which is the value of SCREEN_ORIENTATION_LANDSCAPE; any name not
     * listed falls back to sensor landscape.
     */
    private int getOrientation(String orientation) {
        int iOrientation = 0;

        if (CommonUtils.isBlank(orientation)) {
            return iOrientation;
        }

        switch (orientation) {
            case "SCREEN_ORIENTATION_SENSOR_LANDSCAPE":
                iOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case "SCREEN_ORIENTATION_LANDSCAPE":
                iOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case "SCREEN_ORIENTATION_PORTRAIT":
                iOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            default:
                iOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        return iOrientation;
    }

    /**
     * Adds a full-size debug panel on top of the decor view, holding a 300 px wide build label
     * that opens the panel when tapped; the panel is kept in testViewController.
     */
    private void initDevPanelView() {
        // add debug information view
        ResponsivePanelLayout panel = new ResponsivePanelLayout(this);
        LinearLayout contentLayout = new LinearLayout(this);
        panel.contentLayout = contentLayout;
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panel.addView(contentLayout, rootParams);

        TextView textView = initDebugLabel();

        textView.setOnClickListener(new LazyPanelOpenListener(panel, panel));

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentLayout.addView(textView, labelParams);

        testViewController = panel;

        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        decorView.addView(testViewController, params);
    }

    /**
     * Label text is the flavor, or flavor-env when debug is on and the run environment differs;
     * flavor "dev" with environment "qa" gives "dev-qa", and environment "dev" gives plain "dev".
     */
    private TextView initDebugLabel() {
        // add debug information startup label
        TextView label = new TextView(this);
        String buildType = "";

        if (BuildConfigReader.debugEnabled && !CommonUtils.isBlank(SystemUtils.getRunEnv())) {
            buildType = SystemUtils.getRunEnv();
        }

        String flavorName = BuildConfigReader.flavor;

        if (!CommonUtils.equalsSafe(flavorName, buildType) && !CommonUtils.isBlank(buildType)) {
            buildType = flavorName + "-" + buildType;
        } else {
            buildType = flavorName;
        }

        label.setText(buildType);
        label.setBackgroundColor(Color.BLUE); // 0xAARRGGBB
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MiscUtils.dpToPixels(10));

        return label;
    }

    /**
     * Forces the font scale to 1.0 on the given context's resources, so the system font size
     * setting does not change text size in the game.
     */
    public void updateConfigurationByContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        float currentFontScale = configuration.fontScale;
        configuration.fontScale = 1.0f;
        context.getResources().updateConfiguration(configuration, null);
        currentFontScale = context.getResources().getConfiguration().fontScale;
    }

    private void calcWindowSize() {
        this.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() { doCalcWindowSize(); }
                }
        );
    }

    /**
     * Picks the render size by comparing aspect ratios scaled by 100. With a 2400x1080 display and
     * 2274x1080 usable, xRatio is 222.2 and yRatio 210.6, so the real size is used; with 2400x1000
     * usable, yRatio is 240, so width 2400 and height 2400*1080/2400 = 1080 are used.
     */
    private void doCalcWindowSize() {
        try {
            // Display cutout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                CutoutModeHelper.enableCutoutMode(lp);
                getWindow().setAttributes(lp);
            }

            Point size = this.getSize();
            Point realSize = this.getRealSize();

            /*
             * device matrix를 사용해서 가로/세로 길이를 설정하여 비율을 유지한다.
             */
            DisplayMetrics deviceMetrics = getDisplayMatrix();

            //물리 해상도의 비율을 가로 길이 기준으로 계산한다.
            float xRatio = deviceMetrics.widthPixels * 100 / (float) deviceMetrics.heightPixels;

            //요청된 해상도의 비율을 가로 길이 기준으로 계산한다.
            float yRatio = (float) (size.x * 100) / size.y;

            int width;
            int height;

            //요청된 해상도의 가로 길이를 기준으로 세로 길이를 변환한다.
            if (yRatio > xRatio) {
                width = size.x;
                //뷰의 가로 길이를 기준으로 본래 화면 가로/세로 비율를 곱한다.
                height = (int) (size.x * (deviceMetrics.heightPixels / (float) deviceMetrics.widthPixels));
            } else {
                width = realSize.x;
                height = realSize.y;
            }

            // Density and size must be set before updateBackgroundRatio, which reads the stored
            // size.
            RenderTypeHelper.setDevicePixelRatio(deviceMetrics.density);
            RenderTypeHelper.setSize(width, height);

            DoubledownBridge.getInstance().updateBackgroundRatio();
        } catch (Exception ignored) {
            ignored.getMessage();
        } finally {
            // Runs even when measuring fails, so the web view is always marked not ready after a
            // resize.
            DoubledownBridge.getInstance().markWebViewNotReady();
        }
    }

    public String getAppSetId() { return this.appSetId; }

    /**
     * Installer source 2 uses Amazon Device Messaging on a background thread and returns early,
     * skipping both the Firebase token and the AppSet ID; other sources request both
     * asynchronously.
     */
    private void genDeviceToken()
    {
        if (SystemUtils.getInstallerSource() == 2) {
            // ADM 처리
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doGenDeviceToken_Amazon_ADM();
                }
            }).start();
            return;
        }

        // Firebase 처리
        try {
            // The token arrives in a listener, so deviceToken is still empty when this method
            // returns.
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                deviceToken = EMPTY_STRING;
                            } else {
                                deviceToken = task.getResult();
                                String msg = deviceToken;
                            }
                        }
                    });
        } catch (Exception e) {
            deviceToken = "";
        }

        // getAppSetId
        try {
            AppSet.getClient(this)
                    .getAppSetIdInfo()
                    .addOnSuccessListener(info -> onAppSetIdInfo(info));
        } catch (Exception e) { }
    }

    /**
     * Stores the AppSet ID; it is reached from the AppSet success listener and from
     * runSetAppSetId.
     */
    private void onAppSetIdInfo(AppSetIdInfo info) {
        appSetId = info.getId();
        info.getScope();
    }

    /**
     * Posts to the UI thread because the system bars can only be changed from there.
     */
    public void hideSoftKey() {
        this.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 doHideSoftKey();
             }
        });
    }

    private void doHideSoftKey() {
         Softkey.hide(getWindow().getDecorView());
    }

    /**
     * 웹뷰에 게임 시작을 요청한다.
     */
    public static void runLaunchGame(Object[] params)
    {
        MainActivity.doLaunchGame(params);
    }

    private static void doLaunchGame(Object[] params) {
        DoubledownBridge.getInstance().launchGame();
    }

    /**
     * Static trampolines that let lambdas and callbacks reach the private launch and AppSet
     * methods.
     */
    public static void runLaunch(MainActivity self) {
        self.doLaunch();
    }

    public static void runLaunchOnUiThread(MainActivity self, Object[] params) {
        self.doLaunchOnUiThread(params);
    }

    public static void runSetAppSetId(MainActivity self, AppSetIdInfo info) {
        self.onAppSetIdInfo(info);
    }

    /**
     * Requests mobile config and continues in doLaunchOnUiThread once the config callback fires,
     * so doLaunch always sees loaded config.
     */
    public void launch() {
        MobileConfig.MobileConfigHolder.instance.requestConfig(1, params -> doLaunchOnUiThread(params));
    }

    /**
     * The config callback may come on any thread, so doLaunch is moved to the UI thread of the
     * current activity.
     */
    private void doLaunchOnUiThread(Object[] params)
    {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(
                () -> runLaunch(this));
    }

    /**
     * Builds the view and decides whether to start the game: a version outside the allowed range
     * shows an update prompt and never launches; otherwise the config dialog, when present,
     * launches the game from its callback.
     */
    private void doLaunch() {

        // 초기화 옵션
        this.initOptions();

        // Creates the renderer view once; on later launches the existing wrapper is reused.
        this.appendWebview();

        //
        // 타겟버전 / 최소버전 체크
        //
        boolean isInsideAppVersionRange = true;
        // A current version in the target list shows the prompt and leaves the block at once, so
        // the prompt appears once; a blank minimum version counts as in range, and an exception
        // leaves the range check as passed.
        versionCheck:
        {
            try {
                MobileConfig.ConfigJsonData configData = MobileConfig.MobileConfigHolder.instance.configData;
                ArrayList<String> targetAppVersions = configData.getTargetVersions();
                if (targetAppVersions != null && targetAppVersions.contains(BuildConfigReader.versionName)) {
                    DialogManager.getInstance().showUpdatePrompt();
                    isInsideAppVersionRange = false;
                    break versionCheck;
                }
                String minVersion = configData.getMinVersion();
                if (CommonUtils.isBlank(minVersion)) {
                    break versionCheck;
                }
                isInsideAppVersionRange = UpdateChecker.isAppUpToDate(minVersion);
            } catch (Exception e) {
                e.toString();
            }
            if (isInsideAppVersionRange == false) {
                DialogManager.getInstance().showUpdatePrompt();
            }
        }

        //
        // 다이얼로그 표시
        //
        if (isInsideAppVersionRange) {
            // A dialog of type "alert" is posted directly, "custom" is posted to the main looper,
            // and any other type starts the game at once; if building the dialog data throws, the
            // game is not started on this path.
            Map dialog = MobileConfig.MobileConfigHolder.instance.configData.getDialog();
            if (dialog != null) {
                DialogManager dialogMgr = DialogManager.getInstance();
                Callback callback = params -> runLaunchGame(params);
                String type = dialog.get("type").toString();
                Map data = (Map) dialog.get("data");
                if (CommonUtils.equalsSafe(type, "alert")) {
                    try {
                        dialogMgr.postDialog(new DialogData(data), callback);
                    } catch (Exception e) { }
                } else if (CommonUtils.equalsSafe(type, "custom")) {
                    try {
                        DialogData payload = new DialogData(data);
                        new Handler(Looper.getMainLooper()).post(new CustomDialogRunnable(dialogMgr, payload, callback));
                    } catch (Exception e) { }
                } else {
                    runLaunchGame(new Object[0]);
                }
            } else {
                DoubledownBridge.getInstance().launchGame();
            }
        }
    }

    /**
     * Hides the soft keys and sets keep-screen-on and fullscreen flags; called again after every
     * orientation change.
     */
    private void applyWindowOptions() {
        // Keep the screen on and hide the status bar
        Softkey.hide(getWindow().getDecorView());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Returns the bridge's existing wrapper when there is one, resetting an Ejecta wrapper to
     * about:blank; otherwise builds a renderer for the configured type, registers it with the
     * bridge, and returns null when the system WebView could not be created.
     */
    private WebViewWrapper appendWebview()
    {
        DoubledownBridge dd = DoubledownBridge.getInstance();

        /*
         * 래퍼 객체 채우기
         */
        WebViewWrapper viewWrapper = dd.getWebView();
        if (viewWrapper != null) {
            if (viewWrapper instanceof EjectaWebViewWrapper) {
                viewWrapper.loadUrl("about:blank");
            }
        } else {
            Activity activity = MainApplication.getActivity();
            Context context = MainApplication.getContext();

            RenderTypeHelper.RENDERER_TYPE renderer = RenderTypeHelper.getRendererType();

            switch (renderer) {
                case WEBJECTA:
                case EJECTA:
                case EJECTA2:
                    // The JIT flag is written before the library is loaded, so the native side can
                    // read it when it starts.
                    this.setupJITFlag(RenderTypeHelper.getEnabledJSCJit());
                    try {
                        // A load failure is only logged; the Ejecta view is still built, and the
                        // native calls it makes will then fail.
                        LoadLibraryHelper.loadLibrary("ejecta");
                        LoadLibraryHelper.isEjectaLoaded = true;
                    } catch (IllegalStateException e) {
                        AppLogger
                                .getInstance()
                                .logWarning("Exception!! " + e.getMessage(), "LoadLibraryHelper.loadEjectaLibrary");
                    }
                    viewWrapper = this.appendEjectaWebview(activity, context);
                    HttpClient httpClient = HttpClient.SingletonHolder.INSTANCE;
                    // Each renderer gets its own cookie jar on the shared HttpClient, so HTTP
                    // calls share cookies with the page.
                    httpClient.setCookieJar(new EjectaCookieJar());
                    break;
                default:
                    viewWrapper = this.appendNativeWebview(activity, context);
                    HttpClient httpClient1 = HttpClient.SingletonHolder.INSTANCE;
                    httpClient1.setCookieJar(new NativeCookieJar());
                    // For the system WebView only, the WebView version goes to the client logger
                    // and Crashlytics for crash reports.
                    String webviewVersion = WebViewWrapper.getWebviewVersion();

                    if (CommonUtils.isBlank(webviewVersion) == false) {
                        try {
                            ClientLogger.sInstance.webViewVersion = webviewVersion;
                        } catch (Exception e) {
                            e.toString();
                        }
                        try {
                            FirebaseCrashlytics.getInstance().setCustomKey("webViewVersion", webviewVersion);
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                    break;
            }
            if (viewWrapper == null) {
                return null;
            }

            /*
             * 번들 채우기
             */
            dd.webView = viewWrapper;
            dd.getKeyboardManager().attach(viewWrapper);

            // The handler starts in the "active" state with the lobby marked closed, and has the
            // web view, bridge, login bridge and keyboard manager set on it before being stored in
            // the bridge.
            WebviewMessageHandler msgHandler = new WebviewMessageHandler();
            msgHandler.setAppState("active");
            msgHandler.setOpenedLobbyState(false);
            msgHandler.setWebViewHandler(viewWrapper);
            DoubledownBridge bridge = DoubledownBridge.getInstance();
            msgHandler.setDoubledownBridge(bridge);

            WebviewBridge loginHandler = new WebviewBridge();
            loginHandler.setHandler(viewWrapper);
            loginHandler.setDoubledownBridge(DoubledownBridge.getInstance());
            msgHandler.setLoginHandler(loginHandler);

            KeyboardManager keyboardManager = bridge.getKeyboardManager();
            msgHandler.setKeyboardManager(keyboardManager);
            keyboardManager.attach(viewWrapper);
            msgHandler.setOpenedLobbyState(false);

            dd.webviewMessageHandler = msgHandler;
            if (BuildConfigReader.debugEnabled == true) {
                showEnv();
            }
        }

        return viewWrapper;
    }

    /**
     * Native proxy and CA path are set before the GL view exists, so they are in place before the
     * JavaScript environment starts in onCanvasCreated.
     */
    private WebViewWrapper appendEjectaWebview(Activity activity, Context context) {
        EjectaWebViewWrapper ejectaWebView =  new EjectaWebViewWrapper(context);

        ejectaWebView.view = new UrlHolderView(context);
        ejectaWebView.clipboardBridge = new ClipboardBridge(context, 2);

        this.setNativeNetworkProxy();
        this.setNativeCACertPath();

        // The aspect adjustment must run before getSize below, because the view's layout size and
        // x offset come from the adjusted values.
        RenderTypeHelper.adjustAspectRatioForEjecta();
        RenderTypeHelper.setDisplayCutoutSize(this.displayCutoutSize);

        // With a notch present, the decor view background is filled black behind the GL view.
        if (this.displayCutoutSize > 0) {
            // 컷아웃 영역의 배경을 검정으로 채움
            this.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        }

        RenderSize renderSize = RenderTypeHelper.getSize();

        Activity activity1 = MainApplication.getActivity();

        int width = renderSize.main.width;
        int height = renderSize.main.height;

        GLView ejectaView = new GLView(activity1);

        // Requests an OpenGL ES 2 context and keeps it across pause so textures survive onPause
        // and onResume.
        ejectaView.setEGLContextClientVersion(2);
        ejectaView.setPreserveEGLContextOnPause(true);

        Boolean useModernEgl = false;

        MainActivity act = (MainActivity) MainApplication.getActivity();
        if (act != null) {
            // Devices with 1500 MB or more of total RAM get the custom config chooser; smaller
            // ones get RGB565 with a 16-bit depth and 8-bit stencil buffer.
            useModernEgl = (act.GetDeviceMemorySize() >= 1500) ? true : false;
        }

        if (useModernEgl) {
            ejectaView.setEGLConfigChooser(ejectaView.new EglConfigChooser());
        } else {
            ejectaView.setEGLConfigChooser(5, 6, 5, 0, 16, 8); // just like old setting
        }

        EjectaRenderer renderer = new EjectaRenderer(ejectaView, activity1);
        ejectaView.renderer = renderer;
        ejectaView.setRenderer(renderer);

        // The view is added at the render size, not full screen, and then shifted right by the
        // aspect x scale.
        activity1.addContentView(ejectaView, new FrameLayout.LayoutParams(width, height));

        this.mGLView = ejectaView;
        float aspectXScale = RenderTypeHelper.getAspectXScale();

        this.mGLView.setX(aspectXScale);

        this.mGLView.setEjectaEventListener(
                new EjectaRenderer.EjectaEventListener() {
                    // Runs on the GL thread whenever a canvas is created; the ImGui surface is
                    // updated each time, while the native setup (audio path, cache directory,
                    // activity, mobile config, script load) runs only the first time and then
                    // releases nativeInitializedSignal.
                    @Override
                    public void onCanvasCreated() {
                        setImGuiSurface(mGLView.getHolder().getSurface());
                        if (mInitializedJavascriptEnv == false) {
                            long threadId = Thread.currentThread().getId();
                            mGLView.getRenderer().nativeSetAudioPath(MainActivity.this.getFilesDir().getAbsolutePath());
                            File cacheDirFile = FileUtils.getCacheDirectory();
                            String cacheDir = cacheDirFile.getAbsolutePath();
                            MainActivity.setCacheDirectory(cacheDir);
                            MainActivity.this.nativeSetActivity(MainApplication.getActivity());
                            HashMap<String, String> config = getNativeMobileConfig();
                            MainActivity.nativeSetMobileConfig(config);
                            mGLView.renderer.nativeLoadJavaScriptFile("");
                            MainActivity.this.nativeInitializedSignal.countDown();
                            mInitializedJavascriptEnv = true;
                        }
                    }

                    @Override
                    public void onCanvasChanged() {
                        setImGuiSurface(mGLView.getHolder().getSurface());
                    }
                }
        );
        ejectaWebView.setGLView(this.mGLView);

        return ejectaWebView;
    }

    /**
     * Wraps a new system WebView with an error client, adds it full screen and initializes it; if
     * construction throws, returns null and shows an error dialog when the message mentions
     * "installed" or "google".
     */
    private WebViewWrapper appendNativeWebview(Activity activity, Context context)
    {
        SystemWebViewWrapper nativeWebView = null;

        try {
            nativeWebView =  new SystemWebViewWrapper(context);
            nativeWebView.reloadCount = 0;
            WebView webView = new WebView(context);
            nativeWebView.setWebView(webView);
            webView.setWebViewClient(new WebViewErrorClient(nativeWebView));
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            if (errorMessage != null) {
                String errMsg = errorMessage.toLowerCase(Locale.ROOT);
                boolean showWebviewErrorDialog = errMsg.contains("installed") || errMsg.contains("google");

                if (showWebviewErrorDialog) {
                    this.showWebviewErrorDialog();
                }
            }
            return null;
        }

        getWindow().addContentView(nativeWebView.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        nativeWebView.appContext = context;
        nativeWebView.initWebView();

        return nativeWebView;
    }

    /**
     * Shows a non-cancelable centered dialog without background dimming; OK does nothing and the
     * FAQ button opens a page through the dialog manager.
     */
    private void showWebviewErrorDialog() {
        DialogManager dialogMgr = DialogManager.getInstance();
        Activity activity = MainApplication.getActivity();
        DialogInterface.OnDismissListener dismissListener = new DismissListener(dialogMgr);
        DialogInterface.OnClickListener okListener = new NoOpClickListener();
        DialogInterface.OnClickListener faqListener = new OpenUrlClickListener(dialogMgr);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.webviewErrorMessage)
                .setTitle(R.string.webviewErrorTitle)
                .setIcon(R.drawable.icon_sorry)
                .setCancelable(false)
                .setOnDismissListener(dismissListener)
                .setPositiveButton(R.string.webviewErrorOk, okListener)
                .setNegativeButton(R.string.webviewErrorGoToFAQ, faqListener);

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Clears only the dim flag and keeps the window's other flags.
        params.flags = window.getAttributes().flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * Landscape sizes the GL view to the render size and shifts it on x; any name containing
     * "portrait" swaps width and height and moves the offset to y. A 1920x1080 render with a scale
     * of 100 becomes 1080x1920 at y=100.
     */
    private void updateEjectaGLSurfaceViewOrientation(String orientation, View webView) {
        if (webView == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();

        if (layoutParams == null) {
            return;
        }

        RenderSize renderSize = RenderTypeHelper.getSize();

        layoutParams.width = renderSize.main.width;
        layoutParams.height = renderSize.main.height;
        webView.setX(RenderTypeHelper.getAspectXScale());
        webView.setY(0.0f);

        if (orientation.contains("portrait") == true) {
            layoutParams.width = renderSize.main.height;
            layoutParams.height = renderSize.main.width;

            webView.setX(0.0f);
            webView.setY(RenderTypeHelper.getAspectXScale());
        }

        webView.setLayoutParams(layoutParams);
    }

    /**
     * Keeps the WebView in a landscape-shaped layout and rotates it 90 degrees for portrait,
     * resizing the window to the portrait shape.
     */
    private void updateAndroidWebviewOrientation(String orientation, View webView) {
        if (webView == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        if (h > w) {
            int t = w;
            w = h;
            h = t;
        }

        // Lower-cased so both "portrait" and "portraitUpsideDown" match the portrait branch.
        orientation = orientation.toLowerCase(Locale.ROOT);

        // resize the webview window size
        if (orientation.contains(PORTRAIT) == true) {
            getWindow().setLayout(h, w);

            webView.setRotation(90);

            layoutParams.width = w;
            layoutParams.height = h;
            webView.setLayoutParams(layoutParams);

            // Rotation happens about the view's center, so the translation moves that center to
            // the center of the portrait window; with w=2400 and h=1080, x is -660 and y is 660.
            int x = (-w) / 2 + h / 2;
            int y = (-h) / 2 + w / 2;

            webView.setTranslationX(x);
            webView.setTranslationY(y);
        } else {
            getWindow().setLayout(w, h);

            layoutParams.width = w;
            layoutParams.height = h;
            webView.setLayoutParams(layoutParams);

            webView.setRotation(0);
            webView.setTranslationX(0);
            webView.setTranslationY(0);
        }

        webView.forceLayout();
    }

    /**
     * Only changes anything when the current or the new orientation is not landscape;
     * landscape-to-landscape keeps the current layout. Non-prod builds also show the debug panel.
     */
    public void updateOrientation(String orientation, WebViewWrapper webView) {
        if (BuildConfigReader.flavor.equals("prod") == false) {
            this.showEnv();
        }

        if (webView != null) {
            String currentOrientation = getOrientation();
            boolean hasLandscapeCurrent = currentOrientation.toLowerCase(Locale.ROOT).contains("landscape");
            boolean hasLandscapeNew = orientation.toLowerCase(Locale.ROOT).contains("landscape");

            if ((hasLandscapeCurrent == false) || (hasLandscapeNew == false)) {
                switch (orientation) {
                    case PORTRAIT:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case PORTRAIT_UP_SIDE_DOWN:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case LANDSCAPE_LEFT:
                        // The second call replaces the first, so sensor landscape is what stays
                        // requested, and getOrientation() later reports it as landscapeRight.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                        // hack to support auto rotate-landscape
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        break;
                    case LANDSCAPE_RIGHT:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        // hack to support auto rotate-landscape
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        break;
                    default:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        // hack to support auto rotate-landscape
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }

                // Assumes Ejecta2 always runs in an EjectaWebViewWrapper; the cast throws
                // otherwise.
                if (RenderTypeHelper.isEjecta2()) {
                    EjectaWebViewWrapper w = (EjectaWebViewWrapper) webView;
                    GLView v = w.getGLView();
                    updateEjectaGLSurfaceViewOrientation(orientation, v);
                } else {
                    updateAndroidWebviewOrientation(orientation, webView.getView());
                }
                applyWindowOptions();
            } else {
                /*
                 * 두(현재 및 새) 로드 방향이 모두 가로(랜드스케이프) 방향
                 * 이 경우 액티비티의 방향을 변경할 필요가 없습니다.
                 */
                return;
            }
        }
    }

    /**
     * Creates the debug panel only the first time.
     */
    private void showEnv() {
        if (testViewController == null) {
            this.initDevPanelView();
        }
    }

    /**
     * Only the Ejecta path reacts: the alert is handled on the UI thread, with the show and hide
     * hooks run when it contains "readyToShow" or "reload", and is then dispatched to the bridge.
     */
    public void onJsAlert(String alert) {
        if (this.mGLView != null) {
            Activity currentActivity = ((MainActivity) MainApplication.getActivity());

            currentActivity.runOnUiThread(() -> {
                if (alert.contains("readyToShow")) {
                    showMainView();
                }
                if (alert.contains("reload")) {
                    hideMainView();
                }
                DoubledownBridge.getInstance().dispatchMessage(alert);
            });
        }
    }

    /**
     * Per-app heap limit in MB as reported by ActivityManager.
     */
    public int GetDeviceMemoryClass() {
        // unit: MB
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        return memoryClass;
    }

    /**
     * Total device RAM in MB; 3,000,000,000 bytes gives 2861.
     */
    public int GetDeviceMemorySize() {
        // unit: MB
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        int totalRamMB = (int) (memoryInfo.totalMem / (1024 * 1024));
        return totalRamMB;
    }

    /**
     * Maps the requested orientation back to a name; sensor landscape, unspecified and any other
     * value fall to landscapeRight.
     */
    public String getOrientation() {
        String orientationType = null;
        int orientation = getRequestedOrientation();

        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                orientationType = PORTRAIT;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                orientationType = LANDSCAPE_LEFT;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                orientationType = PORTRAIT_UP_SIDE_DOWN;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            default:
                orientationType = LANDSCAPE_RIGHT;
        }

        return orientationType;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The system bars reappear after dialogs or app switches, so they are hidden again whenever
     * the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Softkey.hide(getWindow().getDecorView());
        }
    }

    /**
     * super is never called, so views receive no key events through the window; DEL and ENTER are
     * passed by hand to the keyboard edit text, and other keys reach the game only through the
     * text tracking below.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (doubleBackToExitPressedOnce) {
                System.exit(0);
                return false;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(getApplicationContext(), "Please click BACK again to exit", Toast.LENGTH_LONG).show();
            // This reset uses a new handler, so it is not cleared in onDestroy, unlike the one
            // posted by BackButtonHelper.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
            return true;
        }

        if ((event.getKeyCode() == KeyEvent.KEYCODE_DEL || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyboardEditText inputView = DoubledownBridge.getInstance().getKeyboardManager().editText;
            if (inputView != null) {
                inputView.dispatchKeyEvent(event);
            }
        }

        KeyboardManager keyboard = DoubledownBridge.getInstance().getKeyboardManager();
        int action = event.getAction();
        // Text is only tracked on ACTION_UP or ACTION_MULTIPLE while the custom keyboard is
        // active, so each key adds one character on release, not on press.
        if ((action == KeyEvent.ACTION_MULTIPLE || action == KeyEvent.ACTION_UP) && keyboard.active) {
            int code = event.getKeyCode();
            // Ranges of KeyEvent codes that count as printable: digits with star and pound,
            // letters with comma and period, space, the symbol keys from grave to at, plus, and
            // the numeric keypad.
            boolean isDigit = code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_POUND;
            boolean isLetter = (code >= KeyEvent.KEYCODE_A && code <= KeyEvent.KEYCODE_PERIOD) || code == KeyEvent.KEYCODE_SPACE;
            boolean isSymbol = (code >= KeyEvent.KEYCODE_GRAVE && code <= KeyEvent.KEYCODE_AT) || code == KeyEvent.KEYCODE_PLUS;
            boolean isNumpad = code >= KeyEvent.KEYCODE_NUMPAD_0 && code <= KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN;

            // Non-printable keys carrying a multi-character string, such as composed input,
            // replace the whole text; if that string is longer than maxLength a warning is sent
            // instead.
            if (!isDigit && !isLetter && !isSymbol && !isNumpad) {
                // 조합 입력 등 여러 글자가 한 번에 들어오는 경우
                if (!CommonUtils.isNullOrEmpty(event.getCharacters())) {
                    if (keyboard.maxLength < event.getCharacters().length()) {
                        keyboard.sendEvent("maxTextWarning");
                        return false;
                    }
                    keyboard.text = event.getCharacters();
                    keyboard.sendEvent("textInput");
                    return false;
                }
            } else {
                // A printable key is refused when the text is already at maxLength; with maxLength
                // 10 and ten characters, a warning is sent and nothing is appended.
                if (keyboard.maxLength <= keyboard.text.length()) {
                    keyboard.sendEvent("maxTextWarning");
                    return false;
                }
                keyboard.text = keyboard.text + (char) event.getUnicodeChar();
                keyboard.sendEvent("textInput");
            }

            // ENTER and DEL are non-printable with no characters, so they fall through to here:
            // ENTER ends input, and DEL drops the last character ("abc" becomes "ab") and clears
            // the max warning when the text was full.
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                keyboard.sendEvent("textInputEnd");
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (keyboard.maxLength == keyboard.text.length()) {
                    keyboard.sendEvent("hideMaxTextWarning");
                }
                if (keyboard.text.length() > 0) {
                    String text = keyboard.text;
                    keyboard.text = text.substring(0, text.length() - 1);
                }
                keyboard.sendEvent("textInput");
                return false;
            }
        }
        return false;
    }

    public String GetENV() {
        return BuildConfigReader.flavor;
    }

    public void sendAWSKinesisFireHoseForError(String tag, String text) {
        AppLogger.getInstance().log(ClientLogger.LogCategory.ERROR, text, tag);
    }

    public void sendAWSKinesisFireHoseForMonitoring(String tag, String text) {
        AppLogger.getInstance().log(ClientLogger.LogCategory.MONITORING, text, tag);
    }

    /**
     * Registration is asynchronous, so after the fixed wait the ID may still be null; Throwable is
     * also caught so linkage errors leave the token empty too.
     */
    private void doGenDeviceToken_Amazon_ADM(){
        try {
            ADM adm = new ADM(this);

            if (adm.getRegistrationId() == null) {
                adm.startRegister();
            }

            // registration is an asynchronous process, there's no blocking method call.
            // You need to insert a delay here to give ADM plenty of time to create and
            // retrieve the registration id.
            Thread.sleep(1500);

            amazonDeviceToken = adm.getRegistrationId();
        } catch (Exception e) {
            amazonDeviceToken = "";
        } catch (Throwable throwable) {
            amazonDeviceToken = "";
        }
    }

    public String getDeviceToken() {
        return this.deviceToken;
    }

    public String getAmazonDeviceToken() { return amazonDeviceToken; }

    /**
     * Blocking call, reached only from the background thread started in onCreate; returns an empty
     * string when Play services or the ID is unavailable.
     */
    private String getAidGoogle() {
        String ADID = "";
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
        } catch (IOException e) {
            String msg = e.getMessage();
        } catch (GooglePlayServicesNotAvailableException e) {
            String msg = e.getMessage();
        } catch (GooglePlayServicesRepairableException e) {
            String msg = e.getMessage();
        }

        if (adInfo != null) {
            try {
                ADID = adInfo.getId();
            } catch (Exception e) {
                String msg = e.getMessage();
            }
        }

        return ADID;
    }

    private void startCasinoAfterGenAid() {
        Thread thread = new Thread(() -> doStartCasinoAfterGenAid());
        thread.start();
    }

    /**
     * Installer source 1 reads the Google advertising ID, 2 the Amazon one, and any other source
     * passes null on.
     */
    private void doStartCasinoAfterGenAid() {
        try {
            AppLogger.getInstance().addHistoryLog("startCasinoAfterGenAid : threadStart");
        } catch (Exception e) { }

        int platform = SystemUtils.getInstallerSource() - 1;

        String adid = null;

        if (platform == 0) {
            adid = this.getAidGoogle();
        } else if (platform == 1) {
            adid = this.getAidAmazon();
        }

        setAdidToCapabilites(adid);
    }

    /**
     * Writes to capabilities and storage happen on the UI thread.
     */
    private void setAdidToCapabilites(String adid) {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> setAdidInCapabilities(adid));
    }

    /**
     * Releases the capabilities latch once the ID is stored, then saves it as "ADID" in local
     * storage; exceptions are swallowed.
     */
    private static void setAdidInCapabilities(String adid) {
        try {
            AppLogger.getInstance().addHistoryLog("setAdidToCapabilites");
        } catch (Exception e) { }

        DeviceCapabilities deviceCapabilities = DeviceCapabilities.sInstance;
        try {
            deviceCapabilities.advertisingId = adid;
            deviceCapabilities.mCapabilitiesLatch.countDown();
            ((MainActivity) MainApplication.getActivity()).SetLocalStorageItem("ADID", adid);
        } catch (Exception e) { }
    }

    /**
     * Reading the tracking setting only checks that it exists: when it is missing, the error is
     * logged and the literal string "android_id" is returned instead of an ID.
     */
    private String getAidAmazon() {
        try {
            ContentResolver contentResolver = this.getContentResolver();
            Settings.Secure.getInt(contentResolver, "limit_ad_tracking");
            return Settings.Secure.getString(contentResolver, "advertising_id");
        } catch (Settings.SettingNotFoundException e) {
            AppLogger.getInstance().sendError(e.toString(), "MainActivity.getAidAmazon");
            return "android_id";
        }
    }

    /**
     * Hooks called from onJsAlert; both do nothing.
     */
    public void showMainView() {

    }

    public void hideMainView() {

    }

    /**
     * Reads a render option starting with "quality_"; "quality_80" gives 80, and a missing or
     * non-numeric option gives 100.
     */
    public int GetRenderOptionImageQuality() {
        int quality = 100;
        String qualityStr = RenderTypeHelper.getRenderOptionStartWith("quality_");

        if (qualityStr != null && (!CommonUtils.isBlank(qualityStr))) {
            try {
                String strQuality = qualityStr.replace("quality_", "");
                quality = Integer.parseInt(strQuality);
            } catch (Exception e) {
            }
        }
        return quality;
    }

    /**
     * Clamps the renderer's reported maximum texture size to at least 1024; 512 or 0 give 1024 and
     * 4096 stays 4096; 1024 is also returned without a GL view or on error.
     */
    public int getMaxTextureSizeOfGLView() {
        int maxTextureSize = MIN_TEXTURE_SIZE;
        try {
            if (this.mGLView != null) {
                maxTextureSize = this.mGLView.getRenderer().getMaxTextureSize();

                if (maxTextureSize > 0) {
                    maxTextureSize = maxTextureSize >= MIN_TEXTURE_SIZE ? maxTextureSize : MIN_TEXTURE_SIZE;
                } else {
                    maxTextureSize = MIN_TEXTURE_SIZE;
                }
            }
        } catch (Exception e) {
        }
        return maxTextureSize;
    }

    /**
     * Parses a render option starting with "volumeOfCacheClearOnStartup_"; a missing option or a
     * value that does not parse gives 100.
     */
    public int getVolumeOfCacheClearOnStartup() {
        int vococos = 100;
        String vococosStr = RenderTypeHelper.getRenderOptionStartWith("volumeOfCacheClearOnStartup_");

        if (vococosStr != null && (!CommonUtils.isBlank(vococosStr))) {
            try {
                String strVococos = vococosStr.replace("volumeOfCacheClearOnStartup_".toLowerCase(Locale.ROOT), "");
                vococos = Integer.parseInt(strVococos);
            } catch (Exception e) {
            }
        }
        return vococos;
    }

    /**
     * Parses a render option starting with "maxSizeOfCacheDir_"; a missing option or a value that
     * does not parse gives 100.
     */
    public int getMaxSizeOfCacheDir() {
        int maxSizeOfCacheDir = 100;
        String maxSizeOfCacheDirStr = RenderTypeHelper.getRenderOptionStartWith("maxSizeOfCacheDir_");

        if (maxSizeOfCacheDirStr != null && (CommonUtils.isBlank(maxSizeOfCacheDirStr) == false)) {
            try {
                String strMaxSizeOfCacheDir = maxSizeOfCacheDirStr.replace("maxSizeOfCacheDir_".toLowerCase(Locale.ROOT), "");
                maxSizeOfCacheDir = Integer.parseInt(strMaxSizeOfCacheDir);
            } catch (Exception e) {
            }
        }
        return maxSizeOfCacheDir;
    }

    /**
     * Returns null when the key has never been stored.
     */
    public String GetLocalStorageItem(final String key) {
        String item = mLocalStore.getString(key, null);
        return item;
    }

    /**
     * Writes synchronously through commit; the success flag is dropped.
     */
    public void SetLocalStorageItem(final String key, final String value) {
        boolean succeeded = this.setLocalStorageItemForSync(key, value);
    }

    /**
     * Removes and clears also commit synchronously, so the change is on disk when they return.
     */
    public void RemoveLocalStorageItem(String key) {
        SharedPreferences.Editor editor = mLocalStore.edit();
        editor.remove(key);
        editor.commit();
    }

    public void ClearLocalStorage() {
        SharedPreferences.Editor editor = mLocalStore.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Does nothing unless the Ejecta GL view exists.
     */
    public void loadJavaScriptFile(String path) {
        if (this.mGLView != null) {
            this.mGLView.renderer.nativeLoadJavaScriptFile(path);
        }
    }

    /**
     * Pauses in a set order: native signal handler, pause time for crash logs, Java audio, native
     * sounds, the input box hidden on the UI thread, a "sleep" event with the app state set to
     * background, and finally the GL view.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        /*
         * signal 핸들러
         */
        try {
            if (RenderTypeHelper.isEjecta2()) {
                this.deinitSignalHandler();
            }
        } catch (Exception ignored) {}

        /*
         * 덤프로그 설정
         */
        long inactivateTime = System.currentTimeMillis();
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("inactivateTime", inactivateTime);
        } catch (Exception e) {
            e.toString();
        }
        try {
            ClientLogger.sInstance.inactivateTime = inactivateTime;
        } catch (Exception e) {
            e.toString();
        }

        /*
         * 오디오 일시정지
         */
        AudioManager audioManager = DoubledownBridge.getInstance().getAudioManager();
        if (audioManager != null) {
            audioManager.pauseAll();
        }

        /*
         * 네이티브 오디오 일시정지
         */
        try {
            if (RenderTypeHelper.isEjecta2()) {
                MainActivity.this.nativePauseAllSounds();
            }
        } catch (Exception ignored) {}

        KeyboardManager keyboardManager = DoubledownBridge.getInstance().getKeyboardManager();
        MainApplication.getActivity().runOnUiThread(keyboardManager::hideInputBox);

        WebviewMessageHandler handler = DoubledownBridge.getInstance()
                .webviewMessageHandler;
        if (handler != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("dummy", "dummy");
            handler.updateAppState("background");
            handler.getWebViewHandler().sendEventWithMap(params, "sleep");
        }

        /*
         * Ejecta 렌더러
         */
        if (this.mGLView != null) {
            this.mGLView.onPause();
        }
    }

    /**
     * Resume mirrors onPause: signal handler, resume time, audio (released if resuming throws
     * IllegalStateException), native sounds, then a "wake" event and the GL view.
     */
    @Override
    public void onResume() {
        super.onResume();

        /*
         * signal 핸들러
         */
        try {
            if (RenderTypeHelper.isEjecta2()) {
                this.initSignalHandler();
            }
        } catch (Exception ignored) {}

        /*
         * 덤프로그 설정
         */
        long activateTime = System.currentTimeMillis();
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("activateTime", activateTime);
        } catch (Exception e) {
            e.toString();
        }
        try {
            ClientLogger.sInstance.activateTime = activateTime;
        } catch (Exception e) {
            e.toString();
        }

        DoubledownBridge.getInstance();

        /*
         * 오디오 재생시작
         */
        AudioManager audioManager = DoubledownBridge.getInstance().getAudioManager();
        if (audioManager != null) {
            try {
                audioManager.resumeAll();
            } catch (IllegalStateException e) {
                audioManager.releaseAll();
                AppLogger.getInstance().sendError("Exception resume all sounds : " + e.toString(), "MainActivity.onResume");
            }
        }

        /*
         * 네이티브 오디오 재생시작
         */
        try {
            if (RenderTypeHelper.isEjecta2()) {
                MainActivity.this.nativeResumeAllSounds();
            }
        } catch (Exception ignored) {}

        /*
         * 깨우기
         */

        WebviewMessageHandler handler = DoubledownBridge.getInstance()
                .webviewMessageHandler;
        if (handler != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("dummy", "dummy");
            Context context = MainApplication.getContext();
            // Push status defaults to true when no application context is available.
            params.put("isPushEnabled",
                    context != null ? NotificationManagerCompat.from(context).areNotificationsEnabled() : true);

            // A pending DDC2 deep link is sent once with the wake event and then cleared.
            if (DeepLinkHandler.getInstance().startsWithDDC2()) {
                String deepLinkUrl = DeepLinkHandler.getInstance().getDeepLinkUrl();
                params.put("deepLinkUrl", deepLinkUrl);
                DeepLinkHandler.getInstance().clearDeepLinkUrl(deepLinkUrl);
            }

            RemoteStorage bridgeComponents = DoubledownBridge.getInstance().storage;

            MobileConfig.ConfigJsonData configJsonData = MobileConfig.MobileConfigHolder.instance.configData;

            // With concurrent storage on, the ack URL is read asynchronously and WakeCallback
            // receives the handler and params; otherwise it is read synchronously, sent with
            // "wake", and deleted, so each ack URL is delivered once.
            if ((configJsonData != null) && configJsonData.getUseExpConcurrency()) {
                String[] keys = {"@DDIPushStore:ackUrl"};
                bridgeComponents.storageClient.multiGet(keys, new WakeCallback(handler, params, bridgeComponents));
            } else {
                String ackUrl = bridgeComponents.reader.readString("@DDIPushStore:ackUrl");
                if (CommonUtils.isBlank(ackUrl) == false) {
                    params.put("ackUrl", ackUrl);
                }

                handler.updateAppState("active");
                handler.getWebViewHandler().sendEventWithMap(params, "wake");
                bridgeComponents.reader.deleteValue("@DDIPushStore:ackUrl");
            }
        }

        this.hideSoftKey();

        /*
         * Ejecta 렌더러
         */
        if (this.mGLView != null) {
            this.mGLView.onResume();
        }
    }

    /**
     * Cutout insets exist only once the window is attached; the value recorded here is read later
     * by appendEjectaWebview.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets.getDisplayCutout();

            if (cutout == null) {
                return;
            }

            // OR of the four insets is nonzero exactly when any inset is nonzero, which is all the
            // >0 check in appendEjectaWebview needs.
            this.displayCutoutSize = cutout.getSafeInsetLeft() | cutout.getSafeInsetRight() | cutout.getSafeInsetTop() | cutout.getSafeInsetBottom();
        } catch (Exception e) {}
    }

    /**
     * Starts from the config's map, or an empty one when it returns null, and adds renderer flags
     * as "true"/"false" strings; isProduction is "true" only for the prod flavor.
     */
    private HashMap<String, String> getNativeMobileConfig() {
        HashMap config;
        MobileConfig.ConfigJsonData configData = MobileConfig.MobileConfigHolder.instance.configData;

        config = configData.toMap();

        if (config == null) {
            config = new HashMap<String, String>();
        }

        try {
            String b = Boolean.toString(RenderTypeHelper.getIsEj2AudioCtxSupported());
            config.put("audioCtxSupported", b);
            b = Boolean.toString(RenderTypeHelper.getIsEj2NetworkCache());
            config.put("useNetworkCache", b);
            b = Boolean.toString(RenderTypeHelper.getIsEj2ForcedGLFinish());
            config.put("useForcedGLFinish", b);
            b = Boolean.toString(RenderTypeHelper.getEnabledJSCJit());
            config.put("", b);
            b = Boolean.toString(BuildConfigReader.flavor.equals("prod"));
            config.put("isProduction", b);
        } catch (Exception e) { }

        return config;
    }

    /**
     * Moves constant generation onto the UI thread of the current activity.
     */
    private void finished() {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> doFinished());
    }

    /** 디바이스 상수를 채운 뒤 게임을 시작한다. */
    private void doFinished() {
        DeviceCapabilities capabilities = DeviceCapabilities.sInstance;
        String androidId = "";
        CountDownLatch constantsLatch = capabilities.mGenConstantsLatch;
        Context context = (Context) capabilities.context;

        try {
            AppLogger.getInstance().addHistoryLog("genConstants");
        } catch (Exception e) { }

        if (constantsLatch != null && constantsLatch.getCount() == 0 && capabilities.mConstants != null) {
            StringBuffer message = new StringBuffer("Not Exec : mConstants=")
                    .append(capabilities.mConstants.toString())
                    .append(" , isGenConstantsComplete=")
                    .append(capabilities.isGenConstantsComplete);
            AppLogger.getInstance().logWarning(message.toString(), "DeviceCapabilities.genConstants");
        } else {
            capabilities.isGenConstantsComplete = false;
            capabilities.mConstants = new HashMap<>();

            String language = Locale.getDefault().getLanguage();
            capabilities.mConstants.put("lang", language);
            String country = Locale.getDefault().getCountry();
            Locale locale = new Locale.Builder().setLanguage(language).setRegion(country).build();
            capabilities.mConstants.put("locale", locale.toString());
            capabilities.mConstants.put("device", Build.MODEL);
            capabilities.mConstants.put("hardware", Build.HARDWARE);
            // Installer source is 1-based, so source 1 picks the first Platform value.
            capabilities.mConstants.put("purchaseProcessor", Platform.values()[SystemUtils.getInstallerSource() - 1].toString());
            capabilities.mConstants.put("networkType", getNetworkType());
            capabilities.mConstants.put("carrierName", getCarrierName(context));
            capabilities.mConstants.put("appVersion", capabilities.getAppVersion());
            capabilities.mConstants.put("hardKeyboardShown", isHardKeyboardShown(context));
            capabilities.mConstants.put("useNewLoading", "true");
            capabilities.mConstants.put("isReturnNewFBTokenWithPermission", DeviceCapabilities.isReturnNewFBTokenWithPermission);
            capabilities.mConstants.put("appsFlyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
            capabilities.mConstants.put("isCustomizableNativeKeyboard", Boolean.TRUE);
            capabilities.mConstants.put("appId", context.getPackageName());
            capabilities.mConstants.put("ADID", capabilities.getAdvertisingId());
            capabilities.mConstants.put("androidRenderType", "");
            capabilities.mConstants.put("isNativeClipboard", "true");
            capabilities.mConstants.put("useNativeShareKit", "true");
            capabilities.mConstants.put("useSchemeDDC2", "true");
            capabilities.mConstants.put("useBatchSplit", "true");

            MainActivity activity = (MainActivity) MainApplication.getActivity();
            String udid;
            boolean regenerateUdid;
            if (activity != null) {
                String authAs = activity.GetLocalStorageItem("authAs");
                if (!CommonUtils.isBlank(authAs)) {
                    capabilities.mConstants.put("authAs", authAs);
                }
                String fbAccessToken = activity.GetLocalStorageItem("fbAccessToken");
                if (!CommonUtils.isBlank(fbAccessToken)) {
                    capabilities.mConstants.put("fbAccessToken", fbAccessToken);
                }

                String id = Settings.Secure.getString(context.getContentResolver(), "android_id");
                // An Android ID is accepted only when it is non-blank and at least 15 characters;
                // otherwise the UDID is looked up under the "UDID" key instead of under the ID.
                if (!CommonUtils.isBlank(id) && !"".equals(id) && id.length() >= 15) {
                    androidId = id;
                }

                if (CommonUtils.isBlank(androidId)) {
                    udid = activity.GetLocalStorageItem("UDID");
                } else {
                    udid = activity.GetLocalStorageItem(androidId);
                }

                // A UDID equal to RESERVED_UDID is kept; any other one is regenerated when no
                // Android ID was stored, the stored one differs from the current one, or no UDID
                // was found. On first install the UDID is blank, so one is generated; on a later
                // launch with the same ID it is kept.
                if (CommonUtils.isBlank(udid) || !CommonUtils.equalsSafe(udid, UdidGenerator.RESERVED_UDID)) {
                    String storedAndroidId = activity.GetLocalStorageItem("androidID");
                    regenerateUdid = CommonUtils.isBlank(storedAndroidId)
                            || !CommonUtils.equalsSafe(storedAndroidId, androidId)
                            || CommonUtils.isBlank(udid);
                } else {
                    regenerateUdid = false;
                }
            } else {
                androidId = null;
                udid = null;
                regenerateUdid = false;
            }

            // Without an activity, a new UDID is always generated and nothing is stored.
            if (regenerateUdid || CommonUtils.isBlank(udid)) {
                udid = UdidGenerator.generate(context);
            }

            DeviceInfo.udid = udid;
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("udid", udid);
            } catch (Exception e) {
                e.toString();
            }

            // Stores the UDID under "UDID" and, with a valid Android ID, also the ID and an
            // ID-keyed copy, so a later change of Android ID finds no UDID under the new key.
            if (activity != null) {
                HashMap<String, String> stored = new HashMap<>();
                stored.put("UDID", udid);
                if (!CommonUtils.isBlank(androidId)) {
                    stored.put("androidID", androidId);
                    stored.put(androidId, udid);
                }
                activity.setLocalStorageItemsForAsync(stored);
            }

            capabilities.mConstants.put("UDID", udid);
            capabilities.mConstants.put("deviceIdentifier", Build.DEVICE);

            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                long ramSize = memoryInfo.totalMem / (1024 * 1024);
                capabilities.mConstants.put("ramSize", ramSize);
            } catch (Exception e) {
                AppLogger.getInstance().logException(e);
                capabilities.mConstants.put("ramSize", 0);
            }

            // The latch is released only after every constant is in the map.
            constantsLatch.countDown();
            capabilities.isGenConstantsComplete = true;
        }

        launch();
    }

    /**
     * Returns "wifi" for Wi-Fi and "lte" for LTE or IWLAN mobile data; 2G, 3G, 5G, other networks
     * and no network give an empty string. The result is also sent to the client logger and
     * Crashlytics.
     */
    private String getNetworkType() {
        String strNetwork = "";
        try {
            Activity a = MainApplication.getActivity();
            ConnectivityManager manager = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();

            if (network != null && network.isAvailable()) {
                if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                    strNetwork = "wifi";
                } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int networkType = network.getSubtype();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                        case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                        case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
                        case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
                        case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
                        case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
                        case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                            strNetwork = "";
                            break;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            strNetwork = "lte";
                            break;

                        case TelephonyManager.NETWORK_TYPE_NR:
                        default:
                            strNetwork = "";
                            break;
                    }
                }
            }

            try {
                ClientLogger.sInstance.networkType = strNetwork;
            } catch (Exception e) {
                e.toString();
            }
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("networkType", strNetwork);
            } catch (Exception e) {
                e.toString();
            }
        } catch (Exception e) {
            e.toString();
        }

        return strNetwork;
    }

    /**
     * Returns an empty string without READ_PHONE_STATE; otherwise joins the carrier names of all
     * active subscriptions with no separator, so carriers "A" and "B" give "AB".
     */
    private String getCarrierName(Context context) {
        String carrierName = "";

        if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
            return carrierName;
        } else {
            StringBuffer buffer = new StringBuffer();

            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            try {
                List<SubscriptionInfo> subInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                if ((subInfoList != null) && (subInfoList.isEmpty() == false)) {
                    for (SubscriptionInfo subscriptionInfo : subInfoList) {
                        CharSequence c = subscriptionInfo.getCarrierName();

                        if (c != null) {
                            buffer.append(c.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }

            carrierName = buffer.toString();
        }

        return carrierName;
    }

    /**
     * True whenever the configuration reports any keyboard type other than KEYBOARD_NOKEYS,
     * including KEYBOARD_UNDEFINED.
     */
    private boolean isHardKeyboardShown(Context context) {
        boolean isHardKeyboardShown = false;

        try {
            Configuration configuration = context.getResources().getConfiguration();

            if (configuration.keyboard != Configuration.KEYBOARD_NOKEYS) {
                isHardKeyboardShown = true;
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return isHardKeyboardShown;
    }

    /**
     * When enabled, writes the int 1 as four big-endian bytes with DataOutputStream at the ejecta2
     * path under the cache directory; when disabled, deletes that path. I/O failures end the
     * method without raising anything.
     */
    private void setupJITFlag(boolean isEnabled) {
        String path = FileUtils
                .getCacheDirectory()
                .getAbsolutePath() + PATH_EJECTA2;
        {
            File file = new File(path + "");

            if (isEnabled == true) {

                {
                    File dir = new File(path);
                    if ((dir.exists() == false) && (dir.mkdir() == false)) {
                        return;
                    }

                    if (file.exists() == false) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.getMessage();
                            return;
                        }
                    }

                    try (
                            FileOutputStream fos = new FileOutputStream(file);
                            DataOutputStream dos = new DataOutputStream(fos)) {
                        dos.writeInt(1);
                        dos.flush();
                    } catch (IOException e) {
                        e.getMessage();
                    }
                }
            } else {
                file.delete();
            }
        }
    }

    /**
     * Exports the system CA bundle and passes its path to the native layer.
     */
    private void setNativeCACertPath() {
        try {
            File target = TlsUtils.extractCaBundle(MainApplication.getContext());
            String absolutePath = target.getAbsolutePath();
            // Set CA store path as Operating System default in JSC.
            this.nativeSetCACertPath(absolutePath);
        } catch (Exception e) {
            AppLogger
                    .getInstance()
                    .sendError("Exception!! SystemCACertExporter.exportSystemCaBundle ::  " + e.getMessage(), "MainActivity.setNativeCACertPath");
        }
    }

    /**
     * Passes the JVM HTTP proxy to the native layer as host or host:port; host h with port p gives
     * "h:p". With no proxy host set, nothing is passed.
     */
    private void setNativeNetworkProxy() {
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            if (proxyHost == null) {
                return;
            }

            String proxyPort = System.getProperty("http.proxyPort");
            if (proxyPort != null) {
                proxyHost += ":" + proxyPort;
            }

            this.nativeSetNetworkProxy(proxyHost);
        } catch (Exception e) {
        }
    }

    /**
     * Back handling for API 36 and above, with the same double-press exit as dispatchKeyEvent; its
     * reset goes through backBtnHandler, so onDestroy can cancel it.
     */
    public static class BackButtonHelper {
        private BackButtonHelper() {}

        public static Object createCallback(MainActivity activity) {
            return (OnBackInvokedCallback) () -> handleBackPressed(activity);
        }

        public static void register(MainActivity activity, Object callback) {
            // Registration goes through BackCallbackHelper, while unregister talks to the
            // dispatcher directly.
            BackCallbackHelper.registerBackCallback(activity.getOnBackInvokedDispatcher(), (OnBackInvokedCallback) callback);
        }

        public static void unregister(MainActivity activity, Object callback) {
            if (callback != null) {
                activity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
            }
        }

        private static void resetDoubleBackExit(MainActivity activity) {
            activity.doubleBackToExitPressedOnce = false;
        }

        private static void handleBackPressed(MainActivity activity) {
            if (activity.doubleBackToExitPressedOnce) {
                System.exit(0);
                return;
            }

            activity.doubleBackToExitPressedOnce = true;
            Toast.makeText(activity, "Please click BACK again to exit", Toast.LENGTH_LONG).show();

            activity.backBtnHandler.postDelayed(() -> resetDoubleBackExit(activity), 2000);
        }
    }

    /**
     * Starts the receiver's state as not connected and never connected, then listens for
     * connectivity broadcasts; a failure leaves networkChangeReceiver null, so unregisterReceiver
     * skips it.
     */
    private void registerReceiver() {
        try {
            NetworkChangeReceiver receiver = new NetworkChangeReceiver();
            NetworkState state = new NetworkState();
            state.isConnected = false;
            state.wasConnected = false;
            receiver.networkState = state;
            networkChangeReceiver = receiver;

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkChangeReceiver, filter);
        } catch (Exception e) {
            e.toString();
        }
    }

    private void unregisterReceiver() {
        try {
            if (networkChangeReceiver != null) {
                unregisterReceiver(networkChangeReceiver);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Releases audio and back handling before super.onDestroy; pending back resets are dropped so
     * they cannot run after the activity is gone.
     */
    @Override
    public void onDestroy() {
        AudioManager audioManager = DoubledownBridge.getInstance().getAudioManager();
        if (audioManager != null) {
            audioManager.releaseAll();
        }

        if (Build.VERSION.SDK_INT >= 36) {
            BackButtonHelper.unregister(this, backBtnCallback);
        }

        backBtnHandler.removeCallbacksAndMessages(null);
        unregisterReceiver();
        super.onDestroy();
    }

    /** Multi line text logger */
    public void addJsExceptionToConsoleLog(final String jsStackTrack) {
        if (BuildConfigReader.debugEnabled == false || jsStackTrack == null) {
            return;
        }

        ConsoleLogStore store = ConsoleLogStore.getInstance();
        synchronized (store) {
            store.lines.add(jsStackTrack);
            store.notifyChanged();
        }
    }

    /**
     * Blocks until the value is written and returns commit's success flag.
     */
    public boolean setLocalStorageItemForSync(String key, String value) {
        SharedPreferences.Editor editor = mLocalStore.edit();
        editor.putString(key, value);
        boolean r = editor.commit();
        return r;
    }

    /**
     * apply runs in finally, so entries put before a failure are still saved; the write to disk
     * happens in the background.
     */
    public void setLocalStorageItemsForAsync(final Map<String, String> strMap) {
        SharedPreferences.Editor editor = mLocalStore.edit();
        try {
            for (Map.Entry<String, String> entry : strMap.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            AppLogger
                    .getInstance()
                    .sendError(e.toString(), "MainActivity.SetLocalStorageItemsForAsync");
        } finally {
            editor.apply();
        }
    }

    /**
     * Kills the first running process whose name equals the given name exactly, then stops; no
     * match or a null list does nothing.
     */
    public void clearProcess(final String targetPackageName) {
        ActivityManager manager = (ActivityManager) this
                .getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        Context context = this.getApplicationContext();

        {
            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();

            if (list != null) {
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
                ActivityManager.RunningAppProcessInfo info = null;
                boolean nameMatches = false;

                while (iterator.hasNext()) {
                    info = iterator.next();
                    nameMatches = info
                            .processName
                            .equals(targetPackageName);
                    if (nameMatches) {
                        int pid = info.pid;
                        android.os.Process.killProcess(pid);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Size of the filesystem holding the ejecta2 cache path, or 0 without a cache directory; File
     * returns 0 when the path does not exist.
     */
    public long getCacheTotalSpace() {
        File cacheDir = FileUtils.getCacheDirectory();
        return cacheDir != null ? new File(cacheDir.getAbsolutePath() + PATH_EJECTA2).getTotalSpace() : 0;
    }

    /**
     * Usable bytes on that filesystem, with the same 0 cases.
     */
    public long getCacheUsableSpace() {
        File cacheDir = FileUtils.getCacheDirectory();
        return cacheDir != null ? new File(cacheDir.getAbsolutePath() + PATH_EJECTA2).getUsableSpace() : 0;
    }

    /**
     * 캐시 경로의 크기를 구하는 메소드(return size : Byte)
     */
    public long getEjectaCacheDirSize() {
        File cacheDir = FileUtils.getCacheDirectory();
        return cacheDir != null ? getDirSize(new File(cacheDir.getAbsolutePath() + PATH_EJECTA2)) : 0;
    }
    /**
     * Sums file lengths recursively; a missing directory, or one whose listing fails, counts as 0.
     */
    private long getDirSize(@NonNull File dir) {
        long size = 0;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        size += getDirSize(file);
                    } else {
                        size += file.length();
                    }
                }
            }
        }
        return size;
    }
}
