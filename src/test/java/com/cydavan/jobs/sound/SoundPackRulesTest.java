package com.cydavan.jobs.sound;

import app.bridge.DoubledownBridge;
import audio.AudioManager;
import audio.AudioPlayer;

import com.cydavan.host.AppHost;
import com.google.gson.JsonObject;

import gameserver.GameServerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cydavan.jobs.sound.SoundDownloadTest.fetches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rules of pack downloads: a pack download unloads the other packs' sounds unless isNotUnload, but
 * keeps "casino/" sounds; a new version is fetched again; "pixi" downloads one file and keeps the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPackRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppHost host;

    @Test
    public void downloadsUnloadOtherPacksButCasinoAndRefetchNewVersions() throws Exception {
        Path dir = tmp.newFolder().toPath();
        SoundPacks.pack(dir.resolve("audio"), "casino-1.dat", 200, "bell");
        SoundPacks.pack(dir.resolve("audio"), "testpack-1.dat", 200, "spin");
        SoundPacks.pack(dir.resolve("audio"), "testpack-2.dat", 200, "spin");
        SoundPacks.pack(dir.resolve("audio"), "slots_abc-1.dat", 200, "reel");
        Files.createDirectories(dir.resolve("fx"));
        Files.write(dir.resolve("fx/coin.wav"), SoundPacks.wav(200));
        GameServerStandIn server = SoundPacks.serve(dir);
        try {
            host = new AppHost(server);
            host.launch();
            AudioManager audio = DoubledownBridge.getInstance().getAudioManager();
            download(SoundPacks.download("casino", "1", ""), 1);
            download(SoundPacks.download("testpack", "1", ",\"isNotUnload\":true"), 2);
            assertEquals(new HashSet<>(Arrays.asList("casino/bell", "testpack/spin")), audio.players.keySet());

            AudioPlayer spin = audio.players.get("testpack/spin");
            host.alert(SoundPacks.au("play", "{\"sound\":\"testpack/spin\",\"loop\":true}"));
            assertTrue(AppHost.pumpUntil(() -> spin.limePlayers.size() == 1, 20000));
            download(SoundPacks.download("slots/abc", "1", ""), 3);
            assertEquals(new HashSet<>(Arrays.asList("casino/bell", "slots/abc/reel")), audio.players.keySet());
            assertTrue(AppHost.pumpUntil(spin.limePlayers::isEmpty, 20000));

            download(SoundPacks.download("testpack", "2", ",\"isNotUnload\":true"), 4);
            assertEquals(1, fetches(server, "/audio/testpack-2.dat"));
            assertTrue(audio.players.containsKey("testpack/spin"));

            host.alert("{\"command\":\"au\",\"action\":\"download\",\"params\":{\"packName\":\"pixi\","
                    + "\"name\":\"fx/coin\",\"url\":\"https://cdn.gameapp.example/fx/coin.wav\"}}");
            assertTrue(AppHost.pumpUntil(() -> SoundPacks.events("audioDownloaded").size() == 5, 30000));
            JsonObject pixi = SoundPacks.events("audioDownloaded").get(4);
            assertEquals("https://cdn.gameapp.example/fx/coin.wav", pixi.get("url").getAsString());
            assertEquals(new HashSet<>(Arrays.asList("casino/bell", "slots/abc/reel", "testpack/spin", "fx/coin")),
                    audio.players.keySet());
        } finally {
            server.stop();
        }
    }

    private void download(String message, int events) {
        host.alert(message);
        assertTrue(message, AppHost.pumpUntil(() -> SoundPacks.events("audioDownloaded").size() == events, 30000));
    }
}
