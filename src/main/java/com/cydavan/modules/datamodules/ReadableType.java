/*
 * Short type codes tagged onto each stored entry by the writable containers and read back through
 * getType and toArrayList.
 */
package com.cydavan.modules.datamodules;

public class ReadableType {
    public static final short BOOLEAN = 0;
    public static final short STRING = 1;
    public static final short INTEGER = 2;
    public static final short DOUBLE = 3;
    public static final short MAP = 4;
    public static final short NULL = 5;
    public static final short ARRAY = 4;
    public static final short NONE = -1;
}
