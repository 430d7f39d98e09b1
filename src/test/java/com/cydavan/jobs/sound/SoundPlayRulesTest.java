package com.cydavan.jobs.sound;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.bridge.DoubledownBridge;
import audio.AudioManager;
import audio.AudioPlayer;

import com.cydavan.host.AppHost;
import com.google.gson.JsonObject;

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

/**
 * Rules of playing: an id picks one pixi player (no id: the lime players), playing an id again
 * replaces its player, channel "ALL" reaches every player, and a sound never downloaded plays nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppHost host;

    @Test
    public void idPicksPixiPlayerAndAllReachesEveryPlayer() throws Exception {
        Path dir = tmp.newFolder().toPath();
        SoundPacks.pack(dir.resolve("audio"), "testpack-1.dat", 600, "spin", "win");
        GameServerStandIn server = SoundPacks.serve(dir);
        try {
            host = new AppHost(server);
            host.launch();
            assertTrue(SoundPacks.downloadTestpack(host));
            AudioManager audio = DoubledownBridge.getInstance().getAudioManager();
            AudioPlayer spin = audio.players.get("testpack/spin");
            AudioPlayer win = audio.players.get("testpack/win");

            host.alert(au("play", "{\"sound\":\"testpack/none\",\"id\":1}"));
            send("play", "{\"sound\":\"testpack/spin\",\"id\":3,\"loop\":true}", () -> playing(spin, 3));
            send("play", "{\"sound\":\"testpack/spin\",\"id\":4,\"loop\":true}", () -> playing(spin, 4));
            assertEquals(2, audio.players.size());
            assertTrue(spin.limePlayers.isEmpty() && win.pixiPlayers.isEmpty() && win.limePlayers.isEmpty());
            assertFalse(server.logLines().toString().contains("NATIVE_LOG_Audio"));

            ExoPlayer three = spin.pixiPlayers.get(3);
            ExoPlayer four = spin.pixiPlayers.get(4);
            send("pause", "{\"track\":\"testpack/spin\",\"id\":3}", () -> !three.isPlaying());
            send("setVolume", "{\"key\":\"testpack/spin\",\"id\":4,\"volume\":0.2}", () -> four.getVolume() == 0.2f);
            assertTrue(four.isPlaying() && three.getVolume() == 1f);
            send("resume", "{\"track\":\"testpack/spin\",\"id\":3}", three::isPlaying);
            send("stop", "{\"key\":\"testpack/spin\",\"id\":4}", () -> !spin.pixiPlayers.containsKey(4));
            assertEquals(Player.STATE_IDLE, four.getPlaybackState());
            assertTrue(three.isPlaying());
            send("setLoop", "{\"key\":\"testpack/spin\",\"id\":3,\"loop\":false}",
                    () -> !SoundPacks.events("audioEvent").isEmpty());
            JsonObject ended = SoundPacks.events("audioEvent").get(0);
            assertEquals("{\"id\":3,\"type\":\"ended\",\"key\":\"testpack/spin\"}", ended.toString());
            assertTrue(spin.pixiPlayers.isEmpty());

            send("play", "{\"sound\":\"testpack/spin\",\"loop\":true}", () -> spin.limePlayers.size() == 1);
            send("play", "{\"sound\":\"testpack/win\",\"id\":1,\"loop\":true}", () -> playing(win, 1));
            ExoPlayer lime = spin.limePlayers.get(0);
            ExoPlayer one = win.pixiPlayers.get(1);
            send("pause", "{\"channel\":\"ALL\"}", () -> !lime.isPlaying() && !one.isPlaying());
            send("resume", "{\"channel\":\"ALL\"}", () -> lime.isPlaying() && one.isPlaying());
            send("stop", "{\"channel\":\"ALL\"}", () -> spin.limePlayers.isEmpty() && win.pixiPlayers.isEmpty());
            assertEquals(Player.STATE_IDLE, one.getPlaybackState());

            // playing an id again replaces its player; the replaced one does not play on
            send("play", "{\"sound\":\"testpack/spin\",\"id\":3,\"loop\":true}", () -> playing(spin, 3));
            ExoPlayer first = spin.pixiPlayers.get(3);
            send("play", "{\"sound\":\"testpack/spin\",\"id\":3,\"loop\":true}",
                    () -> playing(spin, 3) && spin.pixiPlayers.get(3) != first);
            ExoPlayer second = spin.pixiPlayers.get(3);
            send("stop", "{\"key\":\"testpack/spin\",\"id\":3}", () -> !spin.pixiPlayers.containsKey(3));
            assertFalse(first.isPlaying() || second.isPlaying());

            // a volume asked for one id reaches the next id asked for the same volume
            send("play", "{\"sound\":\"testpack/spin\",\"id\":3,\"loop\":true}", () -> playing(spin, 3));
            send("play", "{\"sound\":\"testpack/spin\",\"id\":4,\"loop\":true}", () -> playing(spin, 4));
            send("setVolume", "{\"key\":\"testpack/spin\",\"id\":3,\"volume\":0.2}",
                    () -> spin.pixiPlayers.get(3).getVolume() == 0.2f);
            send("setVolume", "{\"key\":\"testpack/spin\",\"id\":4,\"volume\":0.2}",
                    () -> spin.pixiPlayers.get(4).getVolume() == 0.2f);
        } finally {
            server.stop();
        }
    }

    private static boolean playing(AudioPlayer player, int id) {
        ExoPlayer exo = player.pixiPlayers.get(id);
        return exo != null && exo.isPlaying();
    }

    private void send(String action, String params, BooleanSupplier done) {
        host.alert(au(action, params));
        assertTrue(action + " " + params, AppHost.pumpUntil(done, 20000));
    }
}
