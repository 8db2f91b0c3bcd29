/*
 * Reads and writes boolean settings in a private preferences file of its own. Each with() call
 * builds a new wrapper, but every wrapper opens the same named file.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The photo vault's settings, kept in their own preferences file.
 */
public class Prefs {

    private static final String PREFS_NAME = "photo_vault_prefs";
    private final SharedPreferences mPreferences;

    private Prefs(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        // apply() writes to disk in the background, but a readBoolean right after already sees the
        // new value in memory.
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
