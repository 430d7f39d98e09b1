package com.cydavan.modules.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.cydavan.MainApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import n0.n0_2;

import n1.f_2;

import o1.j0_2;

import rb.b_2;

import u1.e0_2;

public class MiscUtils implements n0_2, e0_2 {

    // Computes the penalty for runs of five or more equal cells along the rows or columns
    // of the matrix.

    public static int computeRunPenalty (final b_2 board, final boolean vertical) {
        // Vertical scans fix the first index of a and walk the second; horizontal scans the
        // reverse. A zero length or width gives 0.
        final int length = vertical ? board.c : board.b;
        final int width = vertical ? board.b : board.c;
        final byte[][] matrix = board.a;
        int penalty = 0;

        for (int j = 0; j < length; ++j) {

            int run = 0;
            // -1 acts as no tile yet; a first cell of -1 just makes run 1, the same as a reset.
            byte tile = (byte) -1;

            for (int i = 0; i < width; ++i) {

                final byte ltile = vertical ? matrix[j][i] : matrix[i][j];

                if (ltile == tile) {
                    run += 1;
                    continue;
                }

                // A run of n >= 5 equal cells adds n - 2: seven in a row add 5, four add nothing.
                if (run >= 5) {
                    penalty += run - 2;
                }

                tile = ltile;
                run = 1;
            }

            // Flushes the run that reaches the end of the line.
            if (run >= 5) {
                penalty += run - 2;
            }
        }

        return penalty;
    }

    /**
     * Returns a DateFormat with the specified date and time formatting.
     *
     * @param dateStyle The date style which controls the length of the
     *     date string. Valid values are
     *     {@link DateFormat#FULL}, {@link DateFormat#LONG},
     *     {@link DateFormat#MEDIUM}, {@link DateFormat#SHORT}.
     * @param timeStyle The time style which controls the length of the
     *     time string. Valid values are
     *     {@link DateFormat#FULL}, {@link DateFormat#LONG},
     *     {@link DateFormat#MEDIUM}, {@link DateFormat#SHORT}.
     * @exception IllegalArgumentException If {@code dateStyle} or
     *      {@code timeStyle} is illegal.
     */
    public static SimpleDateFormat getDateFormat(
            int dateStyle,
            int timeStyle
    ) {
        StringBuilder stringBuilder = new StringBuilder();

        String first=null;
        switch (dateStyle) {
            case DateFormat.FULL:
                first = "EEEE, MMMM d, yyyy";
                break;
            case DateFormat.LONG:
                first = "MMMM d, yyyy";
                break;
            case DateFormat.MEDIUM:
                first = "MMM d, yyyy";
                break;
            case DateFormat.SHORT:
                first = "M/d/yy";
                break;
            default:
                throw new IllegalArgumentException("Unknown DateFormat style: " + dateStyle);
        }
        stringBuilder.append(first).append(" ");

        String second=null;
        switch (timeStyle) {
            case DateFormat.FULL:
            case DateFormat.LONG:
                second = "h:mm:ss a z";
                break;
            case DateFormat.MEDIUM:
                second = "h:mm:ss a";
                break;
            case DateFormat.SHORT:
                second = "h:mm a";
                break;
            default:
                throw new IllegalArgumentException("Unknown DateFormat style: " + timeStyle);
        }
        stringBuilder.append(second);

        // Locale.US fixes month names and AM/PM; FULL and LONG times share the zoned pattern. A
        // MEDIUM date with a SHORT time gives "MMM d, yyyy h:mm a".
        return new SimpleDateFormat(stringBuilder.toString(), Locale.US);
    }

    public static float dpToPixels(final int dp) {
        Activity activity = MainApplication.getActivity();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // Scaling by the shorter side keeps the result the same in either orientation. A shorter
        // side of 1080 px at density 3 is 360 dp, so 10 dp gives 11.25.
        final int pixels = (width > height ? height : width);
        return (pixels / metrics.density / 320f) * dp;
    }

    @Override
    public void a() {
        // Do nothing here.
    }

    @Override
    public void b() {
        // Do nothing here.
    }

    @Override
    public int c(long j) {
        return 0;
    }

    @Override
    public void d() {
        // Do nothing here.
    }

    @Override
    public int f(j0_2 formatHolder, f_2 buffer, int readFlags) {
        buffer.a = 4;
        return -4;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
