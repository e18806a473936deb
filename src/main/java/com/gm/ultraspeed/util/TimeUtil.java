/*
 * Formats second counts as HH:MM:SS and turns an expiry time in epoch seconds into a
 * remaining-time label, either whole days or a clock reading.
 */
package com.gm.ultraspeed.util;

import android.content.Context;

import com.gm.ultraspeed.R;

public class TimeUtil {
    public static String timeFormat(long second) {
        long days = second / 3600 / 24;
        long hours = (second % (3600 * 24)) / 3600;
        long minutes = (second % 3600) / 60;
        long seconds = second % 60;

        // Days are not printed. A non-zero day count only adds a "0" prefix. Example: 90061 s is 1
        // d 1 h 1 min 1 s and gives "001:01:01".
        String timeStr = days == 0 ? "" : "0";
        timeStr += String.format("%02d", hours) + ":";
        timeStr += String.format("%02d", minutes) + ":";
        timeStr += String.format("%02d", seconds);
        return timeStr;
    }

    public static String remainTimeFormat(Context context, String endTime) {
        // An empty string counts as 0, which getD_Value clamps to already expired. A null endTime
        // throws here.
        endTime = endTime.length() == 0 ? "0" : endTime;
        // -1 marks a product that never expires
        if (Long.parseLong(endTime) == -1)
            return "∞ " + context.getResources().getString(R.string.day);
        long d_time = getD_Value(endTime);
        // The integer division runs before Math.ceil, so days round down: 172799 s left gives 1,
        // not 2.
        long d = (long) Math.ceil(d_time / (24 * 3600));

        if (d >= 1) {
            return (d + " " + context.getResources().getString(R.string.day));
        } else if (d_time > 0) {
            return timeFormat(d_time);
        } else {
            return timeFormat(0);
        }
    }

    public static long getD_Value(String endTime) {
        long now = System.currentTimeMillis() / 1000;
        endTime = endTime == null ? "0" : endTime;
        long endTime_long = Long.parseLong(endTime);
        long d_value = endTime_long - now;
        // Past end times clamp to 0, which remainTimeFormat shows as 00:00:00.
        d_value = d_value < 0 ? 0 : d_value;
        return d_value;
    }
}
