/*
 * Runnable that switches looping on one pixi player: REPEAT_MODE_ONE for true, REPEAT_MODE_OFF for
 * false, and nothing when the id is absent. Only the live player changes; a player that pixiPlay
 * later creates under the same id takes loop from the group's channel.
 */
package audio;

import androidx.media3.common.Player;
import com.cydavan.modules.AppLogger;

public final class SetLoopTask implements java.lang.Runnable {

    public final AudioPlayer player;
    public final int id;
    public final boolean loop;

    public SetLoopTask(AudioPlayer soundData, int pixiId, boolean loop) {
        this.player = soundData;
        this.id = pixiId;
        this.loop = loop;
    }

    @Override
    public final void run() {
        AudioPlayer soundData = this.player;
        int pixiId = this.id;
        try {
            Player player = soundData.pixiPlayers.get(pixiId);
            if (player != null) {
                boolean loop = this.loop;
                // The inner catch logs a rejected mode under the same label as the outer catch, so
                // both failures read alike in the log.
                try {
                    if (loop) {
                        player.setRepeatMode(Player.REPEAT_MODE_ONE);
                    } else {
                        player.setRepeatMode(Player.REPEAT_MODE_OFF);
                    }
                } catch (Exception e) {
                    String error_msg = e.toString();
                    AppLogger.getInstance().logException(error_msg, "AudioPlayer.pixiSetLoop");
                }
            }
        } catch (Exception e) {
            String error_msg = e.toString();
            AppLogger.getInstance().logException(error_msg, "AudioPlayer.pixiSetLoop");
        }
    }
}
