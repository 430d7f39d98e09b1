/*
 * Runnable that gives every lime player in a group the same playback speed, e.g. 1.5f plays each
 * at one and a half times normal, skipping null entries. Pixi players keep their speed, and lime
 * players started later begin at the default speed.
 */
package audio;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.cydavan.modules.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;

public final class SetAllSpeedTask implements java.lang.Runnable {

    public final AudioPlayer player;
    public final float speed;

    public SetAllSpeedTask(AudioPlayer soundData, float speed) {
        this.player = soundData;
        this.speed = speed;
    }

    @Override
    public final void run() {
        AudioPlayer soundData = this.player;
        float speed = this.speed;
        try {
            ArrayList<ExoPlayer> subList = soundData.limePlayers;
            Iterator<ExoPlayer> it = subList.iterator();
            // An exception ends the walk, so later players keep their old speed.
            while (it.hasNext()) {
                Player player = it.next();
                if (player != null) {
                    player.setPlaybackSpeed(speed);
                }
            }
        } catch (Exception e) {
            String error_msg = e.toString();
            AppLogger.getInstance().logException(error_msg, "AudioPlayer.limeSetSpeed");
        }
    }
}
