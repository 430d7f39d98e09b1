/*
 * Completes a blocking read for RemoteStorage.StorageReader: it copies the value into the shared
 * one-slot array, then opens the latch so readString stops waiting.
 */
package com.cydavan.modules;

import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;

import java.util.concurrent.CountDownLatch;

public final class StorageReadCallback implements Callback {

    public final RemoteStorage.StorageReader reader;
    public final CountDownLatch latch;
    public final String[] result;

    public StorageReadCallback(RemoteStorage.StorageReader reader, CountDownLatch latch, String[] result) {
        this.reader = reader;
        this.latch = latch;
        this.result = result;
    }

    @Override
    public final void invoke(Object... data) {

        String[] result = this.result;

        CountDownLatch latch = this.latch;

        // Null data opens the latch at once, so readString returns an empty string.
        if (data == null) {
            latch.countDown();
            return;
        }
        try {
            for (Object d : data) {
                // Each non-null element's first pair is read as key and value, so the last such
                // element wins; a malformed one ends the loop, and the latch still opens.
                if (d != null) {
                    ReadableArray row = (ReadableArray) d;
                    result[0] = row.getArray(0).getString(1);
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        latch.countDown();
    }
}
