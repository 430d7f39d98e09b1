/*
 * Runnable that sets one volume on every lime player in a group, skipping null entries; ExoPlayer
 * takes a gain from 0 (silent) to 1 (full). Pixi players are unaffected, and lime players started
 * later use their default volume.
 */
package audio;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.cydavan.modules.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;

public final class SetAllVolumeTask implements java.lang.Runnable {
    public final AudioPlayer player;
    public final float volume;

    public SetAllVolumeTask(AudioPlayer soundData, float volume) {
        this.player = soundData;
        this.volume = volume;
    }

    @Override
    public final void run() {
        AudioPlayer soundData = this.player;
        float volume = this.volume;
        try {
            ArrayList<ExoPlayer> subList = soundData.limePlayers;
            Iterator<ExoPlayer> it = subList.iterator();
            // An exception ends the walk, so later players keep their old volume.
            while (it.hasNext()) {
                Player player = it.next();
                if (player != null) {
                    player.setVolume(volume);
                }
            }
        } catch (Exception e) {
            String error_msg = e.toString();
            AppLogger.getInstance().logException(error_msg, "AudioPlayer.limeSetVolume");
        }
    }
}
