/*
 * Writes entries into the map inherited from ReadableMap. Each put wraps the value in a new Data
 * box tagged with a type code and replaces any earlier entry for the same key.
 */
package com.cydavan.modules.datamodules;

public class WritableMap extends ReadableMap {
    public void putString(String key, String value) {
        Data data = new Data();
        data.setValue(value);
        data.setType(ReadableType.STRING);
        mMap.put(key, data);
    }

    public void putInt(String key, int value) {
        Data data = new Data();
        // The value is autoboxed to Integer, so getInt reads it back but getDouble's cast fails
        // and returns its fallback.
        data.setValue(value);
        data.setType(ReadableType.INTEGER);
        mMap.put(key, data);
    }

    public void putDouble(String key, double value) {
        Data data = new Data();
        // Stored as a Double; getInt on this key fails its cast and returns Integer.MIN_VALUE.
        data.setValue(value);
        data.setType(ReadableType.DOUBLE);
        mMap.put(key, data);
    }

    public void putBoolean(String key, boolean value) {
        Data data = new Data();
        data.setValue(value);
        data.setType(ReadableType.BOOLEAN);
        mMap.put(key, data);
    }

    public void putArray(String key, ReadableArray value) {
        Data data = new Data();
        data.setValue(value);
        data.setType(ReadableType.MAP);
        mMap.put(key, data);
    }

    public void putMap(String key, ReadableMap value) {
        Data data = new Data();
        data.setValue(value);
        data.setType(ReadableType.MAP);
        mMap.put(key, data);
    }


}
