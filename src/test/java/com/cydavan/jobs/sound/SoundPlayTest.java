package com.cydavan.jobs.sound;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.bridge.DoubledownBridge;
import audio.AudioManager;
import audio.AudioPlayer;

import com.cydavan.host.AppHost;

import gameserver.GameServerStandIn;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cydavan.jobs.sound.SoundPacks.au;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job: play a downloaded sound; the page's controls and the activity's pause/resume reach its player. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppHost host;

    @Test
    public void pageControlsReachThePlayerUntilItEnds() throws Exception {
        Path dir = tmp.newFolder().toPath();
        SoundPacks.pack(dir.resolve("audio"), "testpack-1.dat", 600, "spin", "reel/stop");
        GameServerStandIn server = SoundPacks.serve(dir);
        try {
            host = new AppHost(server);
            host.launch();
            assertTrue(SoundPacks.downloadTestpack(host));
            AudioManager audio = DoubledownBridge.getInstance().getAudioManager();
            AudioPlayer spin = audio.players.get("testpack/spin");

            send("play", "{\"sound\":\"testpack/spin\",\"loop\":true}", () -> spin.limePlayers.size() == 1
                    && spin.limePlayers.get(0).isPlaying());
            ExoPlayer lime = spin.limePlayers.get(0);
            assertEquals(Player.REPEAT_MODE_ALL, lime.getRepeatMode());
            send("setVolume", "{\"key\":\"testpack/spin\",\"volume\":0.5}", () -> lime.getVolume() == 0.5f);
            send("setSpeed", "{\"key\":\"testpack/spin\",\"speed\":1.5}",
                    () -> lime.getPlaybackParameters().speed == 1.5f);
            send("pause", "{\"track\":\"testpack/spin\"}", () -> !lime.isPlaying());
            send("resume", "{\"track\":\"testpack/spin\"}", lime::isPlaying);
            send("setPaused", "{\"key\":\"testpack/spin\",\"paused\":true}", () -> !lime.isPlaying());
            send("setPaused", "{\"key\":\"testpack/spin\",\"paused\":false}", lime::isPlaying);
            host.controller.pause();
            assertTrue(AppHost.pumpUntil(() -> !lime.isPlaying(), 20000));
            host.controller.resume();
            assertTrue(AppHost.pumpUntil(lime::isPlaying, 20000));
            send("setLoop", "{\"key\":\"testpack/spin\",\"loop\":false}",
                    () -> !SoundPacks.events("audioEvent").isEmpty());
            assertEquals("{\"type\":\"ended\",\"key\":\"testpack/spin\"}",
                    SoundPacks.events("audioEvent").get(0).toString());
            assertEquals(0, spin.limePlayers.size());

            send("play", "{\"sound\":\"testpack/spin\",\"loop\":true}", () -> spin.limePlayers.size() == 1
                    && spin.limePlayers.get(0).isPlaying());
            ExoPlayer again = spin.limePlayers.get(0);
            send("stop", "{\"key\":\"testpack/spin\"}", () -> spin.limePlayers.isEmpty());
            assertEquals(Player.STATE_IDLE, again.getPlaybackState());

            AudioPlayer reel = audio.players.get("testpack/reel/stop");
            send("play", "{\"sound\":\"testpack/reel/stop\",\"loop\":true}", () -> reel.limePlayers.size() == 1);
            ExoPlayer last = reel.limePlayers.get(0);
            send("unload", "{\"key\":\"testpack/reel/stop\"}", () -> reel.limePlayers.isEmpty());
            assertFalse(audio.players.containsKey("testpack/reel/stop"));
            assertEquals(Player.STATE_IDLE, last.getPlaybackState());
        } finally {
            server.stop();
        }
    }

    private void send(String action, String params, BooleanSupplier done) {
        host.alert(au(action, params));
        assertTrue(action + " " + params, AppHost.pumpUntil(done, 20000));
    }
}
