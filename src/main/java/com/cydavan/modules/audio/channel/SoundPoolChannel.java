/*
 * Plays one sound through a shared Android `SoundPool`. The first `play` call only loads the
 * sample and records its load id; later calls play that id and record the stream id. Both ids use
 * -1 as "none", and stop and release unload the sample and reset both.
 */
package com.cydavan.modules.audio.channel;

import android.media.SoundPool;

import com.cydavan.modules.audio.data.SoundData;

public class SoundPoolChannel implements AudioChannel
{
    private SoundPool soundPool;
    private SoundData data;
    /**
     * Sample id returned by `SoundPool.load`. Only values above 0 count as loaded.
     */
    private int loadId = -1;
    /**
     * Stream id from the last `SoundPool.play`. Only values above 0 count as playing.
     */
    private int playId = -1;
    public SoundPoolChannel(final SoundData data, final SoundPool soundPool) {
        this.data = data;
        this.soundPool = soundPool;
    }
    public int getLoadId() {
        return loadId;
    }
    /**
     * Does nothing, so volume changes have no effect on this channel.
     */
    public void setVolume(float volume) {
    }
    /**
     * Loads with priority 1 and stores the id.
     */
    public int prepare(final String filename) {
        return loadId = soundPool.load(filename, 1);
    }
    /**
     * If nothing is loaded, this call only loads, so the first `play` is silent. Once loaded, it
     * plays at full volume on both sides, priority 1, no loop and normal rate. The load id is
     * returned either way.
     */
    public int play(final String filename){

        if (!isPlayerLoaded()) {
            prepare(filename);
        }
        else {
            playId = soundPool.play(loadId, 1.0F, 1.0F, 1, 0, 1.0F);
        }
        return loadId;
    }
    public boolean isPlayerLoaded() {
        return loadId > 0;
    }
    public void pause() {
        if (isPlayerPlayed()) {
            soundPool.pause(playId);
        }
    }
    private boolean isPlayerPlayed() {
        return playId > 0;
    }
    /**
     * True whenever a stream id exists, including while the sound is still playing.
     */
    public boolean isPaused() {
        return isPlayerPlayed();
    }
    public void resume(final String filename) {
        if (isPlayerPlayed()) {
            soundPool.resume(playId);
        }
    }
    /**
     * Stops the stream, unloads the sample and resets both ids to -1. `release` below does the
     * same steps.
     */
    public void stop() {
        if (isPlayerPlayed()) {
            soundPool.stop(playId);
        }
        playId = -1;
        if(isPlayerLoaded()) {
            soundPool.unload(loadId);
        }
        loadId = -1;
    }
    public void release() {
        if (isPlayerPlayed()) {
            soundPool.stop(playId);
        }
        playId = -1;
        if(isPlayerLoaded()) {
            soundPool.unload(loadId);
        }
        loadId = -1;
    }
}
