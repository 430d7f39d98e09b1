/*
 * Watches one pixi player. When it ends, sends an "ended" audioEvent with the id and channel name
 * to the web view, releases the player and drops its id from the group's map.
 */
package audio;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import app.bridge.DoubledownBridge;

import java.util.HashMap;

public final class PlaybackEndedListener implements Player.Listener {
    public final AudioPlayer player;
    public final int id;
    public final ExoPlayer[] mediaPlayers;

    public PlaybackEndedListener(AudioPlayer audioPlayer, int id, ExoPlayer[] players) {
        this.player = audioPlayer;
        this.id = id;
        this.mediaPlayers = players;
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        ExoPlayer[] players = this.mediaPlayers;
        AudioPlayer audioPlayer = this.player;
        int playerId = this.id;
        if (state == Player.STATE_ENDED) {
            try {
                HashMap hashMap = new HashMap();
                hashMap.put("id", playerId);
                hashMap.put("key", audioPlayer.channel.name);
                hashMap.put("type", "ended");
                // The event is sent first, so it goes out even if release or removal later throws.
                DoubledownBridge.getInstance().callWebView(hashMap, "audioEvent");
                players[0].release();
                players[0] = null;
                audioPlayer.pixiPlayers.remove(playerId);
            } catch (Exception e) {
                String error_msg = e.getMessage();
            }
        }
    }
}
