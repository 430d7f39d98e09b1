package com.cydavan.modules;

import com.google.gson.l_2;
import com.google.gson.q_2;
import com.google.gson.s_2;

import netutil.CommonUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reader methods block for up to 2 seconds each. Writer methods return at once without waiting.
 */
public final class RemoteStorage {

    public StorageReader reader;
    public StorageWriter writer;

    public l5.c_2 storageClient;

    public final class StorageReader {

        /**
         * A blank or missing value yields a freshly built q_2 rather than null.
         */
        public final q_2 readJsonObject(String key) {
            String jsonData = readString(key);
            if ( !CommonUtils.isBlank(jsonData) ) {
                return s_2.a(jsonData).e();
            }
            return new q_2();
        }

        public final l_2 readLocalPushNoti() {
            String data = readString("@DDIPushStore:localPushNoti");
            if ( !CommonUtils.isBlank(data) ) {
                com.google.gson.i_2 gson = new com.google.gson.i_2();
                return (l_2) gson.d(l_2.class, data);
            }
            return new l_2();
        }

        /**
         * Blocks the calling thread for up to 2 seconds. A timeout, an interruption or a blank
         * value all return "".
         */
        public final String readString(final String key) {

            final String result = "";

            final String[] pairs = new String[1];
            pairs[0] = key;

            // The one-element array lets the callback hand back the value. countDown before await
            // returns makes the write visible here.
            String[] jsonData = {result};

            final CountDownLatch latch = new CountDownLatch(1);
            // If the callback arrives after the timeout, its value is not returned.
            storageClient.b(pairs, new StorageReadCallback(this, latch, jsonData));
            try {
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
            storageClient.c(pairs, new ComponentAdapter(latch, 0));
            try {
                latch.await(2L, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.toString();
            }

        }

        /**
         * Stores one row holding key then value, and waits up to 2 seconds for completion.
         */
        public final void putValue(String key, String value) {

            s4.e_2 par = new s4.e_2();
            s4.e_2 row = new s4.e_2();
            row.d(key);
            row.d(value);
            par.c(row);

            final CountDownLatch latch = new CountDownLatch(1);
            storageClient.d(par, new CrashlyticsInitializer(latch, 0));
            try {
                latch.await(2L, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.toString();
            }

        }

    }

    public final class StorageWriter {

        /**
         * Fire-and-forget: the caller does not learn when, or whether, the delete finished.
         */
        public final void deleteValueAsync(String key) {
            storageClient.c(new String[]{key}, new androidx.datastore.preferences.protobuf.i_2(2));
        }

        public final void putValueAsync(String key, String value) {
            s4.e_2 par = new s4.e_2();
            s4.e_2 row = new s4.e_2();
            row.d(key);
            row.d(value);
            par.c(row);

            storageClient.d(par, new androidx.datastore.preferences.protobuf.i_2(2));
        }

    }

}
