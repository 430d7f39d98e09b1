package com.cydavan.modules.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.cydavan.MainApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MiscUtils {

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
}
