/*
 * Callback receiving any number of arguments through one varargs invoke method.
 */
package com.cydavan.modules.datamodules;

public interface Callback {
    public void invoke(Object... args);
}
