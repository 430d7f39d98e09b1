/*
 * Keeps a map from sound keys to AudioPlayer groups and sends bulk commands to them. Pause, resume
 * and stop only post player methods to the UI thread through MainApplication's activity, so they
 * return before anything has changed. stopSound picks one key and stops either all of its lime
 * players (index -1) or one pixi id. releaseAll and releaseExceptCasino schedule each group's
 * release and drop its map entry, so the map empties before the players do. All methods but
 * releaseExceptCasino catch their exception and report it with a method label; a failure partway
 * through skips the remaining players.
 */
package audio;

import android.content.Context;
import com.cydavan.DeferredTask;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.ContextHolder;
import com.cydavan.modules.audio.data.SoundData;
import netutil.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;

public final class AudioManager extends ContextHolder {
    /**
     * Keyed by the sound key and filled by CallbackTask after a successful load; the bulk methods
     * check each value for null before using it.
     */
    public HashMap<String, AudioPlayer> players;
    /**
     * SoundReadyCallback sets this false once its callback finishes; no method in this class reads
     * it.
     */
    public boolean loading;
    /**
     * CallbackTask and AudioPlayerFactory pass this context to each new AudioPlayer; it is not the
     * context given to the constructor and is not set here.
     */
    public Context appContext;

    /**
     * Only swaps the group's SoundData, so later plays read loop from it and ended events read its
     * name; it returns false only if the assignment throws, as it does when player is null.
     */
    public static boolean prepare(AudioPlayer player, SoundData channel) {
        try {
            player.channel = channel;
            return true;
        } catch (Exception e) {
            String error_msg = "Exception" + e.getMessage();
            AppLogger.getInstance().reportException(error_msg, "AudioManager.prepare");
            return false;
        }
    }

    /**
     * Posts two tasks per player, lime pause then pixi pause, so players may still be playing when
     * this returns.
     */
    public final void pauseAll() {
        HashMap<String, AudioPlayer> hashMap = this.players;
        try {
            for (String key : hashMap.keySet()) {
                AudioPlayer soundData = hashMap.get(key);
                if (soundData != null) {
                    MainApplication.getActivity().runOnUiThread(soundData::limePause);
                    MainApplication.getActivity().runOnUiThread(soundData::pixiPauseAll);
                }
            }
        } catch (Exception e) {
            String error_msg = "Exception" + e.toString();
            AppLogger.getInstance().reportException(error_msg, "AudioManager.pauseAllSounds");
        }
    }

    /**
     * Each release is only scheduled, so the entries are gone from the map before the players are
     * actually stopped on the UI thread.
     */
    public final void releaseAll() {
        HashMap<String, AudioPlayer> hashMap = this.players;
        try {
            for (String key : hashMap.keySet()) {
                AudioPlayer soundData = hashMap.get(key);
                if (soundData != null) {
                    soundData.release();
                }
            }
            // Reached only if no release call threw; an exception skips the clear and keeps every
            // entry.
            hashMap.clear();
        } catch (Exception e) {
            String error_msg = "Exception" + e.toString();
            AppLogger.getInstance().reportException(error_msg, "AudioManager.releaseAllSounds");
        }
    }

    /**
     * Mirrors pauseAll: the first task per player is a DeferredTask built from the player and 7,
     * the second resumes every pixi player.
     */
    public final void resumeAll() {
        HashMap<String, AudioPlayer> hashMap = this.players;
        try {
            for (String key : hashMap.keySet()) {
                AudioPlayer soundData = hashMap.get(key);
                if (soundData != null) {
                    MainApplication.getActivity().runOnUiThread(new DeferredTask(soundData, 7));
                    MainApplication.getActivity().runOnUiThread(soundData::pixiResumeAll);
                }
            }
        } catch (Exception e) {
            String error_msg = "Exception" + e.toString();
            AppLogger.getInstance().reportException(error_msg, "AudioManager.resumeAllSounds");
        }
    }

    /**
     * Synchronized like stopSound and releaseExceptCasino, but the lock covers only the
     * scheduling, because the stops run later on the UI thread. Stopping also releases each
     * player, so a stopped sound needs a fresh player to play again.
     */
    public final synchronized void stopAll() {
        HashMap<String, AudioPlayer> hashMap = this.players;
        try {
            for (String key : hashMap.keySet()) {
                AudioPlayer soundData = hashMap.get(key);
                if (soundData != null) {
                    MainApplication.getActivity().runOnUiThread(soundData::limeStop);
                    MainApplication.getActivity().runOnUiThread(soundData::pixiStopAll);
                }
            }
        } catch (Exception e) {
            String error_msg = "Exception" + e.toString();
            AppLogger.getInstance().reportException(error_msg, "AudioManager.stopAllSounds");
        }
    }

    /**
     * channel.key selects the group and channel.index selects what stops: -1 stops every lime
     * player in the group, and any other value stops only the pixi player under that id, e.g.
     * index 3 posts StopTask(group, 3).
     */
    public final synchronized void stopSound(SoundData channel) {
        try {
            // "ALL" stops every player regardless of key; calling the synchronized stopAll is
            // fine because Java monitors are reentrant.
            if (CommonUtils.equalsSafe(channel.channel, "ALL")) {
                stopAll();
            } else {
                // An unknown key returns without reporting anything.
                if (!players.containsKey(channel.key)) {
                    return;
                }
                AudioPlayer soundData = players.get(channel.key);
                int playerId = channel.index;
                if (playerId == -1) {
                    MainApplication.getActivity().runOnUiThread(soundData::limeStop);
                } else {
                    StopTask stopTask = new StopTask(soundData, playerId);
                    MainApplication.getActivity().runOnUiThread(stopTask);
                }
            }
        } catch (Exception e) {
            // The key and channel go into the report so a failing stop can be matched to its
            // request.
            String error_msg = "Exception" + e.toString() + " ::: key = " + channel.key + " ::: channel = " + channel.channel;
            AppLogger.getInstance().reportException(error_msg, "AudioManager.stopSound");
        }
    }

    /**
     * Removes and releases every group whose key does not start with "casino/". Removing through
     * the iterator lets entries leave the HashMap during the walk without a
     * ConcurrentModificationException.
     */
    public final synchronized void releaseExceptCasino() {
        Iterator<String> it = this.players.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (!key.startsWith("casino/")) {
                AudioPlayer player = players.get(key);
                // A null value is skipped and stays in the map.
                if (player == null) {
                    continue;
                }
                player.release();
                it.remove();
            }
        }
    }

    /**
     * Only hands the context to ContextHolder; players and appContext are not assigned here, so
     * they must be set before the other methods run.
     */
    public AudioManager(Context context) {
        super(context);
    }
}
