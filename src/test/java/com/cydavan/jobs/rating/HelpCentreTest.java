package com.cydavan.jobs.rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.cydavan.modules.helpcenter.DDCHelpCenterActivity;

import app.helpcenter.HelpCenterLauncher;
import com.google.gson.JsonParser;

import gameserver.GameServerStandIn;
import zendesk.core.Zendesk;
import zendesk.support.request.RequestActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cydavan.jobs.rating.Rating.send;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The help centre from the page: openPopup with the help-desk URL sets the player's identity and
 * opens the help centre, whose contact button opens the ticket dialog; the chosen category and
 * reason, the subject and the player's details go to the request screen. An empty subject keeps
 * the dialog open; without the help desk set up, the URL opens in the browser instead.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {
    private static final String POPUP = "{\"url\":\"https://help.zendesk.example/hc\",\"casinoId\":\"c1\","
            + "\"dealerId\":\"d1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"tier\":\"gold\","
            + "\"facebookId\":\"\",\"email\":\"ann@example.com\"}";

    @Test
    public void contactFormOpensRequestWithPlayersDetails() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            AppHost host = new AppHost(server);
            Activity game = host.launch();
            started(game);

            send(host, "openPopup", POPUP);
            Intent intent = started(game);
            assertEquals(DDCHelpCenterActivity.class.getName(), intent.getComponent().getClassName());
            Object identity = field(Zendesk.INSTANCE, "identity");
            assertEquals("Ann Lee", field(identity, "name"));
            assertEquals("ann@example.com", field(identity, "email"));

            Activity help = Robolectric.buildActivity(DDCHelpCenterActivity.class, intent).setup().get();
            Dialog form = contactForm(help);

            // The mistake: no subject. The dialog stays, says why, and nothing is sent.
            form.findViewById(R.id.okBtn).performClick();
            assertTrue(form.isShowing());
            assertEquals(help.getString(R.string.zendesk_subject_hint), ShadowToast.getTextOfLatestToast());
            assertNull(started(help));

            // A purchase issue carries its reason's tag and the player's details.
            choose(form, R.id.purchaseReasonSpinner, 3);
            ((EditText) form.findViewById(R.id.ticketSubject)).setText("Chips missing");
            form.findViewById(R.id.okBtn).performClick();
            assertFalse(form.isShowing());
            Intent request = started(help);
            assertEquals(RequestActivity.class.getName(), request.getComponent().getClassName());
            assertEquals("Chips missing", request.getStringExtra("zendesk.request.subject"));
            assertEquals(46790L, request.getLongExtra("zendesk.request.ticketFormId", 0));
            assertEquals(Arrays.asList("android", "mobile_yes", "purchase_issue_duplicate_purchase"),
                    request.getStringArrayListExtra("zendesk.request.tags"));
            List<String> fields = request.getStringArrayListExtra("zendesk.request.customFields");
            assertEquals("22972810=ann@example.com", fields.get(0));
            String device = fields.get(1);
            assertTrue(device, device.startsWith("360038387292=\nDevice Type: Android "));
            String udid = JsonParser.parseString(server.logLines().get(0)).getAsJsonObject().get("udid").getAsString();
            assertTrue(device, !udid.isEmpty() && device.contains("\nDevice UDID: " + udid + "\n"));
            assertTrue(device, device.contains("\nDealer ID: d1\nCasino ID: c1") && device.endsWith("\nTier: gold"));
            assertFalse(device, device.contains("Facebook ID"));

            // Another category hides the reasons and adds no reason tag.
            form = contactForm(help);
            choose(form, R.id.customFormsSpinner, 1);
            assertEquals(View.GONE, form.findViewById(R.id.purchaseIssueLayout).getVisibility());
            ((EditText) form.findViewById(R.id.ticketSubject)).setText("Game freezes");
            form.findViewById(R.id.okBtn).performClick();
            request = started(help);
            assertEquals(7250L, request.getLongExtra("zendesk.request.ticketFormId", 0));
            assertEquals(Arrays.asList("android", "mobile_yes"), request.getStringArrayListExtra("zendesk.request.tags"));

            // Without the help desk set up, the page's URL opens in the browser with its values.
            HelpCenterLauncher.initialized = false;
            send(host, "openPopup", POPUP);
            Intent web = started(game);
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertTrue(web.getDataString(), web.getDataString().startsWith("https://help.zendesk.example/hc?dummy=dummy&"));
            assertTrue(web.getDataString(), web.getDataString().contains("&casinoId=c1"));
        } finally {
            server.stop();
        }
    }

    /** Presses the help centre's contact button and returns the ticket dialog it opens. */
    private static Dialog contactForm(Activity help) {
        View contact = help.findViewById(R.id.contact_us_button);
        assertEquals(View.VISIBLE, contact.getVisibility());
        contact.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The player picks the item at position in the dialog's spinner. */
    private static void choose(Dialog dialog, int spinnerId, int position) {
        Spinner spinner = dialog.findViewById(spinnerId);
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
    }

    /** The last activity started (from any context), dropping the rest; null when none was. */
    private static Intent started(Activity activity) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
