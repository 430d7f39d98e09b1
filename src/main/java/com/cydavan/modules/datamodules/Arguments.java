/*
 * Factory helpers returning new, empty writable map and array containers.
 */
package com.cydavan.modules.datamodules;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static WritableArray createArray() {
        return new WritableArray();
    }
}
