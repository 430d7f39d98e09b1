package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.File;

import sqlite.FrameworkDatabase;

public interface SqliteOpenHelper extends Closeable {
    void setWriteAheadLoggingEnabled(boolean enabled);

    Database getWritableDatabase();

    /**
     * Settings for opening a database: context and callback are required, while name may be null.
     */
    final class Configuration2 {

        @NonNull
        public final Context context;

        @NonNull
        public final Callback2 callback;

        public final String name;

        public final boolean allowDataLossOnRecovery;

        public Configuration2(@NonNull Context context, String name, @NonNull Callback2 callback, boolean allowDataLossOnRecovery) {
            this.context = context;
            this.name = name;
            this.callback = callback;
            this.allowDataLossOnRecovery = allowDataLossOnRecovery;
        }
    }

    abstract class Callback2 {

        /**
         * Deletes the database.
         *
         * @param path The database path.
         */
        public static void deleteDatabase(String path) {
            // In-memory databases (":memory:" in any case) and blank paths have no file, so
            // nothing is deleted; deletion errors are swallowed.
            if (!path.equalsIgnoreCase(":memory:")) {
                if (path.trim().length() == 0) {
                    return;
                }
                try {
                    SQLiteDatabase.deleteDatabase(new File(path));
                } catch (Exception ignored) {
                }
            }
        }
        /**
         * Called when the database needs to be upgraded.
         *
         * @param db         The database.
         * @param oldVersion The old database version.
         * @param newVersion The new database version.
         */
        public abstract void onUpgrade(@NonNull FrameworkDatabase db, int oldVersion, int newVersion);

    }

    /**
     * Factory class to create instances of {@link SqliteOpenHelper} using {@link
     * Configuration2}.
     */
    interface Factory {
        /** Creates an instance using the given configuration. */
        @NonNull
        SqliteOpenHelper create(@NonNull Configuration2 configuration);
    }

}
