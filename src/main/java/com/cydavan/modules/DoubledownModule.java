package com.cydavan.modules;

import android.app.Activity;
import android.content.Context;

import com.cydavan.MainApplication;

/**
 * Base class for Doubledown modules.
 */
public class DoubledownModule {
    protected Context mContext;

    /**
     * Base constructor
     * @param context context
     */
    public DoubledownModule(Context context) {
        // Keeps the application context so the module never holds a shorter-lived Activity. A null
        // context stays null.
        mContext = context != null ? context.getApplicationContext() : context;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return "DoubledownModule";
    }

    /**
     * Gets current activity.
     * NOTE: DoubledownModule assumes simple strategy to obtain the main activity.
     *
     * @return the current activity
     */
    protected Activity getCurrentActivity() {
        return MainApplication.getActivity();
    }
}
