/*
 * Wraps the default SharedPreferences behind one cached instance per Application context. It gives
 * typed reads and writes for the lock passwords, the locked-package list, and the service,
 * notification, boot-start, uninstall-lock and relock settings. The locked apps are kept as one
 * string of package names joined by semicolons and split again on read. Writes use apply, so they
 * reach memory at once and disk later.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.uitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App lock settings, kept in the default SharedPreferences so that the settings screen and the
 * keys written directly by the screens ("default_keypad_type", "security_email",
 * "relock_timeout") live in the same file.
 */
public class AppLockerPreference {
    public static final String PREF_GESTURE_PASSWORD = "gesture_password";
    public static final String PREF_NUMBER_PASSWORD = "number_password";
    public static final String PREF_APPLICATION_LIST = "application_list";
    public static final String PREF_SERVICE_ENABLED = "service_enabled";
    public static final String PREF_AUTO_START = "start_service_after_boot";
    public static final String PREF_SWITCH_ENABLED = "switch_enabled";
    public static final String PREF_UNINSTALL_LOCK = "uninstall_lock";
    // Stored as a String: "0" (relock at once), a number of minutes, or "1000" (until screen off).
    public static final String PREF_RELOCK_TIMEOUT = "relock_timeout";

    private static final String LIST_SEPARATOR = ";";

    /**
     * Replaced when getInstance is called with a different application context, and getInstance is
     * synchronized, so two threads never build it at once.
     */
    private static AppLockerPreference mInstance;
    private final Context mAppContext;
    private final SharedPreferences mPref;

    private AppLockerPreference(Context appContext) {
        mAppContext = appContext;
        mPref = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static synchronized AppLockerPreference getInstance(Context context) {
        // Only the application context is kept, so a passed Activity is never held by the static
        // instance.
        Context appContext = context.getApplicationContext();
        // One instance per Application object (a process normally has only one).
        if (mInstance == null || mInstance.mAppContext != appContext) {
            mInstance = new AppLockerPreference(appContext);
        }
        return mInstance;
    }

    /** Set-up is finished once a password of either keypad has been saved. */
    public boolean isFinishStartUp() {
        // For example, a saved PIN with no pattern still counts as finished.
        return !TextUtils.isEmpty(getGesturePassword()) || !TextUtils.isEmpty(getNumberPassword());
    }

    public String getGesturePassword() {
        return mPref.getString(PREF_GESTURE_PASSWORD, null);
    }

    public void saveGesturePassword(String password) {
        mPref.edit().putString(PREF_GESTURE_PASSWORD, password).apply();
    }

    public String getNumberPassword() {
        return mPref.getString(PREF_NUMBER_PASSWORD, null);
    }

    public void saveNumberPassword(String password) {
        mPref.edit().putString(PREF_NUMBER_PASSWORD, password).apply();
    }

    public String[] getApplicationList() {
        // The empty check matters because splitting "" yields one empty name, which
        // containLockedApp would then report as locked.
        String list = mPref.getString(PREF_APPLICATION_LIST, "");
        if (TextUtils.isEmpty(list)) {
            return new String[0];
        }
        // For example, "com.a;com.b" splits into "com.a" and "com.b"; the join in
        // saveApplicationList reverses this.
        return list.split(LIST_SEPARATOR);
    }

    public void saveApplicationList(String[] packages) {
        mPref.edit().putString(PREF_APPLICATION_LIST, TextUtils.join(LIST_SEPARATOR, packages)).apply();
    }

    public boolean containLockedApp(String packageName) {
        return Arrays.asList(getApplicationList()).contains(packageName);
    }

    public void addLockedApp(String packageName) {
        // Skipping a name that is already present keeps the list free of duplicates.
        if (containLockedApp(packageName)) {
            return;
        }
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list that cannot
        // grow.
        List<String> list = new ArrayList<>(Arrays.asList(getApplicationList()));
        list.add(packageName);
        saveApplicationList(list.toArray(new String[list.size()]));
    }

    public boolean isServiceEnabled() {
        // The lock service, auto start and notification switch read as on until first saved, while
        // uninstall lock reads as off.
        return mPref.getBoolean(PREF_SERVICE_ENABLED, true);
    }

    public void saveServiceEnabled(boolean enabled) {
        mPref.edit().putBoolean(PREF_SERVICE_ENABLED, enabled).apply();
    }

    public boolean isAutoStart() {
        return mPref.getBoolean(PREF_AUTO_START, true);
    }

    public boolean isSwitchEnabled() {
        return mPref.getBoolean(PREF_SWITCH_ENABLED, true);
    }

    public void saveSwitchEnabled(boolean enabled) {
        mPref.edit().putBoolean(PREF_SWITCH_ENABLED, enabled).apply();
    }

    public boolean isUninstallLockOn() {
        return mPref.getBoolean(PREF_UNINSTALL_LOCK, false);
    }

    /** Relock timeout in minutes; 0 when unset or not a number. */
    public int getRelockTimeout() {
        String value = mPref.getString(PREF_RELOCK_TIMEOUT, "0");
        try {
            // The value is trimmed first, so " 5 " parses as 5, while a value such as "abc" falls
            // back to 0, the same as relocking at once.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
