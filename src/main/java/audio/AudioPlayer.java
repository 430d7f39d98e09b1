/*
 * Owns the ExoPlayer instances for one sound file, whose path or URI is the key. Pixi players sit
 * in a concurrent map under caller-chosen ids; lime players sit in an unkeyed list that can hold
 * several at once. setRepeat picks the kind of player and posts the play to the UI thread. Pause,
 * resume and stop walk the matching collection, and the ended listeners remove finished players
 * themselves. The lime list is a plain ArrayList, so calls that touch it need to stay on one
 * thread.
 */
package audio;

import android.content.Context;
import android.net.Uri;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.audio.data.SoundData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Groups one sound's players: pixiPlayers by integer id and limePlayers as a list. channel starts
 * as empty SoundData until AudioManager.prepare replaces it.
 */
public final class AudioPlayer {
    /**
     * Used only to build each new ExoPlayer.
     */
    public final Context context;
    /**
     * Parsed with Uri.parse as the media source of every player; the key in AudioManager's map is
     * a separate value.
     */
    public final String key;
    /**
     * Read at play time for loop and at end time for the event name, so replacing it affects only
     * later plays and events.
     */
    public SoundData channel;
    /**
     * pixiPlay replaces the player under an id and releases the older one.
     */
    public final ConcurrentHashMap<Integer, ExoPlayer> pixiPlayers;
    /**
     * Each limePlay appends, so lime players can overlap; a player leaves the list in limeStop or
     * when it ends.
     */
    public final ArrayList<ExoPlayer> limePlayers;

    public AudioPlayer(Context ctx, String key) {
        this.context = ctx;
        this.key = key;
        this.channel = new SoundData();
        this.pixiPlayers = new ConcurrentHashMap<>();
        this.limePlayers = new ArrayList<>();
    }

    /**
     * The int chooses which player starts: -1 starts a new lime player, and any other value is a
     * pixi id, e.g. setRepeat(2) runs pixiPlay(2) on the UI thread.
     */
    public final void setRepeat(int repeat) {
        if (repeat == -1) {
            MainApplication.getActivity().runOnUiThread(this::limePlay);
        } else {
            MainApplication.getActivity().runOnUiThread(() -> pixiPlay(repeat));
        }
    }

    /**
     * Only schedules two UI-thread tasks; called off the UI thread, the players are still live
     * when this returns. Releasing stops and releases every player, as stopping all does.
     */
    public final void release() {
        MainApplication.getActivity().runOnUiThread(this::pixiStopAll);
        MainApplication.getActivity().runOnUiThread(this::limeStop);
    }

    /**
     * Builds a new player for the file under this id; it is stored only after prepare and play
     * succeed, replacing any player already under the id.
     */
    public final void pixiPlay(int id) {
        try {
            // The one-element array lets the listener reach and clear the same player slot this
            // method fills.
            ExoPlayer[] player = {new ExoPlayer.Builder(context).build()};
            // Added before prepare and play, so the listener sees every state change from the
            // start.
            player[0].addListener(new PlaybackEndedListener(this, id, player));
            player[0].setMediaItem(MediaItem.fromUri(Uri.parse(key)));
            // Loop is the only setting copied into a new player.
            if (channel.loop) player[0].setRepeatMode(Player.REPEAT_MODE_ALL);
            player[0].prepare();
            player[0].play();
            // put returns the player that was under the id; it is stopped and released here so it
            // does not keep playing after losing its map entry.
            ExoPlayer previous = pixiPlayers.put(id, player[0]);
            if (previous != null) {
                if (previous.isPlaying()) previous.stop();
                previous.release();
            }
        } catch (Exception e) {
            // Errors here go to reportException, while the other player methods use logException.
            AppLogger.getInstance().reportException(e.toString(), "AudioPlayer.pixiPlay");
        }
    }

    /**
     * Same build steps as pixiPlay, but the player is appended, so repeated calls play the file
     * several times at once; the lime listener takes it out of the list when it ends.
     */
    public final void limePlay() {
        try {
            ExoPlayer[] player = {new ExoPlayer.Builder(context).build()};
            player[0].addListener(new LimePlaybackEndedListener(this, player));
            player[0].setMediaItem(MediaItem.fromUri(Uri.parse(key)));
            if (channel.loop) player[0].setRepeatMode(Player.REPEAT_MODE_ALL);
            player[0].prepare();
            player[0].play();
            // Added only after play returns, so a build that throws is not stored.
            limePlayers.add(player[0]);
        } catch (Exception e) {
            AppLogger.getInstance().logException(e.toString(), "AudioPlayer.limePlay");
        }
    }

    /**
     * Pauses only players that are playing; paused ones stay in the list.
     */
    public final void limePause() {
        try {
            for (ExoPlayer exoPlayer : limePlayers) {
                if (exoPlayer != null && exoPlayer.isPlaying()) {
                    exoPlayer.pause();
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e.toString(), "AudioPlayer.limePause");
        }
    }

    /**
     * ConcurrentHashMap's values view can be walked while entries are added or removed.
     */
    public final void pixiPauseAll() {
        try {
            for (ExoPlayer exoPlayer : pixiPlayers.values()) {
                if (exoPlayer != null && exoPlayer.isPlaying()) {
                    exoPlayer.pause();
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e.toString(), "AudioPlayer.pixiPauseAll");
        }
    }

    /**
     * Calls play on every pixi player that is not playing, including ones paused by pixiPauseAll
     * or PauseTask.
     */
    public final void pixiResumeAll() {
        try {
            for (ExoPlayer exoPlayer : pixiPlayers.values()) {
                if (exoPlayer != null && !exoPlayer.isPlaying()) {
                    exoPlayer.play();
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e.toString(), "AudioPlayer.pixiResumeAll");
        }
    }

    /**
     * Stops (if playing) and releases every lime player, removing each from the list.
     */
    public final void limeStop() {
        try {
            for (Iterator<ExoPlayer> iterator = limePlayers.iterator(); iterator.hasNext(); ) {
                ExoPlayer exoPlayer = iterator.next();
                if (exoPlayer.isPlaying()) exoPlayer.stop();
                exoPlayer.release();
                // Removing through the iterator keeps the ArrayList walk valid; an exception
                // leaves the rest of the list in place.
                iterator.remove();
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e.toString(), "AudioPlayer.limeStop");
        }
    }

    public final void pixiStopAll() {
        try {
            for (Map.Entry<Integer, ExoPlayer> entry : pixiPlayers.entrySet()) {
                ExoPlayer exoPlayer = entry.getValue();
                // Unlike limeStop, entries are not removed one by one; the clear after the loop
                // empties the map in one step.
                if (exoPlayer.isPlaying()) exoPlayer.stop();
                exoPlayer.release();
            }
            pixiPlayers.clear();
        } catch (Exception e) {
            AppLogger.getInstance().logException(e.toString(), "AudioPlayer.pixiStopAll");
        }
    }
}
