/*
 * Parses game info JSON with Gson into a GameInfo, stores its items through GameInfoDatabase, and
 * tracks the loaded version as an integer in private SharedPreferences. The version is read once
 * in the constructor and cached in mVersion. save replaces all rows, then updates both the cache
 * and the preference, and isOutOfDate compares a caller's version against the cache. The database
 * instance is used without being opened here, so setupDatabase must have run before save or
 * getGameInfo.
 */
package com.cydavan.asset.gameinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cydavan.models.GameInfo;
import com.cydavan.models.GameInfoItem;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class GameInfoHelper {
    public static final String INVALID_URL = "CHANGE ME WITH THE FINAL ENDPOINT URL";
    public static final String DEFAULT_URL = "CHANGE ME WITH THE FINAL ENDPOINT URL";
    public static final int DEFAULT_VERSION = 0;

    private static final String PREFS_NAME = "game_info";
    private static final String VERSION_KEY = "version";

    Context mAppContext;
    int mVersion;

    public GameInfoHelper(Context context) {
        Log.d("DDI", "GameInfoUrl is " + INVALID_URL);
        mAppContext = context.getApplicationContext();
        // Read from preferences only here; every later check uses mVersion.
        mVersion = loadVersion(context);
    }


    /**
     * Returns null after logging a warning when the text is malformed JSON; only
     * JsonSyntaxException is caught.
     */
    public GameInfo parse(String json) {

        GameInfo gameInfo = null;

        try {
            Gson gson = new Gson();
            gameInfo = gson.fromJson(json, GameInfo.class);

        } catch (JsonSyntaxException e) {
            Log.w("GameInfo", e.getMessage());
        }

        return gameInfo;
    }

    /**
     * Works like the string overload but reads from a stream; the reader is not closed here, so
     * the caller keeps ownership of source.
     */
    public GameInfo parse(InputStream source) {
        GameInfo gameInfo = null;

        try {
            Gson gson = new Gson();
            Reader reader = new InputStreamReader(source);
            gameInfo = gson.fromJson(reader, GameInfo.class);

        } catch (JsonSyntaxException e) {
            Log.w("GameInfo", e.getMessage());
        }

        return gameInfo;
    }

    /**
     * Clearing first removes items that are missing from the new data. The clear also sets the
     * database's control version to "0", while only the preference version is updated afterwards.
     */
    public void save(GameInfo gameInfo) {

        GameInfoDatabase db = GameInfoDatabase.getInstance();

        db.clearGameInfo();

        db.addGameInfo(gameInfo.getItems());

        setVersion(gameInfo.getVersion());
    }

    public GameInfoItem getGameInfo(int gameId) {
        GameInfoDatabase db = GameInfoDatabase.getInstance();

        GameInfoItem gameInfo = db.getGameInfo(gameId);

        return gameInfo;
    }

    /**
     * True only when the cached version is strictly older: a cached 3 is out of date against 4,
     * but not against 3 or 2.
     */
    public boolean isOutOfDate(int version) {
        return mVersion < version;
    }

    public int getCurrentVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;

        storeVersion();
    }

    /**
     * commit writes synchronously, so the value is stored when setVersion returns.
     */
    private void storeVersion() {
        SharedPreferences prefs = mAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            prefs.edit().putInt(VERSION_KEY, mVersion).commit();
        }
    }

    private int loadVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int version = DEFAULT_VERSION;

        if (prefs != null) {
            version = prefs.getInt(VERSION_KEY, DEFAULT_VERSION);
        }

        return version;
    }

}
