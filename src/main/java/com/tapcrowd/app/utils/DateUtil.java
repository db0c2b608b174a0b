package com.tapcrowd.app.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateUtil {

    private DateUtil() {
    }

    /** Rewrites a date from one pattern to another; a date that does not parse comes back as it is. */
    public static String convertFormat(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.getDefault())
                    .format(new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Formats a time of day stored as "HH:mm:ss" or "HH:mm". */
    public static String formatTime(Context context, String time, String pattern) {
        return convertFormat(time, time.length() > 5 ? "HH:mm:ss" : "HH:mm", pattern);
    }
}
