/*
 * Loads native libraries for the app. It first tries the app's native library directory by full
 * path and falls back to the system search by name.
 */
package com.cydavan.modules.utils;

import android.content.Context;

import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;

import java.io.File;

public class LoadLibraryHelper {
    /**
     * Set only after loadLibrary("ejecta") returns without throwing; it stays false when loading
     * fails.
     */
    public static boolean isEjectaLoaded = false;

    private LoadLibraryHelper() {
        // Prevent to create instance
    }

    public static void loadEjectaLibrary() {
        try {
            // Load Ejecta library file
            loadLibrary("ejecta");
            isEjectaLoaded = true;
        } catch (IllegalStateException e) {
            AppLogger.getInstance().logMessage("Exception!! " + e.getMessage(), "LoadLibraryHelper.loadEjectaLibrary");
        }
    }

    public static void loadLibrary(String name) {
        Context context = MainApplication.getContext();
        String nativeLibDir = context.getApplicationInfo().nativeLibraryDir;
        // For name "ejecta" this is <nativeLibraryDir>/libejecta.so, the same file name
        // System.loadLibrary looks for.
        String libName = nativeLibDir + "/lib" + name + ".so";

        File lib = new File(libName);
        if (lib.exists()) {
            try {
                System.load(libName);
            } catch (Exception | UnsatisfiedLinkError e) {
                AppLogger.getInstance().recordException(e);
                // When loading by path fails, loading by name gets a second chance. The caller
                // sees IllegalStateException only if both fail, and each error is recorded first.
                try {
                    System.loadLibrary(name);
                } catch (Exception | UnsatisfiedLinkError e2) {
                    AppLogger.getInstance().recordException(e2);
                    String exceptionMsg = name + " is not initailized.";
                    throw new IllegalStateException(exceptionMsg);
                }
            }
        } else {
            try {
                System.loadLibrary(name);
            } catch (Exception | UnsatisfiedLinkError e) {
                AppLogger.getInstance().recordException(e);
                String exceptionMsg = name + " is not initailized.";
                throw new IllegalStateException(exceptionMsg);
            }
        }
    }
}
