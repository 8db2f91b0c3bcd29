/*
 * Formats epoch milliseconds as short time and date texts in the device's default locale and time
 * zone, building a new SimpleDateFormat on each call so that no formatter is shared between
 * callers.
 */
package com.brivanix.antivitus.antivitusapplication.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the screens.
 */
public class TimeUtils {

    /** "14:05" */
    public static String getHHmm(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** "14:05 03/21" */
    public static String getHHmmMMdd(long millis) {
        return new SimpleDateFormat("HH:mm MM/dd", Locale.getDefault()).format(new Date(millis));
    }

    /** Weekday and date, e.g. "Friday, 03/21"; with abbrev the short weekday "Fri, 03/21". */
    public static String getWeekMMdd(Context context, long millis, boolean abbrev) {
        // The weekday comes from DateUtils, with the abbreviation flag added only when abbrev is
        // true; the MM/dd part is formatted separately and joined after a comma.
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | (abbrev ? DateUtils.FORMAT_ABBREV_WEEKDAY : 0);
        String week = DateUtils.formatDateTime(context, millis, flags);
        return week + ", " + new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date(millis));
    }
}
