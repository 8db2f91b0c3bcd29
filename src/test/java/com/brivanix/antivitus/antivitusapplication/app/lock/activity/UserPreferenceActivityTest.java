/*
 * Robolectric tests that open UserPreferenceActivity, click its rows by preference key, and check
 * what each setting reaches: the stored preference, starts and stops of DetectorService, the lock
 * and unlock notifications, the boot receiver, the uninstall lock and the relock timeout. setUp
 * stores a password, resets a static restart flag, finds the fragment's ListView and clears the
 * service starts made by opening the screen. click and detectorStarted read the main-thread state
 * only after idling, and detectorStarted drains the queue, so each check sees only new starts.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.receiver.StartupServiceReceiver;
import com.brivanix.antivitus.antivitusapplication.app.lock.service.DetectorService;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.ActivityStartingHandler;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.NotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each app-lock setting, changed on the settings screen, reaching what it controls. */
@RunWith(RobolectricTestRunner.class)
public class UserPreferenceActivityTest {
    private Application app;
    private AppLockerPreference pref;
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = AppLockerPreference.getInstance(app);
        pref.saveNumberPassword("1234");
        // AutoRestart is static and turning app lock off clears it, so it is reset here for every
        // test.
        DetectorService.AutoRestart = true;
        UserPreferenceActivity activity = Robolectric.buildActivity(UserPreferenceActivity.class).setup().get();
        // Idling lets the preference fragment create its view before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Opening the screen may start services; clearing them keeps those starts out of the
        // tests' checks.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Finds the list position whose Preference has this key and clicks it with a real row view,
     * then idles so the change takes effect; fails the test if no row has the key.
     */
    private void click(String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no setting " + key);
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /**
     * Drains the queue of started services and is true if any of them was DetectorService, so a
     * second call only sees starts made after the first.
     */
    private boolean detectorStarted() {
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started |= DetectorService.class.getName().equals(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void appLockSwitchStopsAndStartsTheService_andTheNotificationFollows() {
        // App lock starts enabled, so the first click turns it off: the service is stopped,
        // AutoRestart is cleared and the unlock notification is posted.
        click(AppLockerPreference.PREF_SERVICE_ENABLED);
        assertFalse(pref.isServiceEnabled());
        assertEquals(DetectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(DetectorService.AutoRestart);
        assertNotNull(notification(NotificationUtil.NOTIFICATION_UNLOCK_ID));

        // Turning it back on starts the service and swaps the unlock notification for the lock
        // one.
        click(AppLockerPreference.PREF_SERVICE_ENABLED);
        assertTrue(pref.isServiceEnabled());
        assertTrue(detectorStarted());
        assertNull(notification(NotificationUtil.NOTIFICATION_UNLOCK_ID));
        assertNotNull(notification(NotificationUtil.NOTIFICATION_LOCK_ID));

        // PREF_SWITCH_ENABLED controls the notification; turning it off removes the lock
        // notification.
        click(AppLockerPreference.PREF_SWITCH_ENABLED);
        assertFalse(pref.isSwitchEnabled());
        assertNull(notification(NotificationUtil.NOTIFICATION_LOCK_ID));
        // With the notification off, switching app lock posts none.
        click(AppLockerPreference.PREF_SERVICE_ENABLED);
        assertNull(notification(NotificationUtil.NOTIFICATION_UNLOCK_ID));
        // App lock is off after the click above, so turning the notification back on posts the
        // unlock one.
        click(AppLockerPreference.PREF_SWITCH_ENABLED);
        assertNotNull(notification(NotificationUtil.NOTIFICATION_UNLOCK_ID));
    }

    @Test
    public void startAtBootDecidesWhetherBootStartsAppLock() {
        // Naming the receiver class sends the boot broadcast straight to StartupServiceReceiver.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, StartupServiceReceiver.class);
        // Start at boot begins on, so this click turns it off and the boot broadcast starts
        // nothing.
        click(AppLockerPreference.PREF_AUTO_START);
        assertFalse(pref.isAutoStart());
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detectorStarted());
        assertNull(notification(NotificationUtil.NOTIFICATION_LOCK_ID));

        click(AppLockerPreference.PREF_AUTO_START);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detectorStarted());
        assertNotNull(notification(NotificationUtil.NOTIFICATION_LOCK_ID));
    }

    @Test
    public void uninstallLockAndRelockTimeoutReachTheLockRules() {
        click(AppLockerPreference.PREF_UNINSTALL_LOCK);
        // This static flag is shared across tests, so it is set before calling the handler.
        ActivityStartingHandler.mIsScreenOpen = false;
        // With uninstall lock on, the installer's uninstall activity starting brings up
        // LockScreenActivity.
        new ActivityStartingHandler(app).onActivityStarting("com.android.packageinstaller", ActivityStartingHandler.UNINSTALL_MAIN_ACTIVITY);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());

        click(AppLockerPreference.PREF_RELOCK_TIMEOUT);
        // The relock timeout opens a dialog of choices; choice 6 stores "1000".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        choices.performItemClick(null, 6, 6);
        shadowOf(Looper.getMainLooper()).idle();
        // Stored as the String the lock service reads at screen off.
        assertEquals("1000", PreferenceManager.getDefaultSharedPreferences(app).getString("relock_timeout", null));
        assertEquals(1000, pref.getRelockTimeout());

        click(AppLockerPreference.PREF_RELOCK_TIMEOUT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Choice 0 stores a timeout of 0.
        assertEquals(0, pref.getRelockTimeout());
    }

    @Test
    public void passwordEntriesOpenChangePasswordForPatternAndPin() {
        // The extra's name comes from a string resource, so it is read the same way here.
        String key = app.getString(R.string.applock_keyboard_type);
        click("change_pattern");
        Intent pattern = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), pattern.getComponent().getClassName());
        // The pattern entry passes 1 and the PIN entry passes 0 in that extra.
        assertEquals(1, pattern.getIntExtra(key, -1));
        click("change_pin");
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra(key, -1));
    }
}
