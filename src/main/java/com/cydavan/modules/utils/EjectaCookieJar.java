/*
 * Connects OkHttp's cookie handling to native cookie functions. For a request it reads one
 * semicolon-separated cookie string for the URL and parses it; for a response it writes each
 * cookie back one at a time. Failures are logged, not thrown.
 */
package com.cydavan.modules.utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import com.cydavan.modules.AppLogger;

public class EjectaCookieJar extends BaseCookieJar {

    private final String TAG = EjectaCookieJar.class.getSimpleName();

    /**
     * Both native calls are keyed by the full URL string, so reads and writes for one URL use the
     * same key.
     */
    public native String getCookie(String url);
    public native void setCookie(String url,String cookie);

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        try {
            String cookieString = getCookie(url.toString());
            if (cookieString != null) {
                // Each ';' piece is parsed on its own against the request URL. If an exception
                // occurs, the cookies parsed before it are still returned.
                String[] cookieArray = cookieString.split(";");
                for (int i = 0; i < cookieArray.length; i++) {
                    cookies.add(Cookie.parse(url, cookieArray[i]));
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e);
        }
        return cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        try {
            for (Cookie cookie : cookies) {
                // Makes one native call per cookie and passes Cookie.toString(), which is
                // Set-Cookie style text that includes the attributes.
                setCookie(url.toString(), cookie.toString());
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e);
        }
    }
}
