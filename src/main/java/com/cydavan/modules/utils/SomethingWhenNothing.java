/*
 * Maps a null string to the empty string and passes others through.
 */
package com.cydavan.modules.utils;

public class SomethingWhenNothing {
    public static String somethingWhenNothing(String value) {
        if(value == null) {
            return "";
        }

        return value;
    }
}
