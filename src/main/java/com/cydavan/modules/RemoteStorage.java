/*
 * Wraps a StorageClient key-value store: StorageReader turns its callback-based multi-key calls
 * into blocking single-key calls by waiting on a latch for up to 2 s, while StorageWriter sends
 * the same writes without a callback and returns at once. storageClient must be assigned before
 * either is used.
 */
package com.cydavan.modules;

import com.cydavan.modules.datamodules.WritableArray;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import netutil.CommonUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import storage.StorageClient;

public final class RemoteStorage {

    public StorageReader reader;
    public StorageWriter writer;

    public StorageClient storageClient;

    public final class StorageReader {

        /**
         * A blank or missing value yields a freshly built JsonObject rather than null.
         */
        public final JsonObject readJsonObject(String key) {
            String jsonData = readString(key);
            if ( !CommonUtils.isBlank(jsonData) ) {
                // A stored value that is not a JSON object makes parsing or getAsJsonObject throw,
                // and that reaches the caller.
                return JsonParser.parseString(jsonData).getAsJsonObject();
            }
            return new JsonObject();
        }

        public final JsonArray readLocalPushNoti() {
            // Blank storage yields an empty array, so callers can iterate without a null check.
            String data = readString("@DDIPushStore:localPushNoti");
            if ( !CommonUtils.isBlank(data) ) {
                Gson gson = new Gson();
                return gson.fromJson(data, JsonArray.class);
            }
            return new JsonArray();
        }

        public final String readString(final String key) {

            final String result = "";

            final String[] pairs = new String[1];
            pairs[0] = key;

            String[] jsonData = {result};

            final CountDownLatch latch = new CountDownLatch(1);
            // The one-element array is the slot StorageReadCallback fills before releasing the
            // latch.
            storageClient.multiGet(pairs, new StorageReadCallback(this, latch, jsonData));
            try {
                // The await result is ignored: after 2 s without a callback, or on interrupt, the
                // method goes on and returns "" as if the key were absent.
                latch.await(2L, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.toString();
            }

            return !CommonUtils.isBlank(jsonData[0]) ? jsonData[0] : result;

        }

        public final void deleteValue(final String key) {

            final String[] pairs = new String[1];
            pairs[0] = key;

            final CountDownLatch latch = new CountDownLatch(1);
            // Blocks until the latch handed to the callback opens or 2 s pass, whichever comes
            // first.
            storageClient.multiRemove(pairs, new ComponentAdapter(latch, 0));
            try {
                latch.await(2L, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.toString();
            }

        }

        public final void putValue(String key, String value) {

            WritableArray par = new WritableArray();
            WritableArray row = new WritableArray();
            row.pushString(key);
            row.pushString(value);
            par.pushArray(row);

            final CountDownLatch latch = new CountDownLatch(1);
            storageClient.multiSet(par, new CrashlyticsInitializer(latch, 0));
            try {
                latch.await(2L, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.toString();
            }

        }

    }

    public final class StorageWriter {

        public final void deleteValueAsync(String key) {
            // No callback is passed, so the caller learns nothing of completion or failure.
            storageClient.multiRemove(new String[]{key}, null);
        }

        public final void putValueAsync(String key, String value) {
            WritableArray par = new WritableArray();
            WritableArray row = new WritableArray();
            row.pushString(key);
            row.pushString(value);
            par.pushArray(row);

            storageClient.multiSet(par, null);
        }

    }

}
