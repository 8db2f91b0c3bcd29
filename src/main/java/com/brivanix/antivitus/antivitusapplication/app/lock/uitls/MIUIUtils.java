/*
 * Reads a system property through reflection on the hidden android.os.SystemProperties class and
 * reports MIUI when that property is non-empty.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.uitls;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells whether the device runs MIUI, which reports its version in the system property
 * "ro.miui.ui.version.name".
 */
public class MIUIUtils {
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME));
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            // The method is static, so invoke gets null as its target; any reflection failure
            // returns an empty string, which reads as not MIUI.
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
