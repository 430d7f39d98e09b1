/*
 * Builds the query string of a login URL. A QueryBuilder made from a LoginUrlBuilder starts the
 * query with the platform processor. appendParams then adds device, app, language and tracking
 * fields, taken from a caller map and from Android build and package data. buildUrl joins the
 * result to a base URL, and toParamMap splits it back into name and value pairs. Every parameter
 * is appended as "&name=value", so the query always starts with "&", and buildUrl relies on that.
 */
package com.cydavan.modules.login.v2;

import android.os.Build;

import androidx.annotation.NonNull;

import com.cydavan.MainApplication;
import com.cydavan.modules.Platform;
import com.cydavan.modules.utils.RenderTypeHelper;

import netutil.CommonUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LoginUrlBuilder {
    public final String baseUrl;
    /**
     * This value is 1-based, because QueryBuilder uses procType - 1 as the index into
     * Platform.values().
     */
    public final int procType;
    public final String appsFlyerId;

    public LoginUrlBuilder(
            final @NonNull String baseUrl,
            final @NonNull int procType,
            final @NonNull String appsFlyerId
    ) {
        this.baseUrl = baseUrl;
        this.procType = procType;
        this.appsFlyerId = appsFlyerId;
    }

    public final static class QueryBuilder {
        public final static List<String> SUPPORTED_LANGUAGES = Arrays.asList(
                "en", "de", "fr", "it", "es", "pt"
        );
        /**
         * The buffer only ever grows by appending, and every segment starts with "&", beginning
         * with the proc segment the constructor writes.
         */
        public final StringBuffer query;
        public final String appsFlyerId;

        public QueryBuilder(final @NonNull LoginUrlBuilder builder) {
            this.query = new StringBuffer();

            final int procType = builder.procType;
            this.appsFlyerId = builder.appsFlyerId;

            // procType 1 selects Platform.values()[0], the first declared constant. 0, or a value
            // above the number of constants, throws ArrayIndexOutOfBoundsException.
            query.append("&proc=").append(Platform.values()[procType - 1].getProcessor());
        }

        /**
         * Splitting on "&" gives an empty first segment, which is skipped. Each remaining segment
         * must be name=value; everything after the first "=" is the value, so a value may hold "=".
         * Values come back as appended, so encoded ones stay encoded.
         */
        public HashMap<String, String> toParamMap() {
            String query = this.query.toString();
            final HashMap<String, String> queryMap = new HashMap<String, String>();

            final String[] queryParams = query.split("&");
            for (String s : queryParams) {
                if (CommonUtils.isBlank(s)) {
                    continue;
                }

                final String[] val = s.split("=", 2);

                // If a name appears twice, the last value wins, because put replaces the earlier
                // entry.
                queryMap.put(val[0], val[1]);
            }

            return queryMap;
        }

        public final @NonNull
        String buildUrl(final String baseUrl) {
            // With a blank base, the raw query is returned with its leading "&" still in place.
            if (CommonUtils.isBlank(baseUrl)) {
                return this.query.toString();
            }

            // When the base has no "?", the leading "&" is dropped, so base "/login" and query
            // "&proc=x" give "/login?proc=x". When "?" is already present, the query is appended
            // whole, giving "/login?a=1&proc=x".
            if (baseUrl.indexOf("?") == -1) {
                return baseUrl + "?" + this.query.substring(1);
            } else {
                return baseUrl + this.query.toString();
            }
        }

        /**
         * params must hold ADID, appVersion, UDID, lang, deviceIdentifier and ramSize, each
         * non-null, because each is read with toString(). position and deepLinkUrl are appended as
         * given, without encoding.
         */
        public final void appendParams(final @NonNull Map params, final @NonNull String position, final String deepLinkUrl) {
            final StringBuffer _query = this.query;
            {
                final String adid = params.get("ADID").toString()
                        , appVersion = params.get("appVersion").toString()
                        , udid = params.get("UDID").toString()
                ;

                final String deviceModel = Build.MODEL
                        , deviceInfo = CommonUtils.getDeviceModel();

                String lang = params.get("lang").toString();

                // Unsupported codes fall back to English, so "ja" becomes "en". The check is
                // case-sensitive, so "EN" also becomes "en".
                if (!SUPPORTED_LANGUAGES.contains(lang)) {
                    lang = "en";
                }

                // adid, appVersion, position and ramSize go in unencoded, while the device fields
                // are encoded. osVersion reads like "33_64".
                _query
                        .append("&AID=").append(adid)
                        .append("&client_app_ver=").append(appVersion)
                        .append("&client_type=mobile")
                        .append("&client_ver=s2")
                        .append("&deviceType=").append(urlEncode(deviceInfo))
                        .append("&lang=").append(urlEncode(lang))
                        .append("&udid=").append(urlEncode(udid))
                        .append("&osVersion=").append(Build.VERSION.SDK_INT)
                        .append("_64")
                        .append("&position=").append(position)
                        .append("&useNewLoading=true")
                ;

                final String hwId = params.get("deviceIdentifier").toString();
                // Locale.ROOT makes the lowercasing independent of the device locale, so locale
                // rules such as the Turkish dotless i do not apply.
                final String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);

                _query
                        .append("&deviceIdentifier=").append(urlEncode(hwId))
                        .append("&manufacturer=").append(urlEncode(manufacturer))
                        .append("&ramSize=").append(params.get("ramSize").toString())
                        .append("&loginVersion=").append("v3");

                // Any exception from the activity lookup or the feature check is swallowed so the
                // URL is still built; the flag is then simply absent.
                try {
                    if (MainApplication.getActivity().getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
                        _query.append("&isGooglePlayOnPC=").append("true");
                    }
                } catch (Exception ignored) {}

                try {
                    if (RenderTypeHelper.isEjecta2()) {
                        // The resolution is the text between the first and second "_", so
                        // "quality_720" yields "720". A value such as "quality_" has no second
                        // part, so the index throws inside the try and the field is left out.
                        String quality = RenderTypeHelper.getRenderOptionStartWith("quality_");
                        if (!CommonUtils.isBlank(quality)) {
                            _query.append("&ejectaResolution=" + quality.split("_")[1]);
                        }
                    }
                } catch (Exception ignored) {

                }

                // AppsFlyer ID
                _query
                        .append("&").append("appsflyer_id=").append(urlEncode(this.appsFlyerId));

                // Deeplink URL
                if (deepLinkUrl != null) {
                    // Unlike appsflyer_id, the deep link is appended unencoded, so any "&" or "="
                    // inside it would split into extra query fields unless the caller has already
                    // encoded it.
                    _query.append("&").append("deepLinkUrl=").append(deepLinkUrl);
                }
            }
        }
    }

    /**
     * Applies form encoding with UTF-8, so a space becomes "+" and "&" becomes "%26". If encoding
     * throws, the input is returned unchanged.
     */
    public static @NonNull
    String urlEncode(final @NonNull String string) {
        try {
            return URLEncoder.encode(string, "UTF-8");
        } catch (Exception e) {
            return string;
        }
    }
}
