package com.cydavan.jobs.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;
import com.google.gson.JsonObject;

import app.bridge.DoubledownBridge;
import gameserver.GameServerStandIn;
import rating.RatingData;
import rating.RatingManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.cydavan.jobs.rating.Rating.send;
import static com.cydavan.jobs.rating.Rating.stored;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rating prompt from the page: the stored data of the last launch is read back and counted,
 * getCapabilities carries it, ratingsReminder shows the prompt whose buttons save Later, No thanks
 * and Rate (which opens the store of the installer), and ratingsReminderResetCheat clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    private AppHost host;

    @Test
    public void promptAnswersAreSavedReadBackAndReset() throws Exception {
        String version = Rating.version();
        Rating.store("{\"currentVersion\":\"" + version + "\",\"useCount\":4,\"firstUseDate\":1000}");
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            host = new AppHost(server);
            Activity activity = host.launch();
            // The page asks for its capabilities once signed in.
            int pages = RecordingWebViewShadow.urls.size();
            send(host, "guestSignIn", "{}");
            assertTrue(AppHost.pumpUntil(() -> RecordingWebViewShadow.urls.size() > pages, 30000));

            // This launch of the same version counts one more use and keeps the first-use date.
            JsonObject info = ratingInfo();
            assertEquals(version, info.get("currentVersion").getAsString());
            assertEquals(5, info.get("useCount").getAsInt());
            assertEquals(1000, info.get("firstUseDate").getAsLong());
            assertEquals(0, info.get("reminderRequestDate").getAsLong());

            long before = System.currentTimeMillis();
            AlertDialog prompt = prompt();
            assertFalse(shadowOf(prompt).isCancelable());
            click(prompt, AlertDialog.BUTTON_NEUTRAL);
            long reminder = stored().get("reminderRequestDate").getAsLong();
            assertTrue(reminder >= before);
            assertFalse(stored().get("declinedToRate").getAsBoolean());

            click(prompt(), AlertDialog.BUTTON_NEGATIVE);
            assertTrue(stored().get("declinedToRate").getAsBoolean());
            assertFalse(stored().get("ratedCurrentVersion").getAsBoolean());

            // Rate marks this version rated and opens the store the app was installed from.
            String[][] stores = {
                {null, "https://play.google.com/store/apps/details?id=com.cydavan"},
                {"com.amazon.venezia", "http://www.amazon.com/review/create-review?ie=UTF8&asin=B0081JPTXK&channel=reviews-product"},
                {"com.sec.android.app.samsungapps", "samsungapps://ProductDetail/com.cydavan"}};
            for (String[] store : stores) {
                activity.getPackageManager().setInstallerPackageName("com.cydavan", store[0]);
                while (shadowOf(activity).getNextStartedActivity() != null) {
                    // drop what was started before
                }
                click(prompt(), AlertDialog.BUTTON_POSITIVE);
                Intent page = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, page.getAction());
                assertEquals(store[1], page.getDataString());
            }
            assertTrue(stored().get("ratedCurrentVersion").getAsBoolean());

            // The next launch reads all of it back and counts its own use.
            RatingData next = new RatingManager(RuntimeEnvironment.getApplication(),
                    DoubledownBridge.getInstance().storage).ratingData;
            assertEquals(6, next.useCount);
            assertEquals(1000, next.firstUseDate);
            assertEquals(reminder, next.reminderRequestDate);
            assertTrue(next.declinedToRate && next.ratedCurrentVersion);

            send(host, "ratingsReminderResetCheat", "{}");
            assertEquals(new RatingData().toJson(), stored());
            assertEquals(new RatingData().toJson(), ratingInfo());
        } finally {
            server.stop();
        }
    }

    private JsonObject ratingInfo() {
        int skip = RecordingWebViewShadow.scripts.size();
        send(host, "getCapabilities", "{}");
        return Rating.event("capabilities", skip).getAsJsonObject("ratingInfo");
    }

    /** Presses a button of the prompt; the dialog hands the press on through the main looper. */
    private static void click(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        assertTrue(AppHost.pumpUntil(() -> !prompt.isShowing(), 5000));
    }

    private AlertDialog prompt() {
        int shown = ShadowDialog.getShownDialogs().size();
        send(host, "ratingsReminder", "{}");
        assertTrue(AppHost.pumpUntil(() -> ShadowDialog.getShownDialogs().size() > shown, 5000));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        AlertDialog prompt = (AlertDialog) dialogs.get(dialogs.size() - 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ratingsTitle), shadowOf(prompt).getTitle().toString());
        return prompt;
    }
}
