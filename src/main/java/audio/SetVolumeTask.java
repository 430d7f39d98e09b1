/*
 * Runnable that sets the volume of the pixi player under one id. A missing id is ignored, and a
 * player later created under that id starts at the default volume.
 */
package audio;

import androidx.media3.common.Player;
import com.cydavan.modules.AppLogger;

public final class SetVolumeTask implements java.lang.Runnable {
    public final AudioPlayer player;
    public final int id;
    public final float volume;

    public SetVolumeTask(AudioPlayer soundData, int pixiId, float volume) {
        this.player = soundData;
        this.id = pixiId;
        this.volume = volume;
    }

    @Override
    public final void run() {
        AudioPlayer soundData = this.player;
        int pixiId = this.id;
        float volume = this.volume;
        try {
            // Looked up when the task runs on the UI thread, not when it is built.
            Player player = soundData.pixiPlayers.get(pixiId);
            if (player != null) {
                player.setVolume(volume);
            }
        } catch (Exception e) {
            String error_msg = e.toString();
            AppLogger.getInstance().logException(error_msg, "AudioPlayer.pixiSetVolume");
        }
    }
}
