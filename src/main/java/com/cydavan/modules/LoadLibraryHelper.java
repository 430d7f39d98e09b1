/*
 * Loads a native library by first trying a fixed file under the app's data directory and then
 * falling back to the loader's normal lookup by name. Each failure is reported through LogWrapper,
 * and a final failure becomes an IllegalStateException.
 */
package com.cydavan.modules;

import java.io.File;

public class LoadLibraryHelper {
    /**
     * The private constructor blocks instances, so the class offers only its static method.
     */
    private LoadLibraryHelper() {
    }


    public static void LoadLibrary(String lib) {
        // For example, lib "foo" gives /data/data/com.cydavan/lib/libfoo.so; System.load needs an
        // absolute path like this.
        String path = "/data/data/com.cydavan/lib/lib" + lib + ".so";
        File file = new File(path);
        if (file.exists()) {
            try {
                System.load(path);
            } catch (Exception | UnsatisfiedLinkError e) {
                LogWrapper.getInstance().sendCrashlytics(e);
                try {
                    // Retries by short name, which the runtime resolves in its own library search
                    // paths.
                    System.loadLibrary(lib);
                } catch (Exception | UnsatisfiedLinkError e2) {
                    LogWrapper.getInstance().sendCrashlytics(e2);
                    throw new IllegalStateException(lib + " is not initailized.");
                }
            }
        }
        else {
            try {
                System.loadLibrary(lib);
            } catch (Exception | UnsatisfiedLinkError e) {
                LogWrapper.getInstance().sendCrashlytics(e);
                throw new IllegalStateException(lib + " is not initailized.");
            }
        }
    }
}
