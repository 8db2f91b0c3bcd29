/*
 * Tests ActivityStartingHandler by calling onActivityStarting with a package and activity name, as
 * a foreground poll would, then reading from the shadow application what it started. A locked
 * package gets a LockScreenActivity, any other package gets a DetectorService start that hides the
 * lock, and this app's own package gets neither. setUp stores the PIN and lock list in
 * AppLockerPreference, and handler() commits the relock timeout before each handler is built.
 * Unlocking arrives either from the real lock screen's password check or from a local
 * ACTION_APPLICATION_PASSED broadcast, and the main looper must be idled before that unlock takes
 * effect.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.uitls;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.LockScreenActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.service.DetectorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules ActivityStartingHandler applies to each app that comes to the front (no overlay permission). */
@RunWith(RobolectricTestRunner.class)
public class ActivityStartingHandlerTest {
    /**
     * On the saved lock list; OTHER is not, so it stands for any unlocked app.
     */
    private static final String LOCKED = "com.example.bank";
    private static final String OTHER = "com.example.notes";

    private Application app;
    private AppLockerPreference pref;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = AppLockerPreference.getInstance(app);
        pref.saveNumberPassword("1234");
        // The app's own package is on the list too, so the first test shows it is skipped even
        // when listed.
        pref.saveApplicationList(new String[]{LOCKED, app.getPackageName()});
        // The flag is static and would otherwise carry one test's lock-screen state into the next.
        ActivityStartingHandler.mIsScreenOpen = false;
    }

    private ActivityStartingHandler handler(String relockTimeout) {
        // commit() writes synchronously, so the timeout is stored before the handler is
        // constructed on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("relock_timeout", relockTimeout).commit();
        return new ActivityStartingHandler(app);
    }

    /** The LockScreenActivity the handler started for pkg, or fails. */
    private Intent assertLocked(String pkg) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each check
        // consumes one start and assertNotLocked then sees only later ones.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertNotNull("no lock for " + pkg, lock);
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(pkg, lock.getStringExtra(LockScreenUtils.BlockedPackageName));
        // An activity started from the application context, not an Activity, needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return lock;
    }

    private void assertNotLocked() {
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void passed(String pkg) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(LockScreenUtils.ACTION_APPLICATION_PASSED)
                .putExtra(LockScreenUtils.EXTRA_PACKAGE_NAME, pkg));
        // LocalBroadcastManager delivers on the main looper, so without this idle the receivers
        // would not have run before the next onActivityStarting call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownPackageIsNeverLocked_otherAppsHideTheLock_lockedAppsBringIt() {
        ActivityStartingHandler handler = handler("0");
        handler.onActivityStarting(app.getPackageName(), LockScreenActivity.class.getName());
        assertNotLocked();
        // No DetectorService start either: the own package causes neither a lock nor a hide.
        assertNull(shadowOf(app).getNextStartedService());

        handler.onActivityStarting(OTHER, OTHER + ".Main");
        assertNotLocked();
        Intent hide = shadowOf(app).getNextStartedService();
        assertEquals(DetectorService.class.getName(), hide.getComponent().getClassName());
        // The default is true, so this passes only if the handler put false explicitly.
        assertFalse(hide.getBooleanExtra(DetectorService.SHOW_LOCK_SCREEN, true));

        handler.onActivityStarting(LOCKED, LOCKED + ".Main");
        assertLocked(LOCKED);
        // The same app reported again (the next poll) is left alone.
        handler.onActivityStarting(LOCKED, LOCKED + ".Main");
        assertNotLocked();
    }

    @Test
    public void uninstallerIsLockedOnlyWithTheUninstallLockOn() {
        ActivityStartingHandler handler = handler("0");
        handler.onActivityStarting("com.android.packageinstaller", ActivityStartingHandler.UNINSTALL_MAIN_ACTIVITY);
        assertNotLocked();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppLockerPreference.PREF_UNINSTALL_LOCK, true).commit();
        // Reporting OTHER first makes the installer a fresh foreground change, since a repeat of
        // the last app is ignored.
        handler.onActivityStarting(OTHER, OTHER + ".Main");
        handler.onActivityStarting("com.android.packageinstaller", ActivityStartingHandler.UNINSTALL_MAIN_ACTIVITY);
        assertLocked("com.android.packageinstaller");
    }

    @Test
    public void rightPasswordKeepsTheAppOpenForTheRelockTimeout() {
        // The timeout is in minutes: "1" is lifted by the 61-second idle further down.
        ActivityStartingHandler handler = handler("1");
        handler.onActivityStarting(LOCKED, LOCKED + ".Main");
        Intent lock = assertLocked(LOCKED);

        // The user enters the right PIN on the lock screen it started.
        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        lockScreen.onValidatePassword("1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockScreen.isFinishing());

        // Switching away and back makes the return a new foreground event, so the handler decides
        // again instead of ignoring a repeat.
        handler.onActivityStarting(OTHER, OTHER + ".Main");
        handler.onActivityStarting(LOCKED, LOCKED + ".Main");
        assertNotLocked();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast carries the timeout, here 1, formatted into new_lock_time.
        assertEquals(String.format(app.getString(R.string.new_lock_time), 1), ShadowToast.getTextOfLatestToast());

        // A minute later it is locked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        handler.onActivityStarting(OTHER, OTHER + ".Main");
        handler.onActivityStarting(LOCKED, LOCKED + ".Main");
        assertLocked(LOCKED);
    }

    @Test
    public void timeoutZeroLocksAgainAtOnce_timeout1000KeepsItOpenUntilCleared() {
        ActivityStartingHandler handler = handler("0");
        handler.onActivityStarting(LOCKED, LOCKED + ".Main");
        assertLocked(LOCKED);
        // With timeout "0" the pass grants no grace period, so the very next return locks again.
        passed(LOCKED);
        handler.onActivityStarting(OTHER, OTHER + ".Main");
        handler.onActivityStarting(LOCKED, LOCKED + ".Main");
        assertLocked(LOCKED);

        // A new handler picks up the "1000" timeout just committed by handler().
        handler = handler("1000");
        handler.onActivityStarting(LOCKED, LOCKED + ".Main");
        assertLocked(LOCKED);
        passed(LOCKED);
        handler.onActivityStarting(OTHER, OTHER + ".Main");
        handler.onActivityStarting(LOCKED, LOCKED + ".Main");
        assertNotLocked();
        shadowOf(Looper.getMainLooper()).idle();
        // With "1000" the toast is no_lock rather than a minute count.
        assertEquals(app.getString(R.string.no_lock), ShadowToast.getTextOfLatestToast());

        // After clearing, LOCKED locks again even though it was the last app reported and no OTHER
        // came in between.
        handler.clearRelockTimeout();
        handler.onActivityStarting(LOCKED, LOCKED + ".Main");
        assertLocked(LOCKED);
    }
}
