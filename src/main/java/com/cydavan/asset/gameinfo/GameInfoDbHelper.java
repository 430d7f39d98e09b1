/*
 * Creates the two game info tables when SQLiteOpenHelper first opens the database file.
 * GameInfoDatabase opens the file at schema version 1 and reads columns by position, so the column
 * order here must stay as it is.
 */
package com.cydavan.asset.gameinfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GameInfoDbHelper extends SQLiteOpenHelper {
    static final String CreateGameInfoTableStatement = "CREATE table IF NOT EXISTS game_info(id int primary key unique, scene text, type text, description text, keywords text)";
    static final String CreateGameInfoControlTableStatement = "CREATE table IF NOT EXISTS game_info_control(name text primary key not null unique, value text)";

    public GameInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DDI", "creating GameInfoDb");
        db.execSQL(CreateGameInfoTableStatement);
        db.execSQL(CreateGameInfoControlTableStatement);
    }

    /**
     * An empty hook, so a version change leaves the existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
