package com.cydavan.modules.pushnotification;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;

import app.devpanel.DeveloperPanelHolder;

import app.webview.EjectaWebViewWrapper;

/**
 * Runs one of several unrelated actions on target, chosen by taskId: 0 posts a push bundle, 7
 * closes the developer panel's content, any other id destroys a sub web view. The cast for each
 * case must match the object passed in.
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
