package com.cydavan.jobs.nativeui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Clipboard, rotation, the page's local storage, the share sheet and popups. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActionsTest {
    private AppHost host;

    @Test
    public void pageReachesClipboardRotationStorageShareAndPopups() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            // What a former run's SET_LOCAL_STORAGE left in the activity's local storage.
            RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                    .edit().putString("fbAccessToken", "token-from-last-run").commit();
            host = new AppHost(server);
            host.launch();
            clipboard();
            rotation();
            localStorage();
            share();
            popups();
        } finally {
            server.stop();
        }
    }

    private void clipboard() {
        page("copyToClipboard", "{'text':'CODE-42'}");
        ClipboardManager clipboard = (ClipboardManager) host.activity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Portrait turns the web view a quarter; any landscape puts it back and lets the sensor pick
     *  the side, so it reports as landscapeRight. */
    private void rotation() {
        page("updateRotation", "{'rotation':'portrait'}");
        AppHost.pump(300);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity().getRequestedOrientation());
        assertEquals(90f, host.webView().getRotation(), 0f);
        assertEquals("{\"rotation\":\"portrait\"}", answer("getRotation"));

        page("updateRotation", "{'rotation':'landscapeLeft'}");
        AppHost.pump(300);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.activity().getRequestedOrientation());
        assertEquals(0f, host.webView().getRotation(), 0f);
        assertEquals("{\"rotation\":\"landscapeRight\"}", answer("getRotation"));
    }

    /** The launch read the stored token into the capabilities; the page's writes and removals land
     *  in the same storage. */
    private void localStorage() {
        page("guestSignIn", "{}");
        assertTrue(answer("getCapabilities").contains("\"fbAccessToken\":\"token-from-last-run\""));
        SharedPreferences store = host.activity().getPreferences(Context.MODE_PRIVATE);
        page("SET_LOCAL_STORAGE", "{'key':'lobbyTab','data':'slots'}");
        assertEquals("slots", store.getString("lobbyTab", null));
        page("REMOVE_LOCAL_STORAGE", "{'key':'lobbyTab'}");
        assertFalse(store.contains("lobbyTab"));
    }

    /** The chooser carries the page's text; its result, done or cancelled, goes back to the page. */
    private void share() {
        ShadowActivity activity = shadowOf(host.activity());
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            page("sendNativeShareMessage", "{'message':'Join me'}");
            Intent chooser = activity.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Join me", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
            RecordingWebViewShadow.scripts.clear();
            activity.receiveResult(chooser, result, null);
            assertEquals("{\"result\":\"" + (result == Activity.RESULT_OK) + "\"}", answer(null, "completeNativeShare"));
        }
    }

    /** Another URL opens in the browser; the game's store URL, with no store app to open it, says so
     *  in an alert that its OK button closes. */
    private void popups() {
        ShadowActivity activity = shadowOf(host.activity());
        page("openPopup", "{'url':'https://news.example/promo'}");
        Intent view = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/promo", view.getDataString());

        page("openPopup", "{'url':'https://play.google.com/store/apps/details?id=com.cydavan'}");
        assertTrue(AppHost.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.activity().getString(R.string.new_version_fail_message), shadowOf(alert).getMessage().toString());
        assertNull(activity.getNextStartedActivity());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.pump(200);
        assertFalse(alert.isShowing());
    }

    private String answer(String action) {
        RecordingWebViewShadow.scripts.clear();
        return answer(action, action.equals("getCapabilities") ? "capabilities" : action);
    }

    /** Sends the action (if any) and returns the payload of the page event it answers with. */
    private String answer(String action, String event) {
        if (action != null) {
            page(action, "{}");
        }
        String head = "DD.Controller.sendEvent(\"" + event + "\", ";
        String[] found = new String[1];
        assertTrue(AppHost.pumpUntil(() -> {
            synchronized (RecordingWebViewShadow.scripts) {
                for (String script : RecordingWebViewShadow.scripts) {
                    if (script.startsWith(head)) {
                        found[0] = script.substring(head.length(), script.length() - 1);
                        return true;
                    }
                }
            }
            return false;
        }, 10000));
        return found[0];
    }

    private void page(String action, String params) {
        host.alert("{\"command\":\"op\",\"action\":\"" + action + "\",\"params\":" + params.replace('\'', '"') + "}");
    }
}
