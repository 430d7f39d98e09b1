package com.cydavan.jobs.sound;

import com.cydavan.host.AppHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import gameserver.GameServerStandIn;

import java.io.File;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: the page downloads a sound pack; it is fetched once, unzipped into the cache and announced. */
@RunWith(RobolectricTestRunner.class)
public class SoundDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void packIsFetchedUnzippedAndAnnouncedOnce() throws Exception {
        Path dir = tmp.newFolder().toPath();
        SoundPacks.pack(dir.resolve("audio"), "testpack-1.dat", 200, "spin", "sub/win");
        GameServerStandIn server = SoundPacks.serve(dir);
        try {
            AppHost host = new AppHost(server);
            host.launch();
            assertTrue(SoundPacks.downloadTestpack(host));

            JsonObject event = SoundPacks.events("audioDownloaded").get(0);
            assertEquals("testpack", event.get("packName").getAsString());
            JsonArray sounds = event.getAsJsonArray("sounds");
            assertEquals(2, sounds.size());
            assertTrue(sounds.toString(), sounds.toString().contains("\"testpack/spin\"")
                    && sounds.toString().contains("\"testpack/sub/win\""));
            File unzipped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio/testpack");
            assertTrue(new File(unzipped, "sub/win.wav").isFile());
            assertEquals(1, fetches(server, "/audio/testpack-1.dat"));

            host.alert(SoundPacks.download("testpack", "1", ""));
            assertTrue(AppHost.pumpUntil(() -> SoundPacks.events("audioDownloaded").size() == 2, 30000));
            assertEquals(sounds.size(), SoundPacks.events("audioDownloaded").get(1).getAsJsonArray("sounds").size());
            assertEquals(1, fetches(server, "/audio/testpack-1.dat"));
        } finally {
            server.stop();
        }
    }

    static long fetches(GameServerStandIn server, String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }
}
