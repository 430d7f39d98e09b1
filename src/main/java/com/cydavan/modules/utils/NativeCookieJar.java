package com.cydavan.modules.utils;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import com.cydavan.modules.AppLogger;

/**
 * Cookie jar backed by the web view's CookieManager, so native requests and the page share
 * cookies.
 */
public class NativeCookieJar extends BaseCookieJar {

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        try {
            String cookieString = CookieManager.getInstance().getCookie(url.toString());
            if (cookieString != null) {
                for (String part : cookieString.split(";")) {
                    Cookie cookie = Cookie.parse(url, part.trim());
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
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
            CookieManager cookieManager = CookieManager.getInstance();
            for (Cookie cookie : cookies) {
                cookieManager.setCookie(url.toString(), cookie.toString());
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e);
        }
    }
}
