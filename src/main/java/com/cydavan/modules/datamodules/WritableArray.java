/*
 * Appends type-tagged entries to the list inherited from ReadableArray. Each push wraps the value
 * in a new Data box with a type code and adds it at the end, so index order is push order.
 */
package com.cydavan.modules.datamodules;

public class WritableArray extends ReadableArray {
    public void pushString(String value) {
        Data temp = new Data();
        temp.setType(ReadableType.STRING);
        temp.setValue(value);
        mArrList.add(temp);
    }

    public void pushArray(ReadableArray value) {
        Data temp = new Data();
        temp.setType(ReadableType.ARRAY);
        temp.setValue(value);
        mArrList.add(temp);
    }

    public void pushArray(ReadableMap value) {
        Data temp = new Data();
        temp.setType(ReadableType.ARRAY);
        temp.setValue(value);
        mArrList.add(temp);
    }

    public void pushMap(ReadableMap value) {
        Data temp = new Data();
        temp.setType(ReadableType.ARRAY);
        temp.setValue(value);
        mArrList.add(temp);
    }

    /**
     * The entry still counts toward size, and getters at its index return null.
     */
    public void pushNull() {
        Data temp = new Data();
        temp.setType(ReadableType.NULL);
        temp.setValue(null);
        mArrList.add(temp);
    }
}
