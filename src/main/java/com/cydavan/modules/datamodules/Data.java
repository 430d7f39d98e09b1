/*
 * Box pairing one value with a short type code; the map and array containers store every entry as
 * one of these.
 */
package com.cydavan.modules.datamodules;

class Data<T>{
    private T mValue;
    private short mType;

    T getValue() {
        return mValue;
    }

    void setValue(T value) {
        this.mValue = value;
    }

    short getType() {
        return mType;
    }

    void setType(short mType) {
        this.mType = mType;
    }
}
