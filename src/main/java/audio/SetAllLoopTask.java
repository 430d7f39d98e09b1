/*
 * Runnable that sets the repeat mode of every lime player in a group: REPEAT_MODE_ONE when loop is
 * true, REPEAT_MODE_OFF otherwise. Pixi players are left alone, and lime players started later
 * take loop from the group's channel, not from this task.
 */
package audio;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.cydavan.modules.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;

public final class SetAllLoopTask implements java.lang.Runnable {
    public final AudioPlayer player;
    public final boolean loop;

    public SetAllLoopTask(AudioPlayer soundData, boolean loop) {
        this.player = soundData;
        this.loop = loop;
    }

    @Override
    public final void run() {
        AudioPlayer soundData = this.player;
        try {
            ArrayList<ExoPlayer> subList = soundData.limePlayers;
            Iterator<ExoPlayer> it = subList.iterator();
            while (it.hasNext()) {
                Player player = it.next();
                if (player != null) {
                    boolean loop = this.loop;
                    // If one player rejects the mode, the failure is logged and the task returns,
                    // so players later in the list keep their old mode.
                    try {
                        if (loop) {
                            player.setRepeatMode(Player.REPEAT_MODE_ONE);
                        } else {
                            player.setRepeatMode(Player.REPEAT_MODE_OFF);
                        }
                    } catch (Exception e) {
                        String error_msg = e.toString();
                        AppLogger.getInstance().logException(error_msg, "AudioPlayer.limeSetLoop");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            String error_msg = e.toString();
            AppLogger.getInstance().logException(error_msg, "AudioPlayer.limeSetLoop");
        }
    }
}
