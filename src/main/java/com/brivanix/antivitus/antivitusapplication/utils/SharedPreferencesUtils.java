package com.brivanix.antivitus.antivitusapplication.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values the screens keep in the default preferences.
 */
public class SharedPreferencesUtils {

    public static final String KEY_SHOW_FIVE_DIALOG = "show_five_dialog";
    public static final String KEY_LAST_SCAN_TIME = "last_scan_time";

    /** Remembers that the rating dialog has been answered. */
    public static void setShowFiveDialog(Context context, boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SHOW_FIVE_DIALOG, show).apply();
    }

    public static void setLastScanTime(Context context, String time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LAST_SCAN_TIME, time).apply();
    }
}
