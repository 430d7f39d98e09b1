package com.cydavan.jobs.devpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.cydavan.R;
import com.cydavan.host.AppHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cydavan.jobs.devpanel.DevPanel.click;
import static com.cydavan.jobs.devpanel.DevPanel.text;
import static org.junit.Assert.*;

/**
 * Rating: the panel shows this launch's rating data; toggles and ± buttons change it (a date not
 * set yet stays disabled); Save stores it where the rating prompt reads it and closes the panel;
 * Reset puts the defaults back.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPanelTest {
    private static final int[] VALUES = {R.id.txt_declinedToRate_data, R.id.txt_ratedCurrentVersion_data,
            R.id.txt_firstUseData_data, R.id.txt_useCount_data, R.id.txt_reminderRequestDate_data};

    @Test
    public void changesAreSavedForThePromptAndResetPutsDefaultsBack() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            DevPanel panel = DevPanel.open(new AppHost(server).launch());
            View rating = panel.show(R.id.btn_rating);
            assertArrayEquals(new String[] {"false", "false", "0 days , 0 hour", "1", "disabled"}, texts(rating));
            long firstUse = stored().get("firstUseDate").getAsLong();

            click(rating, R.id.btn_declinedToRate_toggle);
            click(rating, R.id.btn_ratedCurrentVersion_toggle);
            click(rating, R.id.btn_useCount_up);
            click(rating, R.id.btn_useCount_up);
            click(rating, R.id.btn_useCount_down);
            click(rating, R.id.btn_firstUseData_up);
            click(rating, R.id.btn_firstUseData_up);
            click(rating, R.id.btn_firstUseData_down);
            click(rating, R.id.btn_reminderRequestDate_up);
            AppHost.pump(100);
            assertArrayEquals(new String[] {"true", "true", "1 days , 0 hour", "2", "disabled"}, texts(rating));

            click(rating, R.id.btn_save);
            assertEquals(View.GONE, rating.getVisibility());
            assertTrue(AppHost.pumpUntil(() -> stored().get("useCount").getAsInt() == 2, 5000));
            JsonObject saved = stored();
            assertTrue(saved.get("declinedToRate").getAsBoolean() && saved.get("ratedCurrentVersion").getAsBoolean());
            assertEquals(firstUse - 86400000L, saved.get("firstUseDate").getAsLong());
            assertEquals(0, saved.get("reminderRequestDate").getAsLong());

            rating = panel.show(R.id.btn_rating);
            click(rating, R.id.btn_reset);
            AppHost.pump(100);
            assertArrayEquals(new String[] {"false", "false", "disabled", "0", "disabled"}, texts(rating));
            click(rating, R.id.btn_save);
            assertTrue(AppHost.pumpUntil(() -> stored().get("useCount").getAsInt() == 0, 5000));
            assertFalse(stored().has("currentVersion"));
        } finally {
            server.stop();
        }
    }

    private static String[] texts(View rating) {
        String[] texts = new String[VALUES.length];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = text(rating, VALUES[i]);
        }
        return texts;
    }

    /** The rating data as stored in the app's "RKStorage", where the rating prompt reads it. */
    private static JsonObject stored() {
        SharedPreferences storage = RuntimeEnvironment.getApplication().getSharedPreferences("RKStorage", Context.MODE_PRIVATE);
        return JsonParser.parseString(storage.getString("@ddc-mobile:ratings-v2", "{}")).getAsJsonObject();
    }
}
