/*
 * Takes an application exit record and calls its toString method.
 */
package com.cydavan;

import android.app.ApplicationExitInfo;

public final class ExitInfoLogger {

    public static void logExitInfo(ApplicationExitInfo exitInfo) {
        exitInfo.toString();
    }
}
