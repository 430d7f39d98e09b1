/*
 * Keeps game descriptions in a local SQLite database through one shared instance. setupDatabase
 * opens the writable handle via GameInfoDbHelper, and the query and write methods then use that
 * handle, so it must run first; isEnabled reports whether it succeeded. Rows in game_info are
 * keyed by id and hold scene, type, description and a comma-joined keyword list. game_info_control
 * holds name/value pairs, and its manifestVersion row records the version of the loaded data.
 * clearGameInfo and reset set that version to "0", and isGameInfoOutdated compares it as an
 * integer with a caller's version.
 */
package com.cydavan.asset.gameinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cydavan.models.GameInfoItem;

public class GameInfoDatabase {
    public static final String BUNDLE_DB_NAME = "bundleGameInfoCache.db";
    public static final String DB_NAME = "game_info.db";
    public static final String PREFS_NAME = "GameInfoPrefs";
    public static final String GAME_INFO_CONTROL_TABLE_NAME = "game_info_control";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String MANIFEST_VERSION = "manifestVersion";

    /**
     * Created eagerly, and the private constructor keeps any other instance from being made, so
     * every caller shares one db handle.
     */
    private static GameInfoDatabase ourInstance = new GameInfoDatabase();

    private static final String GAME_INFO_TABLE_NAME = "game_info";

    /**
     * These positions assume SELECT * returns columns in the order of the game_info CREATE
     * statement in GameInfoDbHelper: id, scene, type, description, keywords.
     */
    private static int GI_ID_COL = 0;
    private static int GI_SCENE_COL = 1;
    private static int GI_TYPE_COL = 2;
    private static int GI_DESC_COL = 3;
    private static int GI_KEYWORDS_COL =4;

    private static String GI_ID = "id";
    private static String GI_SCENE = "scene";
    private static String GI_TYPE = "type";
    private static String GI_DESC = "description";
    private static String GI_KEYWORDS = "keywords";

    /**
     * Null until setupDatabase succeeds and again after closeDatabase; the query and write methods
     * dereference it without checking.
     */
    private SQLiteDatabase db = null;

    public static GameInfoDatabase getInstance() {
        return ourInstance;
    }

    private GameInfoDatabase() {
    }

    /**
     * Does nothing when a handle is already open, so repeated calls are cheap; on failure the
     * exception is logged and db stays null, which isEnabled then reports as false.
     */
    public void setupDatabase(Context context) {

        if (db == null) {
            try {
                GameInfoDbHelper dbHelper = new GameInfoDbHelper(context, DB_NAME, null, 1);
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Log.d("DDI", "Unable to getWritable GameInfo DB", e);
            }
        }
    }

    public void closeDatabase() {
        if (db != null) {
            Log.d("DDI", "Closing GameInfo DB");
            db.close();
            // Clearing the field lets a later setupDatabase open the file again.
            db = null;
        }
    }

    public Boolean isEnabled() {
        return db != null ? true : false;
    }

    /**
     * Returns null when no row matches; id is the primary key, so at most one row is expected and
     * the loop stops after the first.
     */
    public GameInfoItem getGameInfo(int gameId) {
        GameInfoItem gameInfo = null;

        Cursor cursor = db.rawQuery("SELECT * FROM " + GAME_INFO_TABLE_NAME + " WHERE " + GI_ID + "= '" + gameId + "'", null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                gameInfo = new GameInfoItem();
                gameInfo.setId(cursor.getInt(GI_ID_COL));
                gameInfo.setScene(cursor.getString(GI_SCENE_COL));
                gameInfo.setType(cursor.getString(GI_TYPE_COL));
                gameInfo.setDescription(cursor.getString(GI_DESC_COL));

                String keywordsString = cursor.getString(GI_KEYWORDS_COL);
                // Reverses the join in addGameInfo, so a stored "a,b,c" becomes the array
                // {"a","b","c"}.
                String keywords[] = keywordsString.split(",");
                gameInfo.setKeywords(keywords);

                break;
            }
        }
        cursor.close();

        return gameInfo;
    }

    /**
     * Each item is upserted: CONFLICT_REPLACE replaces a row with the same id instead of failing.
     * One ContentValues is reused, but all five keys are put again on each pass, so no value
     * carries over between items.
     */
    public void addGameInfo(GameInfoItem[] gameInfo) {
        ContentValues values = new ContentValues();

        for (GameInfoItem gi : gameInfo) {
            values.put(GI_ID, gi.getId());
            values.put(GI_SCENE, gi.getScene());
            values.put(GI_TYPE, gi.getType());
            values.put(GI_DESC, gi.getDescription());

            String keywords = TextUtils.join(",", gi.getKeywords());
            values.put(GI_KEYWORDS, keywords);

            db.insertWithOnConflict(GAME_INFO_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Empties the table and sets the version to "0", so isGameInfoOutdated reports true for any
     * nonzero version afterwards.
     */
    public void clearGameInfo() {
        db.delete(GAME_INFO_TABLE_NAME, null, null);
        updateVersion("0");
    }

    /**
     * update only changes an existing manifestVersion row; with no such row, no rows are affected
     * and nothing is inserted.
     */
    public void updateVersion(String version) {
        ContentValues values = new ContentValues();
        values.put(VALUE, version);
        db.update(GAME_INFO_CONTROL_TABLE_NAME, values, NAME + "=?", new String[]{MANIFEST_VERSION});
    }

    /**
     * Outdated unless the stored value parses to the same integer as version: stored "5" against
     * "5" gives false, while "5" against "6", or no row at all, gives true. An unparsable stored
     * value counts as 0. When a row exists, version itself must parse, or NumberFormatException
     * reaches the caller.
     */
    public boolean isGameInfoOutdated(String version) {
        Boolean gameInfoIsOutdated = true;

        Cursor cursor = db.rawQuery("SELECT value FROM game_info_control WHERE name= 'manifestVersion'", null);

        if (cursor.getCount() > 0) {
            //Only expecting one row...
            while (cursor.moveToNext()) {
                int configVer = Integer.parseInt(version);
                int dbVer = 0;
                try {
                    dbVer = Integer.parseInt(cursor.getString(0));
                } catch (NumberFormatException ex) {
                    //ignore and set ver to 0.
                }

                if (configVer == dbVer) {
                    gameInfoIsOutdated = false;
                }
                break;
            }
        }
        cursor.close();

        return gameInfoIsOutdated;
    }

    /**
     * Opens the database only if it is closed, then writes version "0" so the next outdated check
     * forces a reload. It closes the database again only when it opened it here, which leaves a
     * handle someone else opened untouched.
     */
    public void reset(Context context) {
        Boolean setupDB = false;
        if (db == null) {
            setupDatabase(context);
            setupDB = true;
        }

        if (db != null) {
            updateVersion("0");
            Log.d("DDI", "resetting gameinfo db due to environment switch");
        }

        if (setupDB) {
            closeDatabase();
            db = null;
        }

    }

    /**
     * Returns the stored manifestVersion text, or the empty string when no row exists.
     */
    public String getVersion() {
        String version = "";
        Cursor cursor = db.rawQuery("SELECT value FROM game_info_control WHERE name= 'manifestVersion'", null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                version = cursor.getString(0);
                break;
            }
        }
        cursor.close();
        return version;
    }
}
