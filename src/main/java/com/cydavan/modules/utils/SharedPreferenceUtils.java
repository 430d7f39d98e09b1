/*
 * Wraps one SharedPreferences file, opened from the application context with mode 0, behind a
 * lazily created singleton. Every accessor first opens the file through initLocalStorage when
 * mLocalStorage is still null, then reads or writes it; writes use commit, which stores
 * synchronously. Errors are logged and swallowed, and reads fall back to null, false or the
 * caller's default.
 */
package com.cydavan.modules.utils;

import android.content.SharedPreferences;
import android.util.Log;

import com.cydavan.MainApplication;

public class SharedPreferenceUtils {
    private static final String TAG = "SharedPreferenceUtils";
    /**
     * Null until initLocalStorage succeeds; each accessor checks it before use.
     */
    public SharedPreferences mLocalStorage;

    private SharedPreferenceUtils() {
    }

    public static SharedPreferenceUtils getInstance() {

        // The holder class is initialized on the first call, and JVM class initialization
        // guarantees a single instance even under concurrent first calls.
        return SharedPreferenceUtils.LazyHolder.INSTANCE;
    }

    public void clearLocalStorage() {
        try {
            // If initialization fails the field stays null, so edit throws and the catch below
            // only logs it.
            if (this.mLocalStorage == null) {
                this.initLocalStorage();
            }

            SharedPreferences.Editor editor = this.mLocalStorage.edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            Log.d("SharedPreferenceUtils", "clearLocalStorage: " + e.toString());
        }

    }

    public boolean initLocalStorage() {
        try {
            // Mode 0 is Context.MODE_PRIVATE; returns false when the context or file cannot be
            // obtained.
            this.mLocalStorage = MainApplication.getContext().getSharedPreferences("Alchemy", 0);
            return true;
        } catch (Exception e) {
            Log.d("SharedPreferenceUtils", "this.initLocalStorage: " + this.toString());
            return false;
        }
    }

    public void removeLocalStorageItem(String key) {
        try {
            if (this.mLocalStorage == null) {
                this.initLocalStorage();
            }

            SharedPreferences.Editor editor = this.mLocalStorage.edit();
            editor.remove(key);
            editor.commit();
        } catch (Exception e) {
            Log.d("SharedPreferenceUtils", "removeLocalStorageItem: " + e.toString());
        }

    }

    public boolean contains(String key) {
        try {
            if (this.mLocalStorage == null) {
                this.initLocalStorage();
            }

            return this.mLocalStorage.contains(key);
        } catch (Exception e) {
            return false;
        }
    }

    public String getLocalStorageItem(String key) {
        try {
            if (this.mLocalStorage == null) {
                this.initLocalStorage();
            }

            // Returns null for an absent key; a non-string value under the key makes getString
            // throw ClassCastException, which also yields null.
            return this.mLocalStorage.getString(key, null);
        } catch (Exception e) {
            Log.d("SharedPreferenceUtils", "getLocalStorageItem: " + e.toString());
            return null;
        }
    }

    public String getLocalStorageItem(String key, String defaultValue) {
        try {
            if (this.mLocalStorage == null) {
                this.initLocalStorage();
            }

            return this.mLocalStorage.getString(key, defaultValue);
        } catch (Exception e) {
            Log.d("SharedPreferenceUtils", "getLocalStorageItem: " + e.toString());
            return defaultValue;
        }
    }

    public boolean getLocalStorageBool(String key) {
        try {
            if (this.mLocalStorage == null) {
                this.initLocalStorage();
            }
            return this.mLocalStorage.getBoolean(key, false);
        } catch (Exception e) {
            Log.d("SharedPreferenceUtils", "getLocalStorageBool: ");
            return false;
        }
    }

    public void setLocalStorageItem(String key, String value) {
        try {
            if (this.mLocalStorage == null) {
                this.initLocalStorage();
            }

            if (this.mLocalStorage.contains(key) && value == this.mLocalStorage.getString(key, null)) {
                return;
            }

            SharedPreferences.Editor editor = this.mLocalStorage.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            Log.d("SharedPreferenceUtils", "setLocalStorageItem: " + e.toString());
        }

    }

    public void setLocalStorageItem(String key, boolean value) {
        try {
            if (this.mLocalStorage == null) {
                this.initLocalStorage();
            }

            // contains is checked first because getBoolean returns false for a missing key, which
            // would otherwise skip storing false under a new key.
            if (this.mLocalStorage.contains(key) && value == this.mLocalStorage.getBoolean(key, false)) {
                return;
            }

            SharedPreferences.Editor editor = this.mLocalStorage.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            Log.d("SharedPreferenceUtils", "setLocalStorageItem: " + e.toString());
        }

    }

    private static class LazyHolder {
        /**
         * Creating the instance does not open the preferences file; that happens on first use.
         */
        private static final SharedPreferenceUtils INSTANCE = new SharedPreferenceUtils();

    }
}
