/*
 * Builds a login page URL by chaining Builder calls, each of which appends one "&name=value" pair
 * to a single StringBuffer in call order, and then joins that buffer to a base URL in build().
 * commonParamForLogin and commonParam both run defaultParams, which adds a fixed set of client and
 * device fields read from a map, from Build and from RenderTypeHelper. They then add width and
 * height from a different Rect each. Some setters URL-encode their value through getEncodedParam
 * and others append it as given. Nothing removes or replaces a pair, so calling a setter twice
 * puts the key in the URL twice.
 */
package com.cydavan.modules.login.v1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;

import com.cydavan.MainApplication;
import com.cydavan.modules.utils.RenderTypeHelper;
import netutil.CommonUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Has only a private constructor and exists to hold Builder.
 */
public final class LoginParameter {

	private LoginParameter() { }

	/**
	 * Each instance owns its own buffer, so one Builder makes one URL.
	 */
	public static class Builder {

		private String baseUrl = null;

		/**
		 * lang() checks against this list, and any other code is sent as DEFAULT_LANG.
		 */
		private final List<String> supportLangs = Arrays.asList("en", "de", "fr", "it", "es", "pt");
		private final String DEFAULT_LANG = "en";
		/**
		 * Every appended pair starts with '&', and build() relies on this when it turns the first
		 * one into '?'.
		 */
		private StringBuffer paramsBuf = new StringBuffer();

		public Builder() {}
		
		public Builder(String baseUrl) {
			this.baseUrl = baseUrl;
		}

		/**
		 * Takes its size from the sub-webview Rect, while commonParam uses the canvas Rect; the
		 * rest of the parameters are the same.
		 */
		public Builder commonParamForLogin(Map<String, Object> deviceInfos, String proc, String position, String deviceType, int osVersion, String deepLinkUrl, String appsFlyerId) {
			Rect rect = RenderTypeHelper.getSubWebviewSize();
			return defaultParams(deviceInfos, proc, position, deviceType, osVersion, deepLinkUrl, appsFlyerId)
					.width(String.valueOf(rect.width()))
					.height(String.valueOf(rect.height()));

		}

		public Builder commonParam(Map<String, Object> deviceInfos, String proc, String position, String deviceType, int osVersion, String deepLinkUrl, String appsFlyerId) {
			Rect rect = RenderTypeHelper.getCanvasSize();
			return defaultParams(deviceInfos, proc, position, deviceType, osVersion, deepLinkUrl, appsFlyerId)
					.width(String.valueOf(rect.width()))
					.height(String.valueOf(rect.height()));
		}

		/**
		 * deviceInfos must hold ADID, appVersion, lang, UDID, deviceIdentifier and ramSize,
		 * because toString() is called on each value and a missing one throws
		 * NullPointerException.
		 */
		private Builder defaultParams(Map<String, Object> deviceInfos, String proc, String position, String deviceType, int osVersion, String deepLinkUrl, String appsFlyerId) {
			Builder builder = aid(deviceInfos.get("ADID").toString())
					.clientAppVer(deviceInfos.get("appVersion").toString())
					.clientType()
					.clientVer()
					.deviceType(CommonUtils.trimAllWhitespace(deviceType))
					.appsFlyerId(appsFlyerId)
					.lang(deviceInfos.get("lang").toString())
					.udid(deviceInfos.get("UDID").toString())
					.osVersion(osVersion)
					.position(position)
					.proc(proc)
					.useNewLoading()
					.deviceIdentifier(deviceInfos.get("deviceIdentifier").toString())
					.manufacturer(Build.MANUFACTURER.toLowerCase())
					.ramSize(deviceInfos.get("ramSize").toString())
					.loginVersion()
					.isGooglePlayOnPC()
					.ejectaResolution();

			// The deepLinkUrl pair is left out entirely when the value is null, rather than being
			// sent empty.
			if(deepLinkUrl != null) {
				builder.deepLinkUrl(deepLinkUrl);
			}
			return builder;
		}

		public Builder useNewLoading(){
            paramsBuf.append("&useNewLoading=true");
            return this;
        }

		public Builder aid(String aid) {
			paramsBuf.append("&AID="+aid);
			return this;
		}

		public Builder apiUrl(String apiUrl) {
			paramsBuf.append("&apiUrl="+apiUrl);
			return this;
		}

		public Builder authAs(String authAs) {
			paramsBuf.append("&authAs="+authAs);
			return this;
		}

		public Builder authFailMessage(String authFailMessage) {
			// Free text is URL-encoded so that spaces, '&' or '=' cannot split it into extra
			// parameters.
			paramsBuf.append("&authFailMessage="+getEncodedParam(authFailMessage));
			return this;
		}

		public Builder alSkey(String alSkey) {
			paramsBuf.append("&a_l_skey="+alSkey);
			return this;
		}

		public Builder beta() {
			paramsBuf.append("&beta=true");
			return this;
		}

		public Builder newEjecta() {
			paramsBuf.append("&Ejecta2=true");
			return this;
		}

		public Builder buildType(String buildType) {
			paramsBuf.append("&buildType="+buildType);
			return this;
		}

		public Builder clientAppVer(String clientAppVer) {
			paramsBuf.append("&client_app_ver="+clientAppVer);
			return this;
		}

		public Builder clientType() {
			paramsBuf.append("&client_type=mobile");
			return this;
		}

		public Builder clientVer() {
			paramsBuf.append("&client_ver=s2");
			return this;
		}

		public Builder deepLinkUrl(String deepLinkUrl) {
			paramsBuf.append("&deepLinkUrl="+deepLinkUrl);
			return this;
		}

		public Builder deviceType(String deviceType) {
			paramsBuf.append("&deviceType="+getEncodedParam(deviceType));
			return this;
		}

		public Builder height(String height) {
			paramsBuf.append("&height="+height);
			return this;
		}

		public Builder isIOS() {
			paramsBuf.append("&isIOS=false");
			return this;
		}

		public Builder isNative() {
			paramsBuf.append("&isNative=true");
			return this;
		}

		public Builder lang(String lang) {
			// Example: "ko" is not in supportLangs, so indexOf returns -1 and "&lang=en" is
			// appended, while "de" passes through unchanged.
			int langIndex = supportLangs.indexOf(lang);
			String validLangCode = langIndex < 0 ? DEFAULT_LANG : lang;
			paramsBuf.append("&lang=" + getEncodedParam(validLangCode));
			return this;
		}

		public Builder locale(String locale) {
			paramsBuf.append("&locale="+getEncodedParam(locale));
			return this;
		}

		public Builder mobileSound(boolean mobileSound) {
			paramsBuf.append("&mobile_sound="+mobileSound);
			return this;
		}

		public Builder osVersion(int osVersion) {
			// The suffix is always added, so osVersion 30 becomes "&osVersion=30_64".
			paramsBuf.append("&osVersion="+osVersion+"_64");
			return this;
		}

		public Builder pixelHeight(String pixelHeight) {
			paramsBuf.append("&pixelHeight="+pixelHeight);
			return this;
		}

		public Builder pixelWidth(String pixelWidth) {
			paramsBuf.append("&pixelWidth="+pixelWidth);
			return this;
		}

		public Builder platform(String platform) {
			paramsBuf.append("&platform="+platform);
			return this;
		}

		public Builder position(String position) {
			paramsBuf.append("&position="+position);
			return this;
		}

		public Builder proc(String proc) {
			paramsBuf.append("&proc="+proc);
			return this;
		}

		public Builder renderer(String renderer) {
			paramsBuf.append("&renderer="+renderer);
			return this;
		}

		public Builder ts(long ts) {
			paramsBuf.append("&ts="+ts);
			return this;
		}

		public Builder udid(String udid) {
			// The value is encoded only when the Ejecta2 renderer is active; otherwise it is
			// appended raw.
			if (RenderTypeHelper.isEjecta2()) { // 뉴에직타 udid 인코딩 처리
				paramsBuf.append("&udid="+getEncodedParam(udid));
			} else {
				paramsBuf.append("&udid="+udid);
			}
			return this;
		}

		public Builder uHash(String uHash) {
			paramsBuf.append("&uHash="+uHash);
			return this;
		}

		public Builder width(String width) {
			paramsBuf.append("&width="+width);
			return this;
		}

		public Builder reqNo(int seqNo) {
			paramsBuf.append("&reqNo="+seqNo);
			return this;
		}

		public Builder scaleX(float scaleX) {
			paramsBuf.append("&scaleX="+String.valueOf(scaleX));
			return this;
		}

		public Builder scaleY(float scaleY) {
			paramsBuf.append("&scaleY="+String.valueOf(scaleY));
			return this;
		}

		public Builder appsFlyerId(String appsflyerId) {
			paramsBuf.append("&appsflyer_id="+getEncodedParam(appsflyerId));
			return this;
		}

		public Builder providerId(String providerId) {
			paramsBuf.append("&providerUserId="+providerId);
			return this;
		}

		public Builder providerName(String providerName) {
			paramsBuf.append("&providerName="+providerName);
			return this;
		}

		public Builder resolution(String pixelWidth, String pixelHeight) {
			// The two values are joined with 'x', so "1080" and "1920" give
			// "&resolution=1080x1920".
			paramsBuf.append("&resolution="+pixelWidth+"x"+pixelHeight);
			return this;
		}

		public Builder email(String email) {
			paramsBuf.append("&email="+email);
			return this;
		}

		public Builder password(String password) {
			paramsBuf.append("&password="+password);
			return this;
		}

		public Builder deviceIdentifier(String deviceIdentifier) {
			paramsBuf.append("&deviceIdentifier="+getEncodedParam(deviceIdentifier));
			return this;
		}

		public Builder manufacturer(String manufacturer) {
			paramsBuf.append("&manufacturer="+getEncodedParam(manufacturer));
			return this;
		}
		
		public Builder ramSize(String ramSize) {
			paramsBuf.append("&ramSize="+ramSize);
			return this;
		}

		public Builder canUseMultiplyBlendMode() {
			paramsBuf.append("&canUseMultiplyBlendMode="+true);
			return this;
		}

		public Builder loginVersion() {
			paramsBuf.append("&loginVersion="+"v3");
			return this;
		}

		public Builder isGooglePlayOnPC() {
			// Any exception here, such as from a missing activity, is swallowed and the parameter
			// is simply left out.
			try {
				Context ctx = MainApplication.getActivity();
				PackageManager pm = ctx.getPackageManager();
				// Only a present feature adds the pair; there is no "false" form, so the server
				// sees the key missing instead.
				if (pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
					paramsBuf.append("&isGooglePlayOnPC=true");
				}
			} catch (Exception e) {}
			return this;
		}

		/**
		 * Requires Ejecta2 and a "quality_"-prefixed render option; otherwise nothing is appended.
		 */
		public Builder ejectaResolution() {
			try {
				if (RenderTypeHelper.isEjecta2()) {
					String quality = RenderTypeHelper.getRenderOptionStartWith("quality_");
					if(!CommonUtils.isBlank(quality)) {
						// "quality_2" splits into ["quality", "2"], so "&ejectaResolution=2" is
						// sent; an option with nothing after the underscore has no index 1, and
						// the exception is swallowed.
						String[] splitResult = quality.split("_");
						paramsBuf.append("&ejectaResolution="+splitResult[1]);
					}
				}
			} catch (Exception e) {}
			return this;
		}

		public String build() {  // url에 이미 ?가 들어 있는 경우, &로 append
			// substring(1) drops the leading '&', so the base URL "u" with "&AID=a&lang=en" gives
			// "u?AID=a&lang=en"; if the base already has '?', the pairs are appended with their
			// '&' kept. baseUrl must be set through the one-argument constructor.
			if (baseUrl.indexOf("?") == -1) {
				return baseUrl + "?" + paramsBuf.substring(1);
			} else {
				return baseUrl + paramsBuf.toString();
			}
		}

		/**
		 * If encoding fails, the raw text is returned so that the parameter is still sent.
		 */
		private String getEncodedParam(String raw) {
			try {
				return URLEncoder.encode(raw, "UTF-8");
			} catch (Exception e) {
				return raw;
			}
		}
	}
}
