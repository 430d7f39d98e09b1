/*
 * Watches one lime player. When it reaches STATE_ENDED, sends an "ended" audioEvent with the
 * group's channel name to the web view, removes the player from the group's list and releases it.
 */
package audio;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import app.bridge.DoubledownBridge;

import java.util.HashMap;

public final class LimePlaybackEndedListener implements Player.Listener {
    public final AudioPlayer player;
    /**
     * Shared with limePlay; nulling slot 0 after release drops the listener's reference.
     */
    public final ExoPlayer[] mediaPlayers;

    public LimePlaybackEndedListener(AudioPlayer audioPlayer, ExoPlayer[] players) {
        this.player = audioPlayer;
        this.mediaPlayers = players;
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        ExoPlayer[] players = this.mediaPlayers;
        AudioPlayer audioPlayer = this.player;
        if (state == Player.STATE_ENDED) {
            HashMap hashMap = new HashMap();
            hashMap.put("key", audioPlayer.channel.name);
            hashMap.put("type", "ended");
            DoubledownBridge.getInstance().callWebView(hashMap, "audioEvent");
            // Removes by object identity, so other lime players of the same file stay.
            audioPlayer.limePlayers.remove(players[0]);
            players[0].release();
            players[0] = null;
        }
    }
}
