/*
 * Plays one sound file through an Android `MediaPlayer` that is created on demand and destroyed on
 * stop. Pausing records the position and then stops, which frees the player. Resuming therefore
 * rebuilds the player from the file name, seeks back to the saved position and plays again. Player
 * errors are logged with the sound's name, track and key, and the player is released.
 */
package com.cydavan.modules.audio.channel;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydavan.MainApplication;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.audio.data.SoundData;

import java.io.File;

public class MediaPlayerChannel implements AudioChannel
{
    /**
     * Saved playback position in milliseconds from the last pause. -1 means there is nothing to
     * resume.
     */
    private int curPos = -1;
    private boolean isPlaying = false;
    private MediaPlayer player;
    private SoundData data;
    public MediaPlayerChannel(final SoundData data) {
        this.data = data;
    }

    public int getLoadId() {
        return -1;
    }
    public MediaPlayer getMediaPlayer() {
        return player;
    }
    /**
     * Creates a player only when none exists, so calling it again before release keeps the current
     * player. `MediaPlayer.create` returns null when the file cannot be opened, and then no
     * listener is set. The return value is always -2, because this channel has no load id.
     */
    public int prepare(final String filename) {
        if (null == player) {
            player = MediaPlayer.create(MainApplication.getActivity(), Uri.fromFile(new File(filename)));

            if (null != player) {
                // Returns true, which tells MediaPlayer the error was handled so no completion
                // callback follows. After logging, the player is released.
                player.setOnErrorListener((mp, what, extra) -> {

                    String whatStr;

                    switch(what) {
                        case 1:
                            whatStr = "MEDIA_ERROR_UNKNOWN";
                            break;
                        case 100:
                            whatStr = "MEDIA_ERROR_SERVER_DIED";
                            break;
                        default:
                            whatStr = Integer.toString(what);
                            break;
                    }

                    String extraStr;

                    switch (extra) {
                        case -1010:
                            extraStr = "MEDIA_ERROR_UNSUPPORTED";
                            break;
                        case -1007:
                            extraStr = "MEDIA_ERROR_MALFORMED";
                            break;
                        case -1004:
                            extraStr = "MEDIA_ERROR_IO";
                            break;
                        case -110:
                            extraStr = "MEDIA_ERROR_TIMED_OUT";
                            break;
                        default:
                            extraStr = Integer.toString(extra);
                            break;
                    }

                    // Produces text such as `name-2-key-MEDIA_ERROR_UNKNOWN-MEDIA_ERROR_IO`. Codes
                    // that are not in the switches appear as plain numbers, for example `-5`.
                    StringBuffer sb = new StringBuffer();

                    sb.append(data.name);
                    sb.append("-")
                            .append(data.track)
                            .append("-")
                            .append(data.key)
                            .append("-")
                            .append(whatStr)
                            .append("-")
                            .append(extraStr);

                    LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(sb.toString(), "Failed prepare MediaPlayerChannel");

                    release();
                    return true;
                });
            }

        }
        return -2;
    }
    /**
     * Prepares the player if it is missing, then starts it. The return value is always -2.
     */
    public int play(final String filename) {
        prepare(filename);
        return play();
    }
    /**
     * Looping follows `data.loop` and is applied before every start. If `start` throws
     * `IllegalStateException`, `isPlaying` stays false.
     */
    private int play() {
        if (null != player) {
            player.setLooping(data.loop);
            try {
                player.start();
                isPlaying = true;
            } catch (IllegalStateException ie) {
            }
        }
        return -2;
    }
    /**
     * Saves the current position and then goes through `stop`, which releases the player. A later
     * `resume` must recreate it.
     */
    public void pause() {
        if (null != player && isPlaying) {
            curPos = player.getCurrentPosition();
            stop();
        }
    }
    /**
     * Paused only when not playing and the saved position is above zero. A pause at position 0
     * leaves `curPos` at 0, so that sound counts as not paused and `resume` does nothing.
     */
    public boolean isPaused() {
        return !isPlaying && 0 < curPos;
    }
    /**
     * Rebuilds the player from `filename`, seeks to the saved position and plays. `curPos` is
     * reset to -1 even if the player could not be created or started, so a failed resume cannot be
     * retried.
     */
    public void resume(final String filename) {
        if (isPaused()) {
            prepare(filename);
            if (null != player) {
                try {
                    player.seekTo(curPos);
                    play();
                } catch (IllegalStateException ie) {
                }
            }
            curPos = -1;
        }
    }
    /**
     * `release` runs only when `player.stop()` returns without throwing `IllegalStateException`.
     */
    public void stop() {
        if (null != player) {
            try {
                player.stop();
                release();
            } catch (IllegalStateException ie) {
            }
        }
    }
    /**
     * Clears `isPlaying` but keeps `curPos`, so a position saved by `pause` survives the release.
     */
    public void release() {
        if (null != player) {
            player.release();
            player = null;
            isPlaying = false;
        }
    }
    /**
     * Runs `release` on the main thread's looper after `timeout` milliseconds.
     */
    private void release(int timeout) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> release(), timeout);
    }
    /**
     * Sets the same volume on the left and right channels. When no player exists the call does
     * nothing and the value is not kept for later.
     */
    public void setVolume(float volume) {
        if (null != player) {
            player.setVolume(volume, volume);
        }
    }
}
