/*
 * Read-only view of an ordered list of type-tagged entries, filled by the WritableArray subclass
 * through the shared protected list. The getters unwrap the entry at an index and cast it to the
 * requested type. If the index is out of range or the stored value has another type, they log the
 * exception and return null instead of throwing. toArrayList converts the whole list into a plain
 * typed list, using the type code of the first entry.
 */
package com.cydavan.modules.datamodules;

import android.util.Log;

import java.util.ArrayList;

public class ReadableArray {

    /**
     * Backing list shared with WritableArray; each element is a Data box holding the value and its
     * type code.
     */
    protected ArrayList<Data> mArrList;
    private final String TAG = "ReadableArray";

    public ReadableArray() {
        mArrList = new ArrayList<Data>();
    }

    public ReadableMap getMap(int index) {
        ReadableMap result = null;
        try {
            // An out-of-range index or a value of another type lands in the catch and leaves the
            // result null.
            result = (ReadableMap) mArrList.get(index).getValue();
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }

        return result;
    }

    public String getString(int index) {
        String result = null;
        try {
            result = (String) mArrList.get(index).getValue();
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }

        return result;
    }

    public int size() {
        int result = 0;
        try {
            result = mArrList.size();
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }

        return result;
    }

    public ReadableArray getArray(int index) {
        ReadableArray result = null;
        try {
            result = (ReadableArray) mArrList.get(index).getValue();
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }

        return result;
    }


    /**
     * Requires at least one element, since get(0) throws on an empty list. Every element is cast
     * to the first one's type, so mixed types throw ClassCastException. For any other code the raw
     * Data list itself is returned.
     */
    public ArrayList toArrayList() {
        short type = mArrList.get(0).getType();
        switch (type) {
            case ReadableType.BOOLEAN:
                ArrayList<Boolean> boolArrList = new ArrayList<>();
                for (int i = 0; i < mArrList.size(); i++) {
                    boolArrList.add((boolean) mArrList.get(i).getValue());
                }
                return boolArrList;
            case ReadableType.INTEGER:
                ArrayList<Integer> intArrList = new ArrayList<>();
                for (int i = 0; i < mArrList.size(); i++) {
                    intArrList.add((int) mArrList.get(i).getValue());
                }
                return intArrList;
            case ReadableType.STRING:
                ArrayList<String> strArrList = new ArrayList<>();
                for (int i = 0; i < mArrList.size(); i++) {
                    strArrList.add((String) mArrList.get(i).getValue());
                }
                return strArrList;
            case ReadableType.DOUBLE:
                ArrayList<Double> doubleArrList = new ArrayList<>();
                for (int i = 0; i < mArrList.size(); i++) {
                    doubleArrList.add((double) mArrList.get(i).getValue());
                }
                return doubleArrList;
            default:
                return mArrList;
        }
    }

}
