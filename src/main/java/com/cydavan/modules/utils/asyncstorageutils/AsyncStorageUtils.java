package com.cydavan.modules.utils.asyncstorageutils;

import android.content.Context;

import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.WritableArray;

import storage.NamedStorage;

/**
 * Key/value reads and writes on the app's named databases ("RKStorage", "CRStorage"), each kept
 * as a {@link NamedStorage}. Callbacks get (error, result) as the page's storage API does: error
 * is null on success, and a read's result holds one [key, value] row per key.
 */
public class AsyncStorageUtils {
    private final Context mContext;

    public AsyncStorageUtils(Context context) {
        mContext = context;
    }

    public void multiGet(String[] keys, String dbName, Callback callback) {
        NamedStorage store = new NamedStorage(mContext, dbName);
        WritableArray rows = new WritableArray();
        for (String key : keys) {
            WritableArray row = new WritableArray();
            row.pushString(key);
            row.pushString(store.get(key));
            rows.pushArray(row);
        }
        if (callback != null) {
            callback.invoke(null, rows);
        }
    }

    public void multiSet(ReadableArray pairs, String dbName, Callback callback) {
        NamedStorage store = new NamedStorage(mContext, dbName);
        for (int i = 0; i < pairs.size(); i++) {
            ReadableArray row = pairs.getArray(i);
            store.set(row.getString(0), row.getString(1));
        }
        if (callback != null) {
            callback.invoke((Object) null);
        }
    }

    public void multiRemove(String[] keys, String dbName, Callback callback) {
        NamedStorage store = new NamedStorage(mContext, dbName);
        for (String key : keys) {
            store.remove(key);
        }
        if (callback != null) {
            callback.invoke((Object) null);
        }
    }
}
