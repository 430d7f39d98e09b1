/*
 * Collects device, app and session details into a flat string map, adds a message, turns it into
 * one JSON line with Gson and posts it to a log gateway through the shared HttpClient request
 * queue. The public session fields are read fresh on every buildLogParams call, so values set on
 * sInstance before a send appear in that log. sendLog starts each post with a count of 3, and the
 * listeners built in postLog resend through LogResendTask with the count lowered by one until
 * their own limit stops them.
 */
package com.cydavan.modules;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.cydavan.BuildConfigReader;
import com.cydavan.MainApplication;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.utils.HttpClient;
import com.cydavan.modules.utils.RequestQueue;
import com.cydavan.modules.utils.SystemUtils;

import netutil.CommonUtils;

import device.DeviceInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class ClientLogger {

	public static final ClientLogger sInstance = new ClientLogger();

	public enum LogCategory {

		MONITORING("monitoring"),
		ERROR("error"),
		DEBUG("debug");


		public final String value;

		/**
		 * Keyed by each constant's lower-case value rather than its enum name, so looking up
		 * "error" yields ERROR while "ERROR" yields null.
		 */
		public static final HashMap<Object, LogCategory> categoriesByName = new HashMap<>();
		static {
			for(LogCategory type : values()) {
				categoriesByName.put(type.toString(), type);
			}
		}

		LogCategory(String value) {
			this.value = value;
		}

		@Override
		public final String toString() {
			return this.value;
		}

	}

	public String userId = "";
	public String loginState = "ST_NONE";
	public boolean ejecta2Enabled = false;
	public String webViewVersion = "";
	public String authMode = "";
	public String networkType = "";
	public String alsKey = "";
	public String deepLinkUrl = "";
	public long activateTime = 0;
	public long inactivateTime = 0;

	public final String logEndpoint;

	public ClientLogger() {

		// 환경별 url 준비
		String env;
		// Flavors "qa" and "slot_qa" give qa, "prod" gives prod, and any other flavor falls back
		// to dev, so flavor qa yields the path /client-log/qa/ddc2/error.
		switch (BuildConfigReader.flavor) {
			case "qa":
			case "slot_qa":
				env = "qa";
				break;
			case "prod":
				env = "prod";
				break;
			default:
				env = "dev";
		}

		// 환경별 로그 엔드포인트
		logEndpoint = "/client-log/" + env + "/ddc2/error";

	}

	public final HashMap<String, String> buildLogParams(final String category, final String subCategory) {

		final HashMap<String, String> logInfo = new HashMap<>();

		logInfo.put("m", "log_" + category);
		logInfo.put("key",subCategory);
		logInfo.put("uid", userId);

		// Store versions are added only for installer source 1 (Play services and Play Store) or 3
		// (Galaxy Store). Both Google lookups share one try, so if Play services is not installed
		// the lookup throws and neither key is written.
		if ( SystemUtils.getInstallerSource() == 1 ) {
			try {
				PackageInfo packageInfo = MainApplication.getContext().getPackageManager().getPackageInfo("com.google.android.gms", 0);
				long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
				logInfo.put("googlePlayService", String.valueOf(versionCode));

				PackageInfo packageInfo2 = MainApplication.getContext().getPackageManager().getPackageInfo("com.android.vending", 0);
				long versionCode2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo2.getLongVersionCode() : packageInfo2.versionCode;
				logInfo.put("googlePlayStore", String.valueOf(versionCode2));
			} catch (Exception e) {
				e.toString();
			}
		} else if ( SystemUtils.getInstallerSource() == 3 ) {
			try {
				PackageInfo packageInfo2 = MainApplication.getContext().getPackageManager().getPackageInfo("com.sec.android.app.samsungapps", 0);
				long versionCode2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo2.getLongVersionCode() : packageInfo2.versionCode;
				logInfo.put("galaxyStore", String.valueOf(versionCode2));
			} catch (Exception e) {
				e.toString();
			}
		}
		// Installer source n picks Platform constant n - 1, so source 1 maps to the first
		// constant; an out-of-range source throws here, which sendLog's catch absorbs, so nothing
		// is posted.
		logInfo.put("processor", Platform.values()[SystemUtils.getInstallerSource() - 1].getProcessor());

		logInfo.put("client_type", "mobile");
		logInfo.put("device_type", Build.MODEL);
		logInfo.put("device_code", Build.DEVICE);
		logInfo.put("udid", DeviceInfo.udid);
		logInfo.put("client_ver", BuildConfigReader.versionName);
		// SDK level 33, for example, is sent as "33_64".
		logInfo.put("os", Build.VERSION.SDK_INT + "_64");
		logInfo.put("activateTime", String.valueOf(activateTime));
		logInfo.put("inactivateTime", String.valueOf(inactivateTime));

		logInfo.put("loginState", loginState);

		logInfo.put("isEjecta2", String.valueOf(ejecta2Enabled));
		// The WebView version is sent only when the Ejecta2 renderer is off.
		if (!ejecta2Enabled) logInfo.put("webview_ver", String.valueOf(webViewVersion));

		logInfo.put("authAs", authMode);
		logInfo.put("networkType", networkType);
		logInfo.put("alskey", alsKey);
		if (!CommonUtils.isBlank(deepLinkUrl)) logInfo.put("deepLinkUrl", deepLinkUrl);

		long unixtime = System.currentTimeMillis();
		Date date = new Date(unixtime);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String formattedDate = dateFormat.format(date);

		logInfo.put("unixtime", String.valueOf(unixtime));
		logInfo.put("date", formattedDate);

		try {
			// This check goes through the current activity; if none is available the exception is
			// ignored and isGooglePlayOnPC is absent, just as when the feature is missing.
			if ( MainApplication.getActivity().getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE") ) {
				logInfo.put("isGooglePlayOnPC", "true");
			}
		} catch (Exception ignored) {}

		try {
			Context context = MainApplication.getContext();
			logInfo.put("isPushEnabled", String.valueOf(NotificationManagerCompat.from(context).areNotificationsEnabled()));
		} catch (Exception ignored) {}

		return  logInfo;

	}

	public final void sendLog(LogCategory category, final String message, String key) {

		// Any failure while building or serializing drops the log silently, because postLog is
		// never reached.
		try {

			// The caller's key is prefixed, so key "BOOT" is sent as
			// "DDC2_ANDROID_NATIVE_LOG_BOOT".
			HashMap<String, String> column = buildLogParams(category.value, "DDC2_ANDROID_NATIVE_LOG_" + key);
			column.put("msg", message);
			com.google.gson.Gson ddSonGson = new com.google.gson.Gson();
			String data = ddSonGson.toJson(column) + "\n";

			postLog(3, data);

		} catch (Exception e) {
			e.toString();
		}

	}

	/**
	 * 로그 게이트웨이로 로그 전송
	 * @param outerRetryCount 남은 재시도 횟수
	 * @param message 전송할 로그 데이터
	 */
	public final void postLog(int outerRetryCount, final String message) {

		RequestQueue queue = HttpClient.SingletonHolder.INSTANCE;

		// The domain comes from the mobile config when it is loaded and non-blank; a missing
		// config, blank domain or exception falls back to the built-in host, with logEndpoint
		// appended either way.
		String endpoint = null;
		try {
			MobileConfig instance = MobileConfig.MobileConfigHolder.instance;
			MobileConfig.ConfigJsonData config = instance.configData;
			if (config != null) {
				String logGatewayDomain = config.getLogGatewayDomain();
				if (!CommonUtils.isBlank(logGatewayDomain)) {
					endpoint = logGatewayDomain + logEndpoint;
				}
			}
		} catch (Exception e) {
			e.toString();
		}
		if (CommonUtils.isBlank(endpoint)) {
			endpoint = "https://logvision.gameapp.example" + logEndpoint;
		}

		// Both listeners carry the same remaining count: the success listener resends on any
		// status other than 200, the error listener resends while the count is above 1.
		RequestQueue.ResponseListener statusCallback = new StatusRetryCallback(outerRetryCount, this, message);
		RequestQueue.ResponseListener retryCallback = new RetryCallback(outerRetryCount, this, message);
		RequestQueue.PendingRequest request = new RequestQueue.PendingRequest();
		request.url = endpoint;
		request.method = "post";
		request.body = message;
		request.successListener = statusCallback;
		request.errorListener = retryCallback;
		queue.submit(request);

	}

}
