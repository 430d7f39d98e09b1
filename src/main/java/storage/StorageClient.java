package storage;

import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.WritableArray;

import java.util.HashMap;

/**
 * The app's key/value storage: reads and writes the named databases in {@link #stores}, the page's
 * data in "RKStorage". Callbacks get (error, result) like the page's storage API: error is null on
 * success, and a read's result holds one [key, value] row per key.
 */
public final class StorageClient {
    public static final String DEFAULT_STORE = "RKStorage";

    public HashMap<String, NamedStorage> stores;

    private NamedStorage store() {
        return stores.get(DEFAULT_STORE);
    }

    /** Reads each key; a missing key gives a null value. */
    public void multiGet(String[] keys, Callback callback) {
        WritableArray rows = new WritableArray();
        NamedStorage store = store();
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

    public void multiRemove(String[] keys, Callback callback) {
        NamedStorage store = store();
        for (String key : keys) {
            store.remove(key);
        }
        if (callback != null) {
            callback.invoke((Object) null);
        }
    }

    /** Stores each [key, value] row of pairs. */
    public void multiSet(ReadableArray pairs, Callback callback) {
        NamedStorage store = store();
        for (int i = 0; i < pairs.size(); i++) {
            ReadableArray row = pairs.getArray(i);
            store.set(row.getString(0), row.getString(1));
        }
        if (callback != null) {
            callback.invoke((Object) null);
        }
    }
}
