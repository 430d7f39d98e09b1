/*
 * Holds a fixed array of two attribute resource identifiers.
 */
package com.cydavan;

/**
 * 屬性資源 id 陣列
 */
public final class StyleableIds {
    public static final int[] attrIds = {
            2130969479,
            2130969480
    };
}
