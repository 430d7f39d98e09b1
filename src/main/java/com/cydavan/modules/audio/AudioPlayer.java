/*
 * Plays one audio source, given as a path string, through Media3 ExoPlayer instances kept in two
 * groups: players stored under a caller-supplied integer id, and an unkeyed list addressed as a
 * whole by the id -1. Most public calls route on that id to a private pair of methods. Each
 * private method that touches players posts its work to the UI thread through the activity from
 * MainApplication, so the public call returns before the work runs, and posted work runs in the
 * order it was posted. One SoundData object holds the loop, volume, speed and paused values for
 * both groups. When a player finishes, an "ended" message goes to the web view through
 * DoubledownBridge, and that player is released and dropped from its group.
 */
package com.cydavan.modules.audio;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.cydavan.MainApplication;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.audio.data.SoundData;
import app.bridge.DoubledownBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A player is created by play and held in its group until it ends, is stopped, or release runs.
 * Pause and resume keep it in its group.
 */
public class AudioPlayer {
    private final String TAG = "AudioPlayer";
    /**
     * Volume changes smaller than this are skipped. The pixi path compares with the player's
     * current volume; the lime path compares with the value kept in soundData.
     */
    private final float VOLUME_EPSILON = 0.01f;
    private final float SPEED_EPSILON = 0.01f;
    // Id that addresses the lime players instead of a single pixi player
    private final int LIME_ID = -1;
    /**
     * Used only to build each new ExoPlayer.
     */
    private final Context context;
    /**
     * Parsed as a Uri on every play, so every player this object creates plays the same source.
     */
    private final String path;
    /**
     * The lambdas read this field when they run, not when they are posted. A replacement made
     * through setSoundData in between is therefore what they see.
     */
    SoundData soundData;
    /**
     * Holds at most one player per id. Entries leave when their player ends, or through stop,
     * stopAll or release. Iterating a ConcurrentHashMap does not throw when an entry is removed
     * during the loop.
     */
    final Map<Integer, ExoPlayer> pixiPlayerMap;
    /**
     * A plain ArrayList. In this class it is changed only inside UI-thread posts and in the
     * listeners of players built on that thread.
     */
    final ArrayList<ExoPlayer> limePlayerList;

    /**
     * No player exists until play is called. The name parameter is the media path.
     */
    public AudioPlayer(final Context context, final String name) {
        this.context = context;
        this.path = name;
        soundData = new SoundData();

        pixiPlayerMap = new ConcurrentHashMap<>();
        limePlayerList = new ArrayList<>();
    }


    /**
     * Replaces the shared settings. Players that already exist keep their volume, speed and repeat
     * mode until a setter reaches them.
     */
    public void setSoundData(SoundData soundData) {
        this.soundData = soundData;
    }


    /**
     * Queues two separate posts, pixi first and then lime.
     */
    public void release() {
        pixiRelease();
        limeRelease();
    }



    /**
     * If an exception is thrown partway through the loop, the remaining entries are not visited
     * and the clear is skipped.
     */
    private void pixiRelease() {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                for (Map.Entry<Integer, ExoPlayer> entry : pixiPlayerMap.entrySet()) {
                    ExoPlayer exoPlayer = entry.getValue();
                    if (exoPlayer.isPlaying())
                        exoPlayer.stop();
                    exoPlayer.release();
                }
                pixiPlayerMap.clear();
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.pixiRelease");
            }
        });
    }

    private void limeRelease() {
        Activity activityContext = MainApplication.getActivity();
        activityContext.runOnUiThread(() -> {
            try {
                // Removing through the iterator, not through the list, avoids the
                // ConcurrentModificationException that an ArrayList raises when it changes during
                // iteration.
                for (Iterator<ExoPlayer> iterator = limePlayerList.iterator(); iterator.hasNext(); ) {
                    ExoPlayer exoPlayer = iterator.next();
                    if (exoPlayer.isPlaying())
                        exoPlayer.stop();
                    exoPlayer.release();
                    iterator.remove();
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.limeRelease");
            }
        });
    }



    /**
     * Each call builds a new player. For -1 it adds another copy to the lime list, so copies can
     * overlap. For any other id it replaces the player stored under that id.
     */
    public void play(int id) {
        if (id == LIME_ID) {
            limePlay();
        } else {
            pixiPlay(id);
        }
    }

    private void pixiPlay(int id) {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                final Uri uri = Uri.parse(path);

                // A one-element array lets the anonymous listener release the player and null it
                // out, since a captured local variable must be effectively final.
                ExoPlayer[] player = {new ExoPlayer.Builder(context).build()};
                player[0].addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        // A player in REPEAT_MODE_ALL keeps looping and does not reach
                        // STATE_ENDED. Such a player stays in the map until it is stopped,
                        // released or replaced.
                        if (playbackState == Player.STATE_ENDED) {
                            try {
                                // The web view receives the id, the soundData name as key, and
                                // type "ended" under the "audioEvent" channel.
                                Map<String, Object> message = new HashMap<>();
                                message.put("id", id);
                                message.put("key", soundData.name);
                                message.put("type", "ended");
                                DoubledownBridge.getInstance().callWebView(message, "audioEvent");
                                player[0].release();
                                player[0] = null;
                                pixiPlayerMap.remove(id);
                            } catch (Exception e) {
                                Log.d(TAG, "Exception pixiPlay STATE_ENDED : " + e.getMessage());
                            }
                        }
                    }
                });

                MediaItem mediaItem = MediaItem.fromUri(uri);
                player[0].setMediaItem(mediaItem);

                // Loop is the only soundData value applied when a player is created. Volume and
                // speed reach a player only through the setters once it is stored.
                if (soundData.loop) player[0].setRepeatMode(Player.REPEAT_MODE_ALL);

                // prepare loads the media asynchronously and play only sets the player to start
                // once it is ready, so this method returns without waiting for any audio.
                player[0].prepare();
                player[0].play();
                // The player is stored only after prepare and play succeed. If an exception is
                // thrown before this, nothing is stored for the id. A player already stored under
                // the same id is replaced and released.
                ExoPlayer replaced = pixiPlayerMap.put(id, player[0]);
                if (replaced != null) replaced.release();
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(e.toString(),"AudioPlayer.pixiPlay");
            }
        });
    }

    private void limePlay() {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                final Uri uri = Uri.parse(path);

                ExoPlayer[] player = {new ExoPlayer.Builder(context).build()};
                player[0].addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        if (playbackState == Player.STATE_ENDED) {
                            // Unlike the pixi message, this one carries no id, so the receiver
                            // cannot tell which lime copy ended.
                            Map<String, Object> message = new HashMap<>();
                            message.put("key", soundData.name);
                            message.put("type", "ended");
                            DoubledownBridge.getInstance().callWebView(message, "audioEvent");

                            // Drops this one copy from the list before releasing it. The other
                            // lime copies keep playing.
                            limePlayerList.remove(player[0]);
                            player[0].release();
                            player[0] = null;
                        }
                    }
                });

                MediaItem mediaItem = MediaItem.fromUri(uri);
                player[0].setMediaItem(mediaItem);

                if (soundData.loop) player[0].setRepeatMode(Player.REPEAT_MODE_ALL);

                player[0].prepare();
                player[0].play();
                // The player is added only after prepare and play return without throwing.
                limePlayerList.add(player[0]);
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.limePlay");
            }
        });
    }


    /**
     * With -1, every lime copy is stopped and released in one pass.
     */
    public void stop(int id) {
        if (id == LIME_ID) {
            limeStop();
        } else {
            pixiStop(id);
        }
    }

    /**
     * The lime post is queued before the pixi post.
     */
    public void stopAll() {
        limeStop();
        pixiStopAll();
    }

    private void pixiStopAll() {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                for (Map.Entry<Integer, ExoPlayer> entry : pixiPlayerMap.entrySet()) {
                    ExoPlayer exoPlayer = entry.getValue();
                    if (exoPlayer == null) return;
                    if (exoPlayer.isPlaying())
                        exoPlayer.stop();
                    exoPlayer.release();
                }
                pixiPlayerMap.clear();
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.pixiStopAll");
            }
        });
    }

    /**
     * An id with no stored player ends here with no other effect.
     */
    private void pixiStop(int id) {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                ExoPlayer player = pixiPlayerMap.get(id);
                if (player == null) {
                    pixiPlayerMap.remove(id);
                    return;
                }
                // stop runs only if the player is currently playing. release runs in every case,
                // and the entry is then removed so later calls for this id find nothing.
                if (player.isPlaying())
                    player.stop();
                player.release();
                pixiPlayerMap.remove(id);
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.pixiStop");
            }
        });
    }

    private void limeStop() {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                for (Iterator<ExoPlayer> iterator = limePlayerList.iterator(); iterator.hasNext(); ) {
                    ExoPlayer exoPlayer = iterator.next();
                    if (exoPlayer.isPlaying())
                        exoPlayer.stop();
                    exoPlayer.release();
                    iterator.remove();
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.limeStop");
            }
        });
    }



    /**
     * A paused player stays in its group, so resume can continue it from where it paused.
     */
    public void pause(int id) {
        if (id == LIME_ID) {
            limePause();
        } else {
            pixiPause(id);
        }
    }

    public void pauseAll() {
        limePause();
        pixiPauseAll();
    }

    private void pixiPauseAll() {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                for (Map.Entry<Integer, ExoPlayer> entry : pixiPlayerMap.entrySet()) {
                    ExoPlayer exoPlayer = entry.getValue();
                    // isPlaying is false while a player is buffering or already paused, so only
                    // players that are producing audio at that moment are paused.
                    if (exoPlayer != null && exoPlayer.isPlaying())
                        exoPlayer.pause();
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.pixiPauseAll");
            }
        });
    }

    private void pixiPause(int id) {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                ExoPlayer exoPlayer = pixiPlayerMap.get(id);
                if (exoPlayer != null && exoPlayer.isPlaying()) {
                    exoPlayer.pause();
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.pixiPause");
            }
        });
    }

    /**
     * Every copy in the lime list is paused in a single post.
     */
    private void limePause() {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                for (ExoPlayer exoPlayer : limePlayerList) {
                    if (exoPlayer != null && exoPlayer.isPlaying()) {
                        exoPlayer.pause();
                    }
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.limePause");
            }
        });
    }




    /**
     * With -1, every paused lime copy restarts. Any other id affects only that one stored player.
     */
    public void resume(int id) {
        if (id == LIME_ID) {
            limeResume();
        } else {
            pixiResume(id);
        }
    }

    public void resumeAll() {
        limeResume();
        pixiResumeAll();
    }

    private void pixiResumeAll() {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                for (Map.Entry<Integer, ExoPlayer> entry : pixiPlayerMap.entrySet()) {
                    ExoPlayer exoPlayer = entry.getValue();
                    // For a paused player, play continues from its current position rather than
                    // restarting the media.
                    if (exoPlayer != null && !exoPlayer.isPlaying())
                        exoPlayer.play();
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.pixiResumeAll");
            }
        });
    }

    private void pixiResume(int id) {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                ExoPlayer exoPlayer = pixiPlayerMap.get(id);
                if (exoPlayer != null && !exoPlayer.isPlaying()) {
                    exoPlayer.play();
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.pixiResume");
            }
        });
    }

    private void limeResume() {
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                for (ExoPlayer exoPlayer : limePlayerList) {
                    if (exoPlayer != null && !exoPlayer.isPlaying()) {
                        exoPlayer.play();
                    }
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.limeResume");
            }
        });
    }



    public void setVolume(int id, float volume) {
        if(id== LIME_ID) {
            limeSetVolume(volume);
        } else {
            pixiSetVolume(id,volume);
        }
    }

    private void pixiSetVolume(int id, float volume) {
        // The check compares against the volume of the player stored under this id. Changes
        // under 0.01 are ignored. For example, with 0.50 set, 0.505 is skipped and 0.52 is
        // applied.
        // The stored value changes before the UI-thread post, even when no player exists for
        // the id yet.
        soundData.setVolume(volume);
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                ExoPlayer exoPlayer = pixiPlayerMap.get(id);
                if (exoPlayer != null && Math.abs(exoPlayer.getVolume() - volume) >= VOLUME_EPSILON)
                    exoPlayer.setVolume(volume);
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.pixiSetVolume");
            }
        });
    }

    /**
     * The comparison uses the value kept in soundData. For example, if soundData.volume is 0.50, a
     * request of 0.505 returns with nothing posted, while 0.52 is stored and then set on every
     * lime copy. The pixi setters also write soundData, so the comparison is against the last
     * value set through either path.
     */
    private void limeSetVolume(float volume) {
        if (Math.abs(soundData.volume - volume) < VOLUME_EPSILON) return;
        soundData.setVolume(volume);
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                for (ExoPlayer exoPlayer : limePlayerList) {
                    if (exoPlayer != null) {
                        exoPlayer.setVolume(volume);
                    }
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.limeSetVolume");
            }
        });
    }



    public void setSpeed(int id, float speed) {
        if(id == LIME_ID) {
            limeSetSpeed(speed);
        } else {
            pixiSetSpeed(id,speed);
        }
    }

    /**
     * Like the volume setter, this writes soundData before the post, even when no player is stored
     * for the id.
     */
    private void pixiSetSpeed(int id, float speed) {
        // The same per-player check as volume. With a player speed of 1.00, 1.005 is skipped and
        // 1.02 is applied.
        soundData.setSpeed(speed);
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                ExoPlayer exoPlayer = pixiPlayerMap.get(id);
                if (exoPlayer != null
                        && Math.abs(exoPlayer.getPlaybackParameters().speed - speed) >= SPEED_EPSILON)
                    exoPlayer.setPlaybackSpeed(speed);
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.pixiSetSpeed");
            }
        });
    }

    /**
     * Same gate as the lime volume setter. If soundData.speed is 1.00, a request of 1.005 is
     * dropped, while 1.02 is stored and applied to every lime copy.
     */
    private void limeSetSpeed(float speed) {
        if (Math.abs(soundData.speed - speed) < SPEED_EPSILON) return;
        soundData.setSpeed(speed);
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                for (ExoPlayer exoPlayer : limePlayerList) {
                    if (exoPlayer != null) {
                        // setPlaybackSpeed changes only the speed. Other playback parameters of
                        // the player are left as they are.
                        exoPlayer.setPlaybackSpeed(speed);
                    }
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.limeSetSpeed");
            }
        });
    }



    public void setPaused(int id, boolean paused) {
        // A single paused flag covers all ids. Each request reaches its id; pause and resume act
        // only on players whose state differs.
        soundData.setPaused(paused);
        if (paused) {
            pause(id);
        } else {
            resume(id);
        }
    }



    /**
     * Turning loop off lets a player reach STATE_ENDED, which then triggers the ended message and
     * releases that player.
     */
    public void setLoop(int id, boolean loop) {
        if(id==LIME_ID) {
            limeSetLoop(loop);
        } else {
            pixiSetLoop(id,loop);
        }
    }

    private void pixiSetLoop(int id, boolean loop) {
        // Written unconditionally, so later plays for any id, and the lime comparison, start from
        // this value.
        soundData.setIsLoop(loop);
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                ExoPlayer exoPlayer = pixiPlayerMap.get(id);
                if (exoPlayer != null) {
                    if (loop) {
                        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                    } else {
                        exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                    }
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.pixiSetLoop");
            }
        });
    }

    private void limeSetLoop(boolean loop) {
        // If the flag already matches, nothing is posted. For example, setLoop(-1, true) while
        // soundData.loop is true changes no player.
        if (soundData.loop == loop) return;
        soundData.setIsLoop(loop);
        Activity activity = MainApplication.getActivity();
        activity.runOnUiThread(() -> {
            try {
                for (ExoPlayer exoPlayer : limePlayerList) {
                    if (exoPlayer != null) {
                        if (loop) {
                            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                        } else {
                            exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                        }
                    }
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"AudioPlayer.limeSetLoop");
            }
        });
    }
}
