package com.cydavan.modules.pushnotification;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.facebook.internal.r_2;
import com.google.firebase.messaging.b0_2;
import com.ironsource.Ad;
import com.ironsource.k6_2;
import com.ironsource.q6_2;
import com.ironsource.va_2;

import app.devpanel.DeveloperPanelHolder;

import app.webview.EjectaWebViewWrapper;

/**
 * Runs one of several unrelated actions on target, chosen by taskId. The cast for each case must
 * match the object passed in.
 */
public final class TaskRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    public TaskRunnable(Object object, int i) {
        taskId = i;
        target = object;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                ADMNotificationService.sendNotification((Bundle) target);
                return;
            case 1:
                ((r_2.b_2) target).getClass();
                return;
            case 2:
                b0_2 preferencesQueue = (b0_2) target;
                // Holds d's lock while joining, so d can't change mid-write. Every item is
                // followed by c. Example: items "a","b" with c "," store "a,b,". commit() writes
                // synchronously.
                synchronized (preferencesQueue.d) {
                    android.content.SharedPreferences.Editor edit = preferencesQueue.a.edit();
                    String key = preferencesQueue.b;
                    StringBuilder sb = new StringBuilder();
                    for (String item : preferencesQueue.d) {
                        sb.append(item);
                        sb.append(preferencesQueue.c);
                    }
                    edit.putString(key, sb.toString()).commit();
                }
                return;
            case 3:
                Ad.i((Ad) target);
                return;
            case 4:
                k6_2.I((k6_2) target);
                return;
            case 5:
                q6_2.e((q6_2) target);
                return;
            case 6:
                va_2.d((va_2) target);
                return;
            case 7:
                DeveloperPanelHolder developerPanelHolder = (DeveloperPanelHolder) target;
                View view = developerPanelHolder.contentLayout;
                // Clearing contentLayout makes a repeated run a no-op.
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                    developerPanelHolder.host.removeView(developerPanelHolder.contentLayout);
                    developerPanelHolder.contentLayout = null;
                }
                return;
            // Every unlisted id treats target as a SubWebView. It is detached from the decor view
            // before being destroyed, and any failure is only logged.
            default:
                EjectaWebViewWrapper.SubWebView subWebViewWrapper = (EjectaWebViewWrapper.SubWebView) target;
                try {
                    ViewGroup rootView = (ViewGroup) MainApplication.getActivity().getWindow().getDecorView();
                    rootView.removeView(subWebViewWrapper);
                    subWebViewWrapper.destroy();
                } catch (Exception error) {
                    AppLogger.getInstance().logException(error, "EjectaWebViewWrapper.destroySubWebView");
                }
                return;
        }
    }
}
