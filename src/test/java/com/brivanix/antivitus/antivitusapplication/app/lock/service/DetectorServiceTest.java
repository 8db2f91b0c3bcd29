/*
 * Tests DetectorService as the system runs it. foreground queues MOVE_TO_FOREGROUND usage events,
 * and the service's monitor thread polls them on its own. It reacts by starting LockScreenActivity
 * or by sending intents to DetectorService, which Robolectric only records, so deliver hands them
 * to the running instance with startCommand. The wait helpers poll for up to 3 s, idling the main
 * looper each time. Without overlay permission a locked app brings up the lock activity; with it,
 * a LockScreenView window is added. tearDown destroys the service and revokes overlays, so no
 * thread or permission carries into the next test.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.LockScreenActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.ActivityStartingHandler;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.LockScreenUtils;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.NotificationUtil;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.LockScreenView;
import com.brivanix.antivitus.antivitusapplication.utils.ServiceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock service as the system runs it: its monitor thread reads usage events in real time, and
 * what is sent to the service is delivered to the running instance.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectorServiceTest {
    /**
     * Only LOCKED is in the stored locked list; OTHER is an app that is not locked.
     */
    private static final String LOCKED = "com.example.bank";
    private static final String OTHER = "com.example.notes";

    private Application app;
    private AppLockerPreference pref;
    private ServiceController<DetectorService> service;
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = AppLockerPreference.getInstance(app);
        // Both passwords are stored: the gesture one, "1235", is what the notification tests enter
        // to stop app lock.
        pref.saveGesturePassword("1235");
        pref.saveNumberPassword("1234");
        pref.saveApplicationList(new String[]{LOCKED});
        // These static fields outlive a test, so they are reset before each one.
        ActivityStartingHandler.mIsScreenOpen = false;
        DetectorService.AutoRestart = true;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        ShadowSettings.setCanDrawOverlays(false);
    }

    private void startService() {
        // Each start and each delivered command gets the next, higher startId.
        service = Robolectric.buildService(DetectorService.class).create();
        service.startCommand(0, ++startId);
    }

    private void foreground(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Stamped with the current wall-clock time, as a real move to the front would be.
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(pkg + ".Main")
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    /** Hands what was sent to DetectorService to the running service; returns the last intent. */
    private Intent deliver() {
        Intent last = null;
        Intent sent;
        // Drains the queue; intents for other services are dropped, and each DetectorService
        // intent is delivered in order. Returns the last one, or null if none was sent.
        while ((sent = shadowOf(app).getNextStartedService()) != null) {
            if (DetectorService.class.getName().equals(sent.getComponent().getClassName())) {
                service.withIntent(sent).startCommand(0, ++startId);
                last = sent;
            }
        }
        return last;
    }

    /** Waits (up to 3 s) for the monitor thread to start an activity. */
    private Intent awaitActivity() throws InterruptedException {
        // Idles before each check, so main-thread work posted by the monitor thread runs first.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Waits (up to 3 s) for something to be sent to DetectorService and delivers it. */
    private Intent awaitServiceCommand() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent sent = deliver();
            if (sent != null) {
                return sent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private LockScreenView overlay() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Walks the views added through the shadow WindowManager and returns the first
        // LockScreenView, or null if none is shown.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof LockScreenView) {
                return (LockScreenView) view;
            }
        }
        return null;
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private void tap(Notification notification) throws Exception {
        // Sends the notification's PendingIntent as a tap would; the idle lets the start it
        // triggers be recorded.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedAppInFrontBringsLockScreenActivity_unlockedAppDoesNot() throws Exception {
        startService();
        foreground(OTHER);
        // An unlocked app in front makes the monitor send a command with SHOW_LOCK_SCREEN false,
        // and no activity is started.
        Intent hide = awaitServiceCommand();
        assertNotNull(hide);
        assertFalse(hide.getBooleanExtra(DetectorService.SHOW_LOCK_SCREEN, true));
        assertNull(shadowOf(app).getNextStartedActivity());

        foreground(LOCKED);
        // Without overlay permission, the locked app in front brings up LockScreenActivity naming
        // that package.
        Intent lock = awaitActivity();
        assertNotNull(lock);
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(LOCKED, lock.getStringExtra(LockScreenUtils.BlockedPackageName));
    }

    @Test
    public void withOverlaysAllowed_lockedAppGetsTheOverlay_unlockedAppDoesNot() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        startService();
        foreground(OTHER);
        Intent hide = awaitServiceCommand();
        assertFalse(hide.getBooleanExtra(DetectorService.SHOW_LOCK_SCREEN, true));
        assertNull(overlay());

        foreground(LOCKED);
        // With overlays allowed, the locked app instead sends a show command, and the service adds
        // a visible LockScreenView and starts no activity.
        Intent show = awaitServiceCommand();
        assertTrue(show.getBooleanExtra(DetectorService.SHOW_LOCK_SCREEN, false));
        LockScreenView view = overlay();
        assertNotNull(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The overlay window goes with the service.
        service.destroy();
        // Cleared so tearDown does not destroy the service a second time.
        service = null;
        assertNull(overlay());
    }

    @Test
    public void screenOffPausesTheWatchAndEndsTimeout1000_screenOnResumesIt() throws Exception {
        // Stored as a String under "relock_timeout", as the settings screen stores it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("relock_timeout", "1000").commit();
        startService();
        foreground(LOCKED);
        assertNotNull(awaitActivity());
        // This marks LOCKED as passed, as the right password does. Leaving it and coming back
        // within the timeout shows the no_lock toast instead of a lock, and the loop waits up to 3
        // s for that toast.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(LockScreenUtils.ACTION_APPLICATION_PASSED)
                .putExtra(LockScreenUtils.EXTRA_PACKAGE_NAME, LOCKED));
        foreground(OTHER);
        assertNotNull(awaitServiceCommand());
        foreground(LOCKED);
        for (int i = 0; i < 150 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.no_lock), ShadowToast.getTextOfLatestToast());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = deliver();
        // Screen off reaches the service as a STOP_THREAD command; the 400 ms wait below confirms
        // that new foreground events then start nothing.
        assertTrue(stop.getBooleanExtra(DetectorService.STOP_THREAD, false));
        foreground(OTHER);
        foreground(LOCKED);
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        // Back on, the app still in front is locked again: the allowance ended at screen off.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers the screen-on command, which restarts the watch over the usage events.
        deliver();
        Intent lock = awaitActivity();
        assertNotNull(lock);
        assertEquals(LOCKED, lock.getStringExtra(LockScreenUtils.BlockedPackageName));
    }

    @Test
    public void serviceAndNotificationStartOnlyOnceSetUpIsFinished() {
        // With no password at all, set-up is unfinished, and startServices starts neither the lock
        // notification nor DetectorService.
        pref.saveGesturePassword(null);
        pref.saveNumberPassword(null);
        ServiceUtils.startServices(app);
        assertNull(notification(NotificationUtil.NOTIFICATION_LOCK_ID));
        for (Intent sent : shadowOf(app).getAllStartedServices()) {
            assertFalse(DetectorService.class.getName().equals(sent.getComponent().getClassName()));
        }

        // A number password alone is enough for both to start.
        pref.saveNumberPassword("1234");
        ServiceUtils.startServices(app);
        assertNotNull(notification(NotificationUtil.NOTIFICATION_LOCK_ID));
        boolean started = false;
        for (Intent sent : shadowOf(app).getAllStartedServices()) {
            started |= DetectorService.class.getName().equals(sent.getComponent().getClassName());
        }
        assertTrue(started);
    }

    @Test
    public void notificationTapsStopAndStartAppLock_withoutOverlayPermission() throws Exception {
        startService();
        // Drops the recorded start from startService, so only starts caused by the taps are
        // checked.
        shadowOf(app).clearStartedServices();
        // Tapping the lock notification sends a command that, once delivered, shows the lock
        // screen; here that is the activity.
        NotificationUtil.showLockNotification(app);
        tap(notification(NotificationUtil.NOTIFICATION_LOCK_ID));
        deliver();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());

        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        // Entering the gesture password on this lock screen stops app lock, which assertStopped
        // checks.
        lockScreen.onValidatePassword("1235");
        assertStopped();

        tap(notification(NotificationUtil.NOTIFICATION_UNLOCK_ID));
        assertRestarted();
    }

    @Test
    public void notificationTapsStopAndStartAppLock_withOverlayPermission() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        startService();
        shadowOf(app).clearStartedServices();
        NotificationUtil.showLockNotification(app);
        tap(notification(NotificationUtil.NOTIFICATION_LOCK_ID));
        deliver();
        LockScreenView view = overlay();
        assertEquals(View.VISIBLE, view.getVisibility());

        // The overlay takes the same password and leads to the same stopped state.
        view.onValidatePassword("1235");
        assertStopped();

        tap(notification(NotificationUtil.NOTIFICATION_UNLOCK_ID));
        assertRestarted();
    }

    /**
     * Stopped means the service was stopped, AutoRestart cleared, the setting off, and only the
     * unlock notification left, carrying the stop title.
     */
    private void assertStopped() {
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(DetectorService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(DetectorService.AutoRestart);
        assertFalse(pref.isServiceEnabled());
        assertNull(notification(NotificationUtil.NOTIFICATION_LOCK_ID));
        assertEquals(app.getString(R.string.applock_service_stop),
                notification(NotificationUtil.NOTIFICATION_UNLOCK_ID).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /**
     * After the unlock notification is tapped, the setting is on, only the lock notification
     * shows, and the service is started with a plain intent that has no SHOW_LOCK_SCREEN extra.
     */
    private void assertRestarted() {
        assertTrue(pref.isServiceEnabled());
        assertNull(notification(NotificationUtil.NOTIFICATION_UNLOCK_ID));
        assertNotNull(notification(NotificationUtil.NOTIFICATION_LOCK_ID));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DetectorService.class.getName(), start.getComponent().getClassName());
        assertFalse(start.hasExtra(DetectorService.SHOW_LOCK_SCREEN));
    }
}
