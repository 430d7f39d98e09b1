/*
 * Holds a public copy-on-write list of listeners with no element type.
 */
package com.cydavan.ejecta;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry {
    public CopyOnWriteArrayList listeners;
}
