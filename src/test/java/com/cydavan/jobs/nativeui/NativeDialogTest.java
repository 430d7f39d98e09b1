package com.cydavan.jobs.nativeui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import gameserver.GameServerStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page's native dialogs: showNativeAlertDialog and showNativeCustomDialog, and their buttons;
 *  its confirm() and prompt(). */
@RunWith(RobolectricTestRunner.class)
public class NativeDialogTest {
    private AppHost host;

    @Test
    public void pageDialogsShowAndAnswerThroughTheirButtons() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            host = new AppHost(server);
            host.launch();
            alertDialog();
            customDialog();
            alertWithoutButtons();
            confirmAndPrompt();
        } finally {
            server.stop();
        }
    }

    /** Buttons fill the neutral, negative and positive slots; "web" opens its URL and keeps the
     *  dialog, "post" sends its action to the page and dismisses it. */
    private void alertDialog() {
        AlertDialog alert = (AlertDialog) nextDialog("showNativeAlertDialog", "{'title':'Out of chips','message':'Buy more?',"
                + "'buttons':[{'name':'Later','action':'close'},{'name':'FAQ','action':'web','params':{'url':'https://help.example/faq'}},"
                + "{'name':'Buy','action':'post','params':{'action':'openShop'}}]}");
        assertEquals("Out of chips", shadowOf(alert).getTitle().toString());
        assertEquals("Buy more?", shadowOf(alert).getMessage().toString());
        assertEquals("Later", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Buy", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent web = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://help.example/faq", web.getDataString());
        assertTrue(alert.isShowing());

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.pumpUntil(() -> RecordingWebViewShadow.scripts.contains("DD.Controller.sendEvent(\"openShop\", {})"), 5000));
        assertFalse(alert.isShowing());
    }

    /** The custom dialog is laid over the window with its title, message and buttons; a dismissing
     *  action sends its page action and hides it, giving touches back to the page. A blank title
     *  shows nothing. */
    private void customDialog() {
        View decor = host.activity().getWindow().getDecorView();
        page("showNativeCustomDialog", "{'title':'Maintenance','message':'Back soon',"
                + "'buttons':[{'name':'OK','action':'post','params':{'action':'customOk'}},{'name':'No action'}]}");
        assertTrue(AppHost.pumpUntil(() -> decor.findViewById(R.id.custom_dialog_title) != null, 5000));
        assertEquals("Maintenance", ((TextView) decor.findViewById(R.id.custom_dialog_title)).getText().toString());
        assertEquals("Back soon", ((TextView) decor.findViewById(R.id.custom_dialog_message)).getText().toString());
        ViewGroup row = decor.findViewById(R.id.custom_dialog_layout_of_button);
        assertEquals(1, row.getChildCount());
        assertEquals("OK", ((TextView) row.getChildAt(0)).getText().toString());
        assertTrue(webViewConsumesTouch());

        row.getChildAt(0).performClick();
        assertTrue(AppHost.pumpUntil(() -> RecordingWebViewShadow.scripts.contains("DD.Controller.sendEvent(\"customOk\", {})"), 5000));
        View root = (View) decor.findViewById(R.id.custom_dialog_loyout_of_background).getParent();
        assertEquals(View.GONE, root.getVisibility());
        assertFalse(webViewConsumesTouch());

        page("showNativeCustomDialog", "{'title':'','message':'Nothing','buttons':[{'name':'OK','action':'close'}]}");
        AppHost.pump(500);
        assertEquals(1, countViews(decor, R.id.custom_dialog_title));
    }

    /** The page's mistake: an alert with no buttons still shows its title and message. */
    private void alertWithoutButtons() {
        AlertDialog alert = (AlertDialog) nextDialog("showNativeAlertDialog", "{'title':'Oops','message':'No buttons'}");
        assertEquals("Oops", shadowOf(alert).getTitle().toString());
        assertTrue(alert.isShowing());
        for (int which : new int[] {AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertNotEquals(View.VISIBLE, alert.getButton(which).getVisibility());
        }
    }

    /** The page's confirm() and prompt(), which show no dialog, are answered as cancelled, so its
     *  script goes on. */
    private void confirmAndPrompt() {
        WebView view = host.webView();
        String url = shadowOf(view).getLastLoadedUrl();
        JsResult confirm = new JsResult(null);
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        shadowOf(view).getWebChromeClient().onJsConfirm(view, url, "Leave the table?", confirm);
        shadowOf(view).getWebChromeClient().onJsPrompt(view, url, "Your name?", "", prompt);
        assertTrue(shadowOf(confirm).wasCancelled());
        assertTrue(shadowOf(prompt).wasCancelled());
    }

    private Dialog nextDialog(String action, String params) {
        int shown = ShadowDialog.getShownDialogs().size();
        page(action, params);
        assertTrue(AppHost.pumpUntil(() -> ShadowDialog.getShownDialogs().size() > shown, 5000));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        return dialogs.get(dialogs.size() - 1);
    }

    /** Whether the web view's touch listener swallows a touch (the page then gets none). */
    private boolean webViewConsumesTouch() {
        View web = host.webView();
        return shadowOf(web).getOnTouchListener().onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static int countViews(View view, int id) {
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                n += countViews(group.getChildAt(i), id);
            }
        }
        return n;
    }

    private void page(String action, String params) {
        host.alert("{\"command\":\"op\",\"action\":\"" + action + "\",\"params\":" + params.replace('\'', '"') + "}");
    }
}
