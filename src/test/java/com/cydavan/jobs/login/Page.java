package com.cydavan.jobs.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import gameserver.ReceivedRequest;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's side of sign-in: its messages, the pages it is sent to and the sign-in screens. */
final class Page {
    static final String LOGIN_PAGE = "https://lct.playhub.example/mlogin?";
    static final String LANDING_PAGE = "https://www.playhub.example/m/?";

    private final AppHost host;
    private int seenUrls;

    Page(AppHost host) {
        this.host = host;
        seenUrls = RecordingWebViewShadow.urls.size();
    }

    /** Sends one page message: action with params given as JSON. */
    void send(String action, String params) {
        host.alert("{\"command\":\"op\",\"action\":\"" + action + "\",\"params\":" + params + "}");
    }

    /** Waits for the next URL the web view loads and returns it (null when none comes). */
    String nextUrl() {
        AppHost.pumpUntil(() -> RecordingWebViewShadow.urls.size() > seenUrls, 30000);
        List<String> urls = RecordingWebViewShadow.urls;
        return urls.size() > seenUrls ? urls.get(seenUrls++) : null;
    }

    /** Waits for the next URL, which must start with page, and returns it. */
    String expect(String page) {
        String url = nextUrl();
        assertNotNull("no page loaded, expected " + page, url);
        assertTrue(url, url.startsWith(page));
        return url;
    }

    /** Lets the app work for ms milliseconds and checks that it loaded no page meanwhile. */
    void expectNoPage(long ms) {
        AppHost.pump(ms);
        assertTrue("unexpected page " + RecordingWebViewShadow.urls, RecordingWebViewShadow.urls.size() == seenUrls);
    }

    /** The JSON of the last event of that name sent to the page, waiting for one. */
    static String event(String name) {
        String prefix = "DD.Controller.sendEvent(\"" + name + "\", ";
        AppHost.pumpUntil(() -> last(prefix) != null, 20000);
        String script = last(prefix);
        assertNotNull("no " + name + " event", script);
        return script.substring(prefix.length(), script.length() - 1);
    }

    private static String last(String prefix) {
        List<String> scripts = new ArrayList<>(RecordingWebViewShadow.scripts);
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (scripts.get(i).startsWith(prefix)) {
                return scripts.get(i);
            }
        }
        return null;
    }

    /** The value of a query parameter of url, or null. */
    static String param(String url, String name) {
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** Requests the server received at path, oldest first. */
    List<ReceivedRequest> requests(String path) {
        List<ReceivedRequest> found = new ArrayList<>();
        for (ReceivedRequest r : host.server.requests()) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * Plays Android's part for the screen the app started for a result: runs that activity and
     * hands its result back to the app's activity. Returns the intent the app started.
     */
    Intent finishStartedScreen() {
        ShadowActivity main = shadowOf(host.activity());
        AppHost.pumpUntil(() -> main.peekNextStartedActivityForResult() != null, 20000);
        ShadowActivity.IntentForResult started = main.getNextStartedActivityForResult();
        assertNotNull("no screen started", started);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
            ShadowActivity screen = shadowOf(Robolectric.buildActivity(type, started.intent).setup().get());
            main.receiveResult(started.intent, screen.getResultCode(), screen.getResultIntent());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return started.intent;
    }

    /** Puts an account on the device, holding token as its auth token of tokenType. */
    static void addDeviceAccount(String name, String type, String tokenType, String token) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(name, type);
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, tokenType, token);
    }
}
