/*
 * Holds device constants produced elsewhere and hands them out after a bounded wait. The
 * constructor initializes DeviceInfo, publishes itself as sInstance and creates two single-count
 * latches; getCachedCapabilities waits on the capabilities latch, then adds app version,
 * advertising id and render options to the constant map before returning it.
 */
package com.cydavan.modules;

import android.content.Context;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.utils.RenderTypeHelper;

import netutil.CommonUtils;

import device.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DeviceCapabilities extends ContextHolder {
    public boolean isGenConstantsComplete = false;
    public HashMap mConstants = null;
    public CountDownLatch mCapabilitiesLatch = null;
    public CountDownLatch mGenConstantsLatch = null;

    public static DeviceCapabilities sInstance = null;

    private static final ArrayList<String> escapePrefs = new ArrayList<>(Arrays.asList("en", "de", "es", "fr", "it", "pt"));

    public static final String TRUE_VALUE = "true";

    /**
     * Tells the page that a permission request answers with a new Facebook token.
     */
    public static final String isReturnNewFBTokenWithPermission = TRUE_VALUE;

    public DeviceCapabilities(Context context) {
        super(context);

        // this.context is the application context stored by the ContextHolder(Context)
        // constructor.
        DeviceInfo.init((Context) this.context);

        sInstance = this;

        mCapabilitiesLatch = new CountDownLatch(1);
        mGenConstantsLatch = new CountDownLatch(1);
    }


    public String advertisingId = "";

    public final String getAdvertisingId() {
        // A value already in advertisingId wins; otherwise the ADID entry from the main activity's
        // local storage is used, and a blank result or any failure gives the all-zero id. The
        // fallback is not saved to the field, so the lookup repeats on each call.
        if (CommonUtils.isBlank(advertisingId)) {
            String tAdId = "";
            try {
                MainActivity mainActivity = (MainActivity) MainApplication.getActivity();
                tAdId = mainActivity.GetLocalStorageItem("ADID");
            } catch (Exception ignored) {
            }
            return CommonUtils.isBlank(tAdId) ? "00000000-0000-0000-0000-000000000000" : tAdId;
        }
        return advertisingId;
    }

    /**
     * The device RAM in MB from the constants, or 0 while it is unknown.
     */
    public final long getRamSize() {
        try {
            // The value is parsed from its string form, so a stored "4096" gives 4096, while a
            // missing map, missing key or non-numeric value gives 0.
            Object ramSize = mConstants == null ? null : mConstants.get("ramSize");
            return ramSize == null ? 0 : Long.parseLong(ramSize.toString());
        } catch (Exception e) {
            return 0;
        }
    }

    public final String getAppVersion() {
        Context context = (Context) this.context;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public final HashMap getCachedCapabilities() {
        CountDownLatch latch = mCapabilitiesLatch;
        try {
            AppLogger.getInstance().log("getCachedCapabilities");
        } catch (Exception ignored) {}
        try {
            // Waits at most 3000 ms for the latch to reach zero; on timeout the latch count and
            // map are logged and the method carries on with whatever mConstants holds.
            boolean success = latch.await(3000L, TimeUnit.MILLISECONDS);
            if (!success) {
                StringBuffer strLog = new StringBuffer();
                strLog.append("Timeout : latchCount=").append(latch.getCount()).append(" , isGenConstantsComplete=").append(this.isGenConstantsComplete).append(" ,mConstants=");
                HashMap mConstants = this.mConstants;
                strLog.append(mConstants != null ? mConstants.toString() : "NULL");
                AppLogger logger = AppLogger.getInstance();
                logger.logMessage(strLog.toString(), "DeviceCapabilities.getCachedCapabilities");
            }
            if (this.mConstants != null) {
                StringBuilder sb = new StringBuilder();
                // Version 1.2.3 is stored as 1.2.3, or as 1.2.3_EJ2 when Ejecta2 is active.
                sb.append(this.getAppVersion());
                sb.append(RenderTypeHelper.isEjecta2() ? "_EJ2" : "");
                this.mConstants.put("appVersion", sb.toString());
                this.mConstants.put("ADID", getAdvertisingId());
                this.mConstants.put("renderOptions", RenderTypeHelper.getRenderOptions());
            }
        } catch (Exception e) {
            AppLogger logger = AppLogger.getInstance();
            logger.recordException(e);
            logger.logException(e, "DeviceCapabilities.getCachedCapabilities");
        }
        // Returns null when the constants were never set; the added keys change the shared map
        // itself.
        return this.mConstants;
    }
}
