package com.cydavan.models;

/**
 * The game info JSON (read with Gson): its version and the list of game entries.
 */
public class GameInfo {
    private int version;
    private GameInfoItem[] items;

    public int getVersion() {
        return version;
    }

    public GameInfoItem[] getItems() {
        return items;
    }
}
