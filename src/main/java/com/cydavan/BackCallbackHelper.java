/*
 * Registers the supplied back-invoked callback on the supplied dispatcher at PRIORITY_DEFAULT; the
 * caller owns both objects and any later unregistration.
 */
package com.cydavan;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * 註冊返回鍵監聽
 */
public final class BackCallbackHelper {

    public static void registerBackCallback(final OnBackInvokedDispatcher dispatcher, final OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
