package com.cydavan.jobs.purchase;

import app.bridge.DoubledownBridge;

import com.cydavan.host.AppHost;
import com.cydavan.modules.RemoteStorage;
import com.cydavan.modules.agesignals.model.AmazonAgeSignalsResponse;
import com.cydavan.modules.agesignals.model.GoogleAgeSignalsResponse;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import agesignals.CachedResponseLoader;
import agesignals.AgeSignalsHelper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** removePrilaTorResponse: the cached age-signal answer of the installer's store (Play here) is deleted. */
@RunWith(RobolectricTestRunner.class)
public class AgeSignalCacheTest {
    @Test
    public void removesOnlyTheInstallersCachedAnswer() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            Shop shop = new Shop(server);
            RemoteStorage.StorageWriter writer = DoubledownBridge.getInstance().storage.writer;
            writer.putValueAsync("googlePrilaTorResponse-v0.4",
                    new GoogleAgeSignalsResponse(1, 2, null, 18, 20, "install-1", null).toJson());
            writer.putValueAsync("amazonPrilaTorResponse",
                    new AmazonAgeSignalsResponse("SUCCESSFUL", "VERIFIED", 18, 20, "user-1", null).toJson());
            assertTrue(AppHost.pumpUntil(() -> AgeSignalsHelper.getCachedGoogleResponse() != null, 10000));

            shop.send("removePrilaTorResponse", "{}");
            assertTrue(AppHost.pumpUntil(() -> AgeSignalsHelper.getCachedGoogleResponse() == null, 10000));
            assertNotNull(CachedResponseLoader.getCachedResponse());
        } finally {
            server.stop();
        }
    }
}
