/*
 * Runnable that stops and releases the pixi player under one id and drops the id from the group's
 * map; stopSound queues it for any index other than -1.
 */
package audio;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.cydavan.modules.AppLogger;

import java.util.concurrent.ConcurrentHashMap;

public final class StopTask implements java.lang.Runnable {
    public final AudioPlayer player;
    public final int id;

    public StopTask(AudioPlayer soundData, int pixiId) {
        this.player = soundData;
        this.id = pixiId;
    }

    @Override
    public final void run() {
        AudioPlayer soundData = this.player;
        int pixiId = this.id;
        ConcurrentHashMap<Integer, ExoPlayer> pixiPlayers = soundData.pixiPlayers;
        try {
            Player player = pixiPlayers.get(pixiId);
            // remove also runs for a missing player, where it does nothing.
            if (player == null) {
                pixiPlayers.remove(pixiId);
                return;
            }
            if (player.isPlaying()) {
                player.stop();
            }
            // The entry is removed only after release returns; if stop or release throws, the
            // entry stays in the map and the error is logged.
            player.release();
            pixiPlayers.remove(pixiId);
        } catch (Exception e) {
            String error_msg = e.toString();
            AppLogger.getInstance().logException(error_msg, "AudioPlayer.pixiStop");
        }
    }
}
