/*
 * Runnable that resumes the pixi player under one id if it is not playing; a missing id does
 * nothing, and errors are logged, not thrown.
 */
package audio;

import androidx.media3.common.Player;
import com.cydavan.modules.AppLogger;

public final class ResumeTask implements java.lang.Runnable {
    public final AudioPlayer player;
    public final int id;

    public ResumeTask(AudioPlayer soundData, int pixiId) {
        this.player = soundData;
        this.id = pixiId;
    }

    @Override
    public final void run() {
        AudioPlayer soundData = this.player;
        int pixiId = this.id;
        try {
            // Looked up when the task runs, not when it is queued.
            Player player = soundData.pixiPlayers.get(pixiId);
            if (player != null && !player.isPlaying()) {
                player.play();
            }
        } catch (Exception e) {
            String error_msg = e.toString();
            AppLogger.getInstance().logException(error_msg, "AudioPlayer.pixiResume");
        }
    }
}
