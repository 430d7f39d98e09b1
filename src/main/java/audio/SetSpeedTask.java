/*
 * Runnable that sets the playback speed of the pixi player under one id. A missing id is ignored,
 * and a player later created under that id starts at the default speed.
 */
package audio;

import androidx.media3.common.Player;
import com.cydavan.modules.AppLogger;

public final class SetSpeedTask implements java.lang.Runnable {
    public final AudioPlayer player;
    public final int id;
    public final float speed;

    public SetSpeedTask(AudioPlayer soundData, int pixiId, float speed) {
        this.player = soundData;
        this.id = pixiId;
        this.speed = speed;
    }

    @Override
    public final void run() {
        AudioPlayer soundData = this.player;
        int pixiId = this.id;
        float speed = this.speed;
        try {
            // Looked up when the task runs on the UI thread, not when it is built.
            Player player = soundData.pixiPlayers.get(pixiId);
            if (player != null) {
                player.setPlaybackSpeed(speed);
            }
        } catch (Exception e) {
            String error_msg = e.toString();
            AppLogger.getInstance().logException(error_msg, "AudioPlayer.pixiSetSpeed");
        }
    }
}
