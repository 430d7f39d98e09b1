/*
 * Wraps one object as its context: wrap rejects null with a NullPointerException, the Context
 * constructor keeps the application context rather than the given one, and the no-argument
 * constructor holds a new cached thread pool.
 */
package com.cydavan.modules;

import android.content.Context;

import java.util.concurrent.Executors;

public class ContextHolder {
    public static ContextHolder sBaseInstance;
    public final Object context;

    public static ContextHolder wrap(Object context) {
        if (null == context) {
            throw new NullPointerException("instance cannot be null");
        } else {
            return new ContextHolder(context);
        }
    }

    public ContextHolder() {
        this.context = Executors.newCachedThreadPool();
    }

    public ContextHolder(Object context) {
        this.context = context;
    }

    public ContextHolder(Context context) {
        this.context = null != context ? context.getApplicationContext() : context;
    }

    public Object get() {
        return this.context;
    }
}
