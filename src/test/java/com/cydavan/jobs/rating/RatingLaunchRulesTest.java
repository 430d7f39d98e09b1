package com.cydavan.jobs.rating;

import com.cydavan.modules.RemoteStorage;

import app.bridge.DoubledownBridge;
import rating.RatingData;
import rating.RatingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cydavan.jobs.rating.Rating.store;
import static com.cydavan.jobs.rating.Rating.stored;
import static org.junit.Assert.*;

/**
 * How each launch updates the stored rating data that the page weighs (use count, first use,
 * reminder date, declined, rated this version): a new app version starts everything over, and
 * unreadable data is replaced by a fresh record. Each RatingManager built here is one launch, as
 * the bridge builds it, on the app's own storage.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingLaunchRulesTest {

    private RemoteStorage storage;

    private RatingData launch() {
        RatingData data = new RatingManager(RuntimeEnvironment.getApplication(), storage).ratingData;
        assertEquals(data.toJson(), stored());
        return data;
    }

    @Test
    public void newVersionStartsOverAndUnreadableDataIsReplaced() throws Exception {
        String version = Rating.version();
        storage = DoubledownBridge.getInstance().storage; // the bridge counts its own launch here
        long before = System.currentTimeMillis();

        // An update: what the old version's users answered is dropped and this launch not counted.
        store("{\"currentVersion\":\"0.9.0\",\"declinedToRate\":true,\"ratedCurrentVersion\":true,"
                + "\"firstUseDate\":1000,\"useCount\":7,\"reminderRequestDate\":2000}");
        assertEquals(new RatingData().toJson(), launch().toJson());

        // The launch after takes up the new version as its first use.
        RatingData data = launch();
        assertEquals(version, data.currentVersion);
        assertEquals(1, data.useCount);
        assertTrue(data.firstUseDate >= before);
        assertFalse(data.declinedToRate || data.ratedCurrentVersion);

        store("{broken");
        data = launch();
        assertEquals(version, data.currentVersion);
        assertEquals(1, data.useCount);
    }
}
