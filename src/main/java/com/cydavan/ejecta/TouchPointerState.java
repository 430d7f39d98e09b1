/*
 * Mutable record of one touch pointer's action, position and id; copy and clone both return a
 * shallow field-by-field copy made through Object.clone.
 */
package com.cydavan.ejecta;

import androidx.annotation.NonNull;

public final class TouchPointerState implements Cloneable {
    public int touchAction;
    public int touchX;
    public int touchY;
    public int pointerId;

    @NonNull
    public final TouchPointerState copy() throws CloneNotSupportedException {
        return (TouchPointerState) super.clone();
    }

    @Override
    @NonNull
    public final Object clone() throws CloneNotSupportedException {
        return (TouchPointerState) super.clone();
    }
}
