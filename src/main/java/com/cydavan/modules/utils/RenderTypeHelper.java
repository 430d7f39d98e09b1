/*
 * Holds render state for the whole process in static fields: the render area sizes, the chosen
 * renderer type, the active render options, the navigation bar height, the cutout size and the
 * pixel ratio. getRendererType resolves the renderer once from the mobile config by checking the
 * Ejecta whitelist, then the WebView whitelist, then the default per-level list. It caches the
 * result, and the resolution also fills renderOptions from the entry that matched. setSize must
 * run before the size getters other than getSize, and before setNavigationBarHeight and
 * adjustAspectRatioForEjecta, because they read size directly. The option lookups find nothing
 * until resolution has stored a list.
 */
package com.cydavan.modules.utils;

import android.graphics.Rect;
import android.os.Build;

import com.cydavan.BuildConfigReader;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.UpdateChecker;
import com.cydavan.modules.mobileconfig.MobileConfig;
import app.webview.WebViewWrapper;
import netutil.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 레이어 위치 정보 & 렌더 타입 정의
 */
public class RenderTypeHelper {

    private static final String TAG = RenderTypeHelper.class.getSimpleName();

    public static String WEBVIEW = "webview";

    /**
     * 가로와 세로의 비율이 2배 이상을 기준으로, 기변 디스플레이로 판단한다.
     * 기준값은 수정될 수 있다
     */
    final static double ULTRA_WIDE_RATIO = 2.0;

    /**
     * Null until setSize runs; getSize hides this behind a 0x0 value, but the other size methods
     * read the field directly.
     */
    private static RenderSize size;
    /**
     * Holds the space-split, lower-cased options of the config entry that decided the renderer, or
     * null until such an entry is found; the lookups below therefore check for null.
     */
    private static ArrayList<String> renderOptions;
    /**
     * The last height applied; 0 means none yet, and setNavigationBarHeight then adds the whole
     * new height.
     */
    private static int navigationBarHeight;
    private static int displayCutoutSize;
    private static float devicePixelRatio = 1f;

    public enum RENDERER_TYPE {
        WEBVIEW,
        EJECTA2,
        EJECTA,
        WEBJECTA,
    }

    public enum DEVICE_RATIO {
        RATIO_2_TO_1,
        RATIO_4_TO_3,
        RATIO_16_TO_9,
    }

    public enum DEVICE_RESOLUTION_TYPE {
        PHONE,
        PAD,
    }

    /**
     * Cache for getRendererType; once it is set, the config is not read again for the life of the
     * process.
     */
    private static RENDERER_TYPE rendererType;

    /**
     * 슬롯 크기 정보를 쉽게 참조하기 위해 모든 정보를 여기에 넣는다
     */
    public static void setSize(int width, int height) {
        // Uses the two-argument constructor, so it replaces any size built by
        // adjustAspectRatioForEjecta's three-argument form.
        size = new RenderSize(width, height);
    }

    public static RenderSize getSize() {
        if (size == null) {
            // Returns a new 0x0 value without storing it, so size stays null.
            return new RenderSize(0, 0);
        }
        return size;
    }

    /**
     * 디스플레이 비율을 구한다.
     *
     * @return RATIO_2_TO_1, RATIO_4_TO_3, RATIO_16_TO_9 중 택1
     */
    public static DEVICE_RATIO getDeviceRatio() {
        RenderSize.MainSize mainSize = size.main;
        // Example: main 2340x1080 gives 2.17, so RATIO_2_TO_1; 1920x1080 gives 1.78, so 16:9;
        // 2048x1536 gives 1.33, so 4:3. A 0x0 size gives NaN, which fails both tests and returns
        // 4:3.
        final double mainRatio = mainSize.width / (double) mainSize.height;

        if (mainRatio >= ULTRA_WIDE_RATIO) {
            return DEVICE_RATIO.RATIO_2_TO_1;
        }
        if (mainRatio >= 1.6) {
            return DEVICE_RATIO.RATIO_16_TO_9;
        }

        return DEVICE_RATIO.RATIO_4_TO_3;
    }

    public static DEVICE_RESOLUTION_TYPE getDeviceRenderType(int width, int height) {
        // A ratio below 1.6 is PAD, so any portrait size also counts as PAD, while 1600x1000
        // (exactly 1.6) is PHONE.
        float ratio = (float) width / (float) height;
        if (ratio < 1.6f) {
            return DEVICE_RESOLUTION_TYPE.PAD;
        }
        return DEVICE_RESOLUTION_TYPE.PHONE;
    }

    /**
     * 디스플레이 컷아웃 또는 SubWebview 와 메인 영역의 가로 차이를 기준으로 가로 오프셋을 구한다.
     */
    public static float getAspectXScale() {
        int displayWidth = size.subWebview.width;
        int displayHeight = size.subWebview.height;

        // displayCutoutSize/2 uses integer division. Example with subWebview 2400x1080, cutout 80
        // and main width 2200: (2400+40)/1080 = 2.26 > 2.16, so scale = 200, which is halved to
        // 100. With subWebview 2000x1080 the ratio is 1.89, so the result is 80/2 = 40.
        double aspect = (displayWidth + displayCutoutSize/2)  / (double) displayHeight;
        float scale = (float) displayCutoutSize;

        // 가로 비율이 2.16 을 넘으면 메인 영역과의 가로 차이를 사용한다.
        if (aspect > ULTRA_WIDE_RATIO + 0.16) {
            scale = displayWidth - size.main.width;
        }

        scale = scale / 2;
        return scale;
    }

    public static int getCanvasHeight() {
        // isEjecta2 is true for both EJECTA and EJECTA2; those renderers draw at the ejecta size,
        // and all others draw at the main size.
        if (RenderTypeHelper.isEjecta2()) {
            return size.ejecta.height;
        } else {
            return size.main.height;
        }
    }

    public static Rect getCanvasSize() {
        if (RenderTypeHelper.isEjecta2()) {
            RenderSize.EjectaSize ejectaSize = size.ejecta;
            return new Rect(0, 0, ejectaSize.width, ejectaSize.height);
        } else {
            RenderSize.MainSize mainSize = size.main;
            return new Rect(0, 0, mainSize.width, mainSize.height);
        }
    }

    /**
     * SubWebview 사이즈를 얻을 수 있다
     *
     * @return SubWebview가 켜진 경우 사이즈가 있음
     */
    public static Rect getSubWebviewSize() {
        // Only the Ejecta renderers have a separate subWebview size; for the others this returns
        // the main size.
        if (RenderTypeHelper.isEjecta2()) {
            RenderSize.SubWebviewSize subWebviewSize = size.subWebview;
            return new Rect(0, 0, subWebviewSize.width, subWebviewSize.height);
        } else {
            RenderSize.MainSize mainSize = size.main;
            return new Rect(0, 0, mainSize.width, mainSize.height);
        }
    }

    public static void setNavigationBarHeight(int newNavigationBarHeight) {
        if (navigationBarHeight == newNavigationBarHeight) {
            return;
        }
        // Example: with 0 stored, a call with 48 adds 48 to the main height; a later call with 56
        // adds only 8, and a call with 40 after that subtracts 16.
        int diff = newNavigationBarHeight;
        if (navigationBarHeight > 0) {
            diff = newNavigationBarHeight - navigationBarHeight;
        }

        // 새 값 저장
        navigationBarHeight = newNavigationBarHeight;

        // 디스플레이 높이가 변할 경우, 값을 재조정한다
        RenderSize.MainSize mainSize = size.main;
        setSize(mainSize.width, mainSize.height + diff);
    }

    public static void setDisplayCutoutSize(int size) {
        displayCutoutSize = size;
    }

    public static void setDevicePixelRatio(float value) {
        devicePixelRatio = value;
    }

    public static float getDevicePixelRatio() {
        return devicePixelRatio;
    }

    /**
     * Option names are matched against the stored list without regard to case; the four getters
     * here differ only in the name they check.
     */
    public static boolean getEnabledJSCJit() {
        return hasRenderOption("useJSCJIT");
    }

    public static boolean getIsEj2NetworkCache() { return hasRenderOption("ej2_networkCacheV2"); }

    public static boolean getIsEj2AudioCtxSupported() { return hasRenderOption("ej2_audioCtxSupported"); }

    public static boolean getIsEj2ForcedGLFinish() { return hasRenderOption("ej2_glfinish"); }

    /**
     * 지원하는 버전인지 확인
     * @return true 이면 enabled
     */
    public static boolean canUseOptionInVersion(String optionName) {
        // Enabled only when the option is present, the config gives a non-blank minimum version
        // for it, and UpdateChecker.isAppUpToDate accepts that version.
        if (!hasRenderOption(optionName)) {
            return false;
        }

        String minVersion = MobileConfig.MobileConfigHolder.instance.configData.getValueFromEjectaRenderOptionMinVersions(optionName);
        if (CommonUtils.isBlank(minVersion)) {
            return false;
        }
        return UpdateChecker.isAppUpToDate(minVersion);
    }

    public static boolean isEjecta2() {

        // When the library is not loaded this returns false whatever the configured type is, and
        // renderer resolution is not triggered from here.
        if (!LoadLibraryHelper.isEjectaLoaded) {
            return false;
        }

        return RenderTypeHelper.RENDERER_TYPE.EJECTA2.equals(RenderTypeHelper.getRendererType())
                || RENDERER_TYPE.EJECTA.equals(RenderTypeHelper.getRendererType());
    }

    public static boolean isPad() {
        RenderSize.MainSize mainSize = size.main;
        Rect rect = new Rect(0, 0, mainSize.width, mainSize.height);
        boolean out = false;

        // The non-negative checks reject only negative stored sizes. A 0x0 size still reaches
        // getDeviceRenderType, where 0/0 is NaN and gives PHONE.
        if(rect.width() >= 0 && rect.height()>=0 && getDeviceRenderType(rect.width(), rect.height()) == DEVICE_RESOLUTION_TYPE.PAD) {
            out = true;
        }
        return out;
    }

    public static String getRenderOptionStartWith(String target) {
        if (null == renderOptions || CommonUtils.isBlank(target)) {
            return "";
        }

        // Stored options are already lower-case, so lower-casing the target makes the prefix match
        // ignore case. The first match in list order is returned.
        target = target.toLowerCase(Locale.ROOT);
        for (String option : renderOptions) {
            if (option.startsWith(target)) {
                return option;
            }
        }

        return "";
    }

    public static String getRenderOptionEqual(String target) {
        if (null == renderOptions || CommonUtils.isBlank(target)) {
            return "";
        }

        for (String option : renderOptions) {
            // Returns the stored lower-case spelling, not the caller's spelling.
            if (CommonUtils.equalsIgnoreCaseSafe(option, target)) {
                return option;
            }
        }

        return "";
    }

    public static boolean hasRenderOption(String target) {
        if (null == renderOptions || CommonUtils.isBlank(target)) {
            return false;
        }

        for (String option : renderOptions) {
            if (CommonUtils.equalsIgnoreCaseSafe(option, target)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<String> getRenderOptions() {
        // The empty fallback is a new list on each call, so adding to it stores nothing; a stored
        // list is returned as the list itself.
        return null == renderOptions ? new ArrayList<String>() : renderOptions;
    }

    /**
     * 공백으로 구분된 렌더 옵션 문자열을 리스트로 변환한다
     * @param options 렌더 옵션 문자열
     * @return 옵션 목록
     */
    private static ArrayList<String> convertToArrayList(String options) {
        ArrayList<String> list = new ArrayList<>();
        if (!CommonUtils.isBlank(options)) {
            // Splits on single spaces. For example, 'usejscjit ej2_glfinish' becomes two entries,
            // but two adjacent spaces produce an empty-string entry.
            String[] values = options.split(" ");
            list = new ArrayList<>(Arrays.asList(values));
        }
        return list;
    }

    public static RENDERER_TYPE getRendererType() {

        try{
            // In debug builds a non-blank TestView_renderType wins on every call and is never
            // cached. It must be an exact enum name such as EJECTA2; otherwise valueOf throws, the
            // error is logged, and normal resolution follows.
            if (BuildConfigReader.debugEnabled) {
                String renderType = SharedPreferenceUtils.getInstance().getLocalStorageItem("TestView_renderType");
                if (!CommonUtils.isBlank(renderType)) {
                    return RENDERER_TYPE.valueOf(renderType);
                }
            }
        } catch (Exception e) {

            AppLogger.getInstance().logException(e, "RenderTypeHelper.getRendererType");
        }

        if (null != rendererType) {
            return rendererType;
        }

        // This is the only path that fills renderOptions from the config, and it runs only while
        // the cache is empty.
        rendererType = findRendererTypeFromConfig();

        try {
            boolean isEjecta2 = RENDERER_TYPE.EJECTA2.equals(rendererType) || RENDERER_TYPE.EJECTA.equals(rendererType);

            // Tells the logger whether an Ejecta renderer is active; a failure here does not
            // change the result.
            AppLogger.getInstance().setEjecta2Enabled(isEjecta2);
        }
        catch (Exception e) {
            // no op
        }

        return rendererType;
    }

    private static RENDERER_TYPE findRendererTypeFromConfig() {
        RENDERER_TYPE type;

        MobileConfig mobileConfig = MobileConfig.MobileConfigHolder.instance;

        // 에직타 목록을 확인한다.
        JsonArray ejectaList = mobileConfig.configData.getEjectaWhiteList();
        // The Ejecta whitelist is checked first, so a device listed in both whitelists gets
        // EJECTA2, and any whitelist hit skips the per-level defaults.
        if (null != ejectaList && isContainInList(ejectaList)) {
            return RENDERER_TYPE.EJECTA2;
        }

        // 웹뷰 목록을 확인한다.
        JsonArray webviewList = mobileConfig.configData.getWebViewWhiteList();
        if (null != webviewList && isContainInList(webviewList)) {
            return RENDERER_TYPE.WEBVIEW;
        }

        // 명시된 기기가 없으면, 진입점 버전 기본값을 따른다 다만 단말 정보 체크에 실패할 경우에도 웹뷰를 선택해야 함
        JsonArray list = mobileConfig.configData.getDefaultRendererList();
        type = getDefaultRenderType(list);

        return type;
    }

    /**
     * 기본 단말 정보에 대한 렌더 타입을 결정한다
     */
    private static RENDERER_TYPE getDefaultRenderType(JsonArray listOfDeviceLevel) {

        // Stays WEBVIEW unless an entry decides. nextType is changed only just before a return or
        // break, so any exception, such as a missing name, ends the scan with WEBVIEW.
        RENDERER_TYPE nextType = RENDERER_TYPE.WEBVIEW;

        final String LEVEL_OPTION_KEY_API_LEVEL  = "apiLevel";
        final String LEVEL_OPTION_KEY_MAX_RAM_SIZE = "maxRamSize";
        final String LEVEL_OPTION_KEY_RENDERER_OPTIONS = "renderOptions";
        final String LEVEL_OPTION_KEY_RENDERER_NAME = "name";
        final String LEVEL_OPTION_WEBVIEW_VERSION = "webviewVer";

        try {
            if (null == listOfDeviceLevel) {
                return nextType;
            }

            // Entries are tried in list order, and the first entry that decides wins. Each entry
            // is checked three ways in turn: an exact API level, then a RAM ceiling, then a
            // WebView version prefix.
            for (JsonElement options : listOfDeviceLevel) {

                if (!options.isJsonObject()) {
                    continue;
                }

                String apiLevel = "";
                JsonElement findApiLevel = options.getAsJsonObject().get(LEVEL_OPTION_KEY_API_LEVEL);

                if (null != findApiLevel) {
                    apiLevel = findApiLevel.getAsString();
                }

                int apiLevelInt = 0;

                try {
                    // A missing or non-numeric apiLevel stays 0, which no device SDK level equals.
                    apiLevelInt = Integer.parseInt(apiLevel);
                } catch (Exception e) {
                    // no op
                }

                boolean isEqualApiLevel = Build.VERSION.SDK_INT == apiLevelInt;
                String renderOptions = "";

                if (isEqualApiLevel) {

                    JsonElement optionValues = options.getAsJsonObject().get(LEVEL_OPTION_KEY_RENDERER_OPTIONS);

                    if (null != optionValues) {
                        renderOptions = optionValues.getAsString().toLowerCase(Locale.ROOT);
                    }

                    // When the API level matches, the name field must be present. A name other
                    // than EJECTA2 or WEBVIEW does not decide, so this entry's RAM and WebView
                    // checks still run.
                    String rendererName = options.getAsJsonObject().get(LEVEL_OPTION_KEY_RENDERER_NAME).getAsString();

                    if (CommonUtils.equalsIgnoreCaseSafe(rendererName, RENDERER_TYPE.EJECTA2.name())) {
                        nextType = RENDERER_TYPE.EJECTA2;
                        RenderTypeHelper.renderOptions = convertToArrayList(renderOptions);
                        return nextType;
                    } else if (CommonUtils.equalsIgnoreCaseSafe(rendererName, RENDERER_TYPE.WEBVIEW.name())) {
                        nextType = RENDERER_TYPE.WEBVIEW;
                        RenderTypeHelper.renderOptions = convertToArrayList(renderOptions);
                        return nextType;
                    }
                }

                // maxRamSize 가 적혀 있는 경우, RAM 을 체크한다
                JsonElement findMemoryLimit = options.getAsJsonObject().get(LEVEL_OPTION_KEY_MAX_RAM_SIZE);

                if (null != findMemoryLimit) {
                    String getMemoryLimit = findMemoryLimit.getAsString();

                    long memoryLimit = 0;
                    try {
                        memoryLimit = Long.parseLong(getMemoryLimit);
                    }
                    catch (Exception e) {
                        // no op
                    }

                    DeviceCapabilities deviceCapabilities = DeviceCapabilities.sInstance;
                    long deviceMemory = deviceCapabilities.getRamSize();

                    // Matches when the device RAM is known (positive) and no larger than
                    // maxRamSize. An unparsable limit stays 0 and never matches.
                    if (deviceMemory > 0 && memoryLimit >= deviceMemory) {

                        JsonElement optionValues = options.getAsJsonObject().get(LEVEL_OPTION_KEY_RENDERER_OPTIONS);

                        if (null != optionValues) {
                            renderOptions = optionValues.getAsString().toLowerCase(Locale.ROOT);
                        }

                        String rendererName = options.getAsJsonObject().get(LEVEL_OPTION_KEY_RENDERER_NAME).getAsString();

                        if (CommonUtils.equalsIgnoreCaseSafe(rendererName, RENDERER_TYPE.EJECTA2.name())) {
                            nextType = RENDERER_TYPE.EJECTA2;
                            RenderTypeHelper.renderOptions = convertToArrayList(renderOptions);
                            return nextType;
                        } else if (CommonUtils.equalsIgnoreCaseSafe(rendererName, RENDERER_TYPE.WEBVIEW.name())) {
                            nextType = RENDERER_TYPE.WEBVIEW;
                            RenderTypeHelper.renderOptions = convertToArrayList(renderOptions);
                            return nextType;
                        }
                    }
                }

                // 웹뷰 버전을 체크한다
                String getWebViewVersion = "";
                JsonElement findWebViewVersion = options.getAsJsonObject().get(LEVEL_OPTION_WEBVIEW_VERSION);

                if (null != findWebViewVersion) {
                    getWebViewVersion = findWebViewVersion.getAsString();

                    String webviewVersion = WebViewWrapper.getWebviewVersion();

                    // This branch picks EJECTA2 whatever the entry's name says, and it breaks out
                    // of the loop where the other branches return.
                    boolean isEqualWebview = CommonUtils.hasPrefix(webviewVersion, getWebViewVersion);
                    if (isEqualWebview) {

                        JsonElement optionValues = options.getAsJsonObject().get(LEVEL_OPTION_KEY_RENDERER_OPTIONS);

                        if (null != optionValues) {
                            renderOptions = optionValues.getAsString().toLowerCase(Locale.ROOT);
                        }

                        RenderTypeHelper.renderOptions = convertToArrayList(renderOptions);
                        nextType = RENDERER_TYPE.EJECTA2;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // no op
        }

        return nextType;
    }

    private static boolean isContainInList(JsonArray list) {
        try {
            final String LEVEL_OPTION_MANUFACTURER = "manufacturer";
            final String LEVEL_OPTION_CODE = "code";
            final String LEVEL_OPTION_API_LEVEL = "apiLevel";
            final String LEVEL_OPTION_RENDERER_OPTIONS = "renderOptions";

            // Both sides are compared in lower case, so manufacturer and device code match
            // regardless of case.
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            String device = Build.DEVICE.toLowerCase(Locale.ROOT);

            for (JsonElement item : list) {

                if (!item.isJsonObject()) {
                    continue;
                }

                // manufacturer and code are required. If either is missing the call throws, and
                // the catch below treats the whole list as no match, even when a later entry would
                // match.
                String listManufacturer = item.getAsJsonObject().get(LEVEL_OPTION_MANUFACTURER).getAsString().toLowerCase(Locale.ROOT);
                String listCode = item.getAsJsonObject().get(LEVEL_OPTION_CODE).getAsString().toLowerCase(Locale.ROOT);

                String getApiLevel = "";

                JsonElement findApiLevel = item.getAsJsonObject().get(LEVEL_OPTION_API_LEVEL);
                if (null != findApiLevel) {
                    getApiLevel = findApiLevel.getAsString();
                }

                int apiLevelInt = 0;
                try {
                    apiLevelInt = Integer.parseInt(getApiLevel);
                } catch (Exception e) {
                    // no op
                }

                // Options are read for every entry but stored only for the entry that passes all
                // the checks.
                String renderOptions = "";
                JsonElement optionValues = item.getAsJsonObject().get(LEVEL_OPTION_RENDERER_OPTIONS);

                if (null != optionValues) {
                    renderOptions = optionValues.getAsString().toLowerCase(Locale.ROOT);
                }

                if (!listManufacturer.equals(manufacturer)) {
                    continue;
                }

                if (!listCode.equals(device)) {
                    continue;
                }
                // An apiLevel of 0 or an absent one means any SDK level; otherwise it must equal
                // the device's level.
                if(apiLevelInt != 0){
                    if(Build.VERSION.SDK_INT != apiLevelInt) {
                        continue;
                    }
                }

                // The matched entry's options become the active render options.
                RenderTypeHelper.renderOptions = convertToArrayList(renderOptions);
                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void adjustAspectRatioForEjecta() {
        // Needs setSize first. isEjecta2 may resolve the renderer type here if it has not been
        // resolved yet, and it is false while the Ejecta library is not loaded.
        RenderSize.MainSize mainSize = size.main;
        size = new RenderSize(mainSize.width, mainSize.height, isEjecta2());
    }
}
