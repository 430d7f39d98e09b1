/*
 * Assembles query-string URLs for the login requests. Builder appends each value as an &name=value
 * pair to one buffer in call order, without removing duplicates, and build joins that buffer to
 * the base URL. commonParam and commonParamForLogin both run defaultParams; they differ only in
 * which render size supplies width and height. Most values go in raw. authFailMessage, email,
 * password and manufacturer are always URL-encoded, while deviceType, udid and deviceIdentifier
 * are encoded only when RenderTypeHelper reports Ejecta2.
 */
package com.cydavan.modules.login;

import android.graphics.Rect;
import android.os.Build;

import com.cydavan.modules.utils.RenderTypeHelper;
import netutil.CommonUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The constructor is private, so only the nested Builder produces URLs.
 */
public class LoginParameter {

	private LoginParameter() {
	}
	
	public static class Builder {
		private String baseUrl = null;
		/**
		 * Language codes that lang accepts; any other code is replaced by DEFAULT_LANG.
		 */
		private final List<String> supportLangs = Arrays.asList("en", "de", "fr", "it", "es", "pt");
		private final String DEFAULT_LANG = "en";
		private final String DEFAULT_CLIENT_TYPE = "mobile";
		
		/**
		 * Every setter appends a pair that starts with &, and build relies on that when it strips
		 * the first character.
		 */
		private StringBuffer paramsBuf = new StringBuffer();
		
		/**
		 * Leaves baseUrl null, and build dereferences baseUrl, so a builder made this way throws
		 * NullPointerException on build.
		 */
		public Builder() {
			
		}
		
		public Builder(String baseUrl) {
			this.baseUrl = baseUrl;
		}

		/**
		 * Width and height come from RenderTypeHelper.getSubWebviewSize; LoginData uses this for
		 * the mobile login request.
		 */
		public Builder commonParamForLogin( Map<String, Object> capabilities, String proc, String pos, final String device, int osVer, String deepLinkUrl, String appsFlyerId ) {
			Rect size = RenderTypeHelper.getSubWebviewSize();
			
			return defaultParams(capabilities, proc, pos, device, osVer, deepLinkUrl, appsFlyerId)
					.width( String.valueOf(size.width()) )
					.height( String.valueOf(size.height()) );
		}
		
		/**
		 * Width and height come from RenderTypeHelper.getCanvasSize; LoginData uses this for the
		 * launching, landing and locator-side URLs.
		 */
		public Builder commonParam( Map<String, Object> capabilities, String proc, String pos, final String device, int osVer, String deepLinkUrl, String appsFlyerId ) {
			Rect size = RenderTypeHelper.getCanvasSize();
			
			return defaultParams(capabilities, proc, pos, device, osVer, deepLinkUrl, appsFlyerId)
					.width( String.valueOf(size.width()) )
					.height( String.valueOf(size.height()) );
		}
		
		/**
		 * Calls toString on the ADID, appVersion, androidRenderType, lang, UDID, deviceIdentifier
		 * and ramSize entries, so each key must be present with a non-null value or a
		 * NullPointerException follows. Parameters come out in the fixed order of this chain,
		 * ending with loginVersion, then deepLinkUrl if one is given.
		 */
		private Builder defaultParams( Map<String, Object> capabilities, String proc, String pos, final String device, int osVer, String deepLinkUrl, String appsFlyerId ) {
			
			Builder paramBuilder = aid( capabilities.get("ADID").toString() )
					.clientAppVer( capabilities.get("appVersion").toString() )
					.clientType(DEFAULT_CLIENT_TYPE)
					.clientVer( capabilities.get("androidRenderType").toString() )
					.deviceType( CommonUtils.trimAllWhitespace(device) )
					.appsFlyerId( appsFlyerId )
					.lang( capabilities.get("lang").toString() )
					.udid( capabilities.get("UDID").toString() )
					.osVersion( osVer )
					.position( pos )
					.proc( proc )
					.useNewLoading()
					.deviceIdentifier( capabilities.get("deviceIdentifier").toString() )
					.manufacturer( Build.MANUFACTURER.toLowerCase() )
					.ramSize( capabilities.get("ramSize").toString() )
					.loginVersion()
					;

			// appends deepLinkUrl to the request when present
			if (deepLinkUrl != null) {
				paramBuilder.deepLinkUrl(deepLinkUrl);
			}

			return paramBuilder;
		}
		
		/**
		 * Uses URLEncoder with UTF-8, so a space becomes + and & becomes %26. If encoding throws,
		 * the raw value is returned instead.
		 */
		private String getEncodedParam( String strUrl ) {
			// Encode the entire param value; keep it unchanged if encoding fails
			try {
				strUrl = URLEncoder.encode(strUrl, "UTF-8");
			} catch (Exception e) {
			}
			return strUrl;
		}

		public Builder useNewLoading(){
			this.paramsBuf.append("&useNewLoading=" + "true");
			return this;
		}

		public Builder aid( String aid ) {
			this.paramsBuf.append("&AID=" + aid);
			return this;
		}
		
		public Builder apiUrl( String apiUrl ) {
			this.paramsBuf.append("&apiUrl=" + apiUrl);
			return this;
		}
		
		public Builder appVersion( String appVersion ) {
			this.paramsBuf.append("&appVersion=" + appVersion);
			return this;
		}
		
		public Builder authAs( String authAs ) {
			this.paramsBuf.append("&authAs=" + authAs);
			return this;
		}
		
		public Builder authFailMessage( String authFailMessage ) {
			// Encoded so that a message containing spaces, & or = stays a single query value.
			this.paramsBuf.append("&authFailMessage=" + getEncodedParam(authFailMessage));
			return this;
		}
		
		public Builder alSkey( String alSkey ) {
			this.paramsBuf.append("&a_l_skey=" + alSkey);
			return this;
		}
		
		public Builder beta() {
			this.paramsBuf.append("&beta=" + "true");
			return this;
		}
		
		public Builder newEjecta() {
			this.paramsBuf.append("&Ejecta2=true");
			return this;
		}
		
		public Builder buildType( String buildType ) {
			this.paramsBuf.append("&buildType=" + buildType);
			return this;
		}

		public Builder clientAppVer( String clientAppVer ) {
			this.paramsBuf.append("&client_app_ver=" + clientAppVer);
			return this;
		}
		
		public Builder clientType() {
			return clientType(DEFAULT_CLIENT_TYPE);
		}
		
		public Builder clientType( String clientType ) {
			this.paramsBuf.append("&client_type=" + clientType);
			return this;
		}
		
		public Builder clientVer( String clientVer ) {
			this.paramsBuf.append("&client_ver=" + "s2");
			return this;
		}

		public Builder deepLinkUrl( String deepLinkUrl ) {
			this.paramsBuf.append("&deepLinkUrl=" + deepLinkUrl);
			return this;
		}
		
		/**
		 * defaultParams has already stripped whitespace from the device name; it is
		 * percent-encoded only in Ejecta2 mode.
		 */
		public Builder deviceType( String device ) {
			String deviceType;
			
			if( RenderTypeHelper.isEjecta2() ) {
				deviceType = getEncodedParam(device);
			} else {
				deviceType = device;
			}
			
			this.paramsBuf.append("&deviceType=" + deviceType);
			return this;
		}
		
		public Builder extCacheConfig( boolean value ) {
			this.paramsBuf.append("&extCacheConfig=" + value);
			return this;
		}
		
		public Builder firstLogin( boolean value ) {
			this.paramsBuf.append("&firstLogin=" + value);
			return this;
		}
		
		public Builder height( String height ) {
			this.paramsBuf.append("&height=" + height);
			return this;
		}
		
		public Builder isIOS() {
			this.paramsBuf.append("&isIOS=false");
			return this;
		}

		public Builder isNative() {
			this.paramsBuf.append("&isNative=true");
			return this;
		}
		
		public Builder lang( String lang ) {
			// indexOf is case-sensitive, so e.g. ja and EN both become en.
			if( this.supportLangs.indexOf(lang) < 0 ) {
				lang = DEFAULT_LANG;
			}
			
			this.paramsBuf.append("&lang=" + lang);
			return this;
		}
		
		public Builder locale( String locale ) {
			this.paramsBuf.append("&locale=" + locale);
			return this;
		}

		public Builder loginVersion() {
			this.paramsBuf.append("&loginVersion=" + "v3");
			return this;
		}
		
		public Builder mobileSound( boolean value ) {
			this.paramsBuf.append("&mobile_sound=" + value);
			return this;
		}
		
		public Builder osVersion( int osVer ) {
			// The suffix is fixed, e.g. SDK 34 gives osVersion=34_64.
			String version = osVer + "_64";

			this.paramsBuf.append("&osVersion=" + version);

			return this;
		}
		
		public Builder pixelHeight( String pixelHeight ) {
			this.paramsBuf.append("&pixelHeight=" + pixelHeight);
			return this;
		}
		
		public Builder pixelWidth( String pixelWidth ) {
			this.paramsBuf.append("&pixelWidth=" + pixelWidth);
			return this;
		}
		
		public Builder platform( String platform ) {
			this.paramsBuf.append("&platform=" + platform);
			return this;
		}
		
		public Builder position( String position ) {
			this.paramsBuf.append("&position=" + position);
			return this;
		}
		
		public Builder proc( String proc ) {
			this.paramsBuf.append("&proc=" + proc);
			return this;
		}
		
		public Builder renderer( String renderer ) {
			this.paramsBuf.append("&renderer=" + renderer);
			return this;
		}
		
		public Builder ts( long ts ) {
			this.paramsBuf.append("&ts=" + ts);
			return this;
		}
		
		/**
		 * Encoded only in Ejecta2 mode, the same rule deviceType and deviceIdentifier use.
		 */
		public Builder udid( String udid ) {
			String deviceId;
			
			if( RenderTypeHelper.isEjecta2() ) {
				deviceId = getEncodedParam(udid);
			} else {
				deviceId = udid;
			}
			
			this.paramsBuf.append("&udid=" + deviceId);
			return this;
		}

		public Builder uHash(String value) {
			this.paramsBuf.append("&uHash=" + value);
			return this;
		}
		
		public Builder width( String width ) {
			this.paramsBuf.append("&width=" + width);
			return this;
		}
		
		public Builder reqNo( int reqNo ) {
			this.paramsBuf.append("&reqNo=" + reqNo);
			return this;
		}

		public Builder scaleX( float value ) {
			// String.valueOf on a float prints 1.0f as 1.0.
			this.paramsBuf.append("&scaleX=" + String.valueOf(value));
			return this;
		}
		
		public Builder scaleY( float value ) {
			this.paramsBuf.append("&scaleY=" + String.valueOf(value));
			return this;
		}
		
		public Builder appsFlyerId( String appsFlyerId ) {
			this.paramsBuf.append("&appsflyer_id=" + appsFlyerId);
			return this;
		}

		public Builder providerId( String providerId ) {
			this.paramsBuf.append("&providerUserId=" + providerId);
			return this;
		}
		
		public Builder providerName( String providerName ) {
			this.paramsBuf.append("&providerName=" + providerName);
			return this;
		}

		/**
		 * Joined as width x height, e.g. 1080 and 1920 give resolution=1080x1920. Neither value is
		 * encoded.
		 */
		public Builder resolution( String width, String height ) {
			this.paramsBuf.append("&resolution=" + width + "x" + height);
			return this;
		}
		
		public Builder email( String email ) {
			this.paramsBuf.append("&email=" + getEncodedParam(email));
			return this;
		}
		
		public Builder password( String password ) {
			this.paramsBuf.append("&password=" + getEncodedParam(password));
			return this;
		}

		public Builder deviceIdentifier( String deviceIdentifier ) {
			String deviceId;

			if( RenderTypeHelper.isEjecta2() ) {
				deviceId = getEncodedParam(deviceIdentifier);
			} else {
				deviceId = deviceIdentifier;
			}

			this.paramsBuf.append("&deviceIdentifier=" + deviceId );
			return this;
		}

		public Builder manufacturer( String manufacturer ) {
			// Encoded in every render mode, unlike deviceType and udid.
			String value = getEncodedParam(manufacturer);
			this.paramsBuf.append("&manufacturer=" + value );
			return this;
		}

		public Builder ramSize( String ramSize ) {
			this.paramsBuf.append("&ramSize=" + ramSize );
			return this;
		}

		// Add a new param only if canUseMultiplyBlendMode will return true for Canvas2D on mobile
		public Builder canUseMultiplyBlendMode() {
			this.paramsBuf.append("&canUseMultiplyBlendMode=" + "true" );
			return this;
		}
		
		public String build() {
			String url = null;
			
			if( baseUrl.indexOf("?") == -1 ) {
				url = this.baseUrl + "?" + paramsBuf.substring(1);
			} else {
				url = this.baseUrl + this.paramsBuf.toString();
			}
			
			return url;
		}
	}
}
