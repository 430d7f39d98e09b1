package com.cydavan.start;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import gameserver.GameServerStandIn;
import gameserver.ReceivedRequest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric with the game's servers stood in, then plays the page.
 * It reads the page's messages (one JSON message per line, as the page passes it to alert()) from
 * the file named by -Dmessages, hands each to the web view, and prints what the app did in answer.
 * -Dsounds names the folder the sound packs are served from, -Daccounts a file of e-mail accounts
 * ("email password" a line). Run by name:
 * mvn -q test -Dtest=Start -Dmessages=examples/messages.txt -Dsounds=examples/sounds -Daccounts=examples/accounts.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private int scripts, urls, requests, dialogs, toasts, notifications;

    @Test
    public void run() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            if (System.getProperty("sounds") != null) {
                server.setSoundDir(Paths.get(System.getProperty("sounds")));
            }
            if (System.getProperty("accounts") != null) {
                for (String line : Files.readAllLines(Paths.get(System.getProperty("accounts")), StandardCharsets.UTF_8)) {
                    String[] account = line.trim().split("\\s+", 2);
                    if (account.length == 2) {
                        server.addEmailAccount(account[0], account[1]);
                    }
                }
            }
            AppHost host = new AppHost(server);
            host.launch();
            System.out.println("== started");
            report(host);
            String file = System.getProperty("messages", "examples/messages.txt");
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("== page: " + line);
                host.alert(line);
                AppHost.pump(Long.getLong("pumpMs", 2000));
                report(host);
            }
        } finally {
            server.stop();
        }
    }

    private void report(AppHost host) {
        List<String> js = RecordingWebViewShadow.scripts;
        for (; scripts < js.size(); scripts++) {
            System.out.println("js      " + js.get(scripts));
        }
        List<String> loaded = RecordingWebViewShadow.urls;
        for (; urls < loaded.size(); urls++) {
            System.out.println("url     " + loaded.get(urls));
        }
        List<ReceivedRequest> received = host.server.requests();
        for (; requests < received.size(); requests++) {
            System.out.println("server  " + received.get(requests));
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog dialog = shown.get(dialogs);
            if (dialog instanceof android.app.AlertDialog) {
                ShadowAlertDialog alert = shadowOf((android.app.AlertDialog) dialog);
                System.out.println("dialog  " + alert.getTitle() + " / " + alert.getMessage());
            } else {
                System.out.println("dialog  " + dialog.getClass().getName());
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        List<Toast> shownToasts = shadowOf(app).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            System.out.println("toast   " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            Notification n = posted.get(notifications);
            System.out.println("notify  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started " + started);
        }
    }
}
