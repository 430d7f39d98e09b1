package com.cydavan.modules.utils;

import okhttp3.CookieJar;

/**
 * The cookie jar type the HTTP clients take: the web view's jar or the Ejecta renderer's.
 */
public abstract class BaseCookieJar implements CookieJar {
}
