/*
 * Callback through which a page's JavaScript alert text and URL reach the app.
 */
package com.cydavan.modules.ddwebview;

public interface AlertReceiver {
    void onAlert(String url, String msg);
}
