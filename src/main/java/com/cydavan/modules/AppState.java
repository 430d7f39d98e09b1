package com.cydavan.modules;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether the app is in the background or the foreground from its started activities.
 * Local push alarms post only in the background.
 */
public final class AppState implements Application.ActivityLifecycleCallbacks {

    public enum State {
        BACKGROUND,
        FOREGROUND,
    }

    /**
     * The current state; null until the first activity starts.
     */
    public static final class Holder {
        public static volatile State state;
    }

    public static AppState instance;

    /** The number of started, not yet stopped activities. */
    public int activityCount;

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        Holder.state = State.FOREGROUND;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activityCount > 0) {
            activityCount--;
        }
        if (activityCount == 0) {
            Holder.state = State.BACKGROUND;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
