package com.cydavan.modules.audio.data;

/**
 * One audio message of the page ("sound", "key", "channel", "track", "id", "volume", "speed",
 * "loop", "paused"), as WebDataParser reads it. An AudioPlayer keeps the last one it was prepared
 * with and compares later volume, speed, loop and paused requests against it.
 */
public class SoundData {
    // "sound": the key of the player to play
    public String name;
    public String[] sounds;
    // "key": the key of the player to stop, unload or change
    public String key;
    public String channel;
    // "track": the key of the player to pause or resume
    public String track;
    // "id": a pixi player's id; -1 (no id) addresses the lime players
    public int index = -1;
    public float volume = 1.0f;
    public float speed = 1.0f;
    public boolean loop;
    public boolean paused;

    public void setSound(String sound) {
        this.name = sound;
    }

    public void setSounds(String[] sounds) {
        this.sounds = sounds;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public void setId(int id) {
        this.index = id;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setIsLoop(boolean loop) {
        this.loop = loop;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
