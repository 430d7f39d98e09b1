package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named key/value database of the app (for example "RKStorage"), kept in the preferences file
 * of that name.
 */
public final class NamedStorage {
    public final String name;
    public final SharedPreferences preferences;

    public NamedStorage(Context context, String name) {
        this.name = name;
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The stored value, or null. */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void set(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
