/*
 * Sets the contract shared by `MediaPlayerChannel` and `SoundPoolChannel` for preparing, playing,
 * pausing, resuming and releasing one sound.
 */
package com.cydavan.modules.audio.channel;

public interface AudioChannel {
    int getLoadId();
    void setVolume(float volume);
    int prepare(final String filename);
    int play(final String filename);
    void pause();
    boolean isPaused();
    void resume(final String filename);
    void stop();
    void release();
}
