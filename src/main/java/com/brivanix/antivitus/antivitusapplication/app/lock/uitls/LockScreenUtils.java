/*
 * Sends show and hide requests for the lock screen to DetectorService through startService, and
 * holds the action and extra keys that the lock components share.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.uitls;

import android.content.Context;
import android.content.Intent;

import com.brivanix.antivitus.antivitusapplication.app.lock.service.DetectorService;

/**
 * Lock Screen Helper
 */
public class LockScreenUtils {
    public static final String EXTRA_PACKAGE_NAME = "com.brivanix.applock.extra.package.name";
    public static final String ACTION_APPLICATION_PASSED = "com.brivanix.applock.applicationpassedtest";
    /**
     * These keys match the extra names used for LockScreenActivity in
     * ActivityStartingHandler.
     */
    public static final String BlockedActivityName = "locked activity name";
    public static final String BlockedPackageName = "locked package name";
    public static final String FromSelf = "from_lock_activity";

    /**
     * Sets SHOW_LOCK_SCREEN to true and names the blocked activity and package; startService
     * delivers the intent to the running service or starts it first.
     */
    public static void showLockScreenByStartService(Context c, String packageName, String activityName) {
        Intent intent = new Intent(c, DetectorService.class);
        intent.putExtra(DetectorService.SHOW_LOCK_SCREEN, true).putExtra(BlockedActivityName, activityName).putExtra(BlockedPackageName, packageName);
        c.startService(intent);
    }

    /**
     * Carries only SHOW_LOCK_SCREEN set to false and names no package or activity.
     */
    public static void hideLockScreenByStartService(Context c) {
        Intent intent = new Intent(c, DetectorService.class);
        intent.putExtra(DetectorService.SHOW_LOCK_SCREEN, false);
        c.startService(intent);
    }
}
