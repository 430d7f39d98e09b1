package com.cydavan.modules.utils;

import android.content.Context;
import android.os.SystemClock;

import com.cydavan.MainApplication;

import k1.u_2;

/**
 * Miscellaneous utility methods.
 */
public final class SystemUtils implements ia.a_2, x6.a_2 {

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     * @param reference an object reference
     * @param errorMessage the exception message to use if the check fails
     * @throws NullPointerException if {@code reference} is null
     */
    public static void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }

    /**
     * Installer sources
     */
    private static final int SOURCE_GOOGLE_PLAY = 1;
    private static final int SOURCE_AMAZON = 2;
    private static final int SOURCE_SAMSUNG = 3;

    /**
     * Value returned when no timestamp is available.
     */
    private static final long TIME_UNSET = -9223372036854775807L;

    /**
     * Returns a code representing the installer source.
     *
     * @return a code representing the installer source
     */
    public static int getInstallerSource() {
        final Context context = MainApplication.getContext();
        final String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // No installer, the Play Store and any unrecognised installer all fall through to
        // SOURCE_GOOGLE_PLAY.
        if (installerPackageName != null && !installerPackageName.equals("com.android.vending")) {
            if (installerPackageName.startsWith("com.amazon.")) {
                return SOURCE_AMAZON;
            }
            if (installerPackageName.equals("com.sec.android.app.samsungapps")) {
                return SOURCE_SAMSUNG;
            }
            /*
             * Treat the install as an Amazon one when the Kindle-specific class can be loaded.
             */
            if (installerPackageName.equals("com.google.android.packageinstaller")) {
                // Throwable is caught so linkage errors, not only ClassNotFoundException, leave
                // the result at Google Play.
                try {
                    context.getClassLoader().loadClass("com.amazon.android.Kiwi");
                    return SOURCE_AMAZON;
                } catch (Throwable t) {
                    // Do nothing: Kindle classes not available
                }
            }
        }
        return SOURCE_GOOGLE_PLAY;
    }

    /**
     * Get the stored run environment
     *
     * @return The environment code
     */
    public static String getRunEnv() {
        return TestConfigStore.SingletonHolder.INSTANCE.getValue("TestView_runEnv");
    }

    /**
     * Reads the timestamp from the packet at {@code position} of {@code data} if the packet
     * belongs to {@code pid} and carries one.
     *
     * @return the timestamp, or {@link #TIME_UNSET} if no timestamp was found
     */
    public static long parseTimestamp(final u_2 data, final int position, final int pid) {
        data.F(position);
        if (data.a() < 5) {
            return TIME_UNSET;
        }
        final int packetHeader = data.g();
        if ((8388608 & packetHeader) != 0) {
            // Transport error indicator
            return TIME_UNSET;
        }
        // The masked header field, shifted down by 8, must equal pid exactly.
        if (((2096896 & packetHeader) >> 8) != pid) {
            return TIME_UNSET;
        }
        if ((packetHeader & 32) != 0 && data.u() >= 7 && data.a() >= 7) {
            if ((data.u() & 16) == 16) {
                final byte[] pcrBytes = new byte[6];
                data.e(0, pcrBytes, 6);
                // Builds a 33-bit value: bytes 0 to 3 shifted up one bit, plus the top bit of byte
                // 4. It is never negative, so it cannot be mistaken for TIME_UNSET.
                return (((long) pcrBytes[0] & 255) << 25
                        | ((long) pcrBytes[1] & 255) << 17
                        | ((long) pcrBytes[2] & 255) << 9
                        | ((long) pcrBytes[3] & 255) << 1
                        | ((long) pcrBytes[4] & 255) >> 7);
            }
        }
        return TIME_UNSET;
    }

    @Override
    public long a() {
        // elapsedRealtime counts from boot including sleep and is unaffected by wall-clock
        // changes.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public StackTraceElement[] b(StackTraceElement[] stackTrace) {
        // Keep the same number of frames from the top and the bottom of the stack trace.
        final int maxSize = 1024;
        // Longer traces keep their first 512 and last 512 frames: 3000 frames keep 0 to 511 and
        // 2488 to 2999. Shorter ones are returned as the same array.
        if (stackTrace.length <= maxSize) {
            return stackTrace;
        }
        final StackTraceElement[] trimmedStacktrace = new StackTraceElement[maxSize];
        System.arraycopy(stackTrace, 0, trimmedStacktrace, 0, maxSize / 2);
        System.arraycopy(stackTrace, stackTrace.length - maxSize / 2, trimmedStacktrace, maxSize / 2, maxSize / 2);
        return trimmedStacktrace;
    }
    
}
