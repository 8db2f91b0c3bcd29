/*
 * Robolectric tests of the battery saver's charging screen and low-battery notification, driven
 * through the battery service, shared preferences and faked device state. Each test sets the
 * device state first: a sticky battery reading via stickyBattery, and for the screen also storage
 * and memory figures. Only then does it build the service or activity, so the first reading
 * already sees those values. Broadcasts and posted work run only when the main looper is drained,
 * so idle() follows each change before anything is asserted. The tests switch smart charge and the
 * warning threshold by committing preferences between broadcasts.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver;

import static com.brivanix.antivitus.antivitusapplication.batterysaver.BatteryTestSupport.app;
import static com.brivanix.antivitus.antivitusapplication.batterysaver.BatteryTestSupport.stickyBattery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.activity.MainActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BatteryMainActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BatterySettingActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.ScreenActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.service.BatteryService;
import com.brivanix.antivitus.antivitusapplication.utils.ServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 8, jobs 5 and 6: the charging screen, started by the battery service, and the low-battery warning. */
@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
    /**
     * Default preferences of the app under test; "smart_charge" and "warn_when_low" written here
     * are the settings the service is expected to honour.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
    /**
     * Inspected through shadowOf to count and read posted notifications; cancelAll on it resets
     * the count between phases of a test.
     */
    private final NotificationManager notifications =
            (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Runs every task queued on the main looper, so sent broadcasts reach their receivers and
     * posted UI updates land before assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chargerOpensTheChargingScreenOnlyWithSmartChargeOn() {
        // The app's start hands the service on, so no battery screen needs opening first.
        ServiceUtils.startServices(app());
        List<String> started = new ArrayList<>();
        // Drains the queue of started services; getNextStartedService returns null once all have
        // been taken, which ends the loop.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(BatteryService.class.getName()));

        // Level 60 of 100 and unplugged (last argument 0), set before the service exists so its
        // first reading sees it.
        stickyBattery(60, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, 0);
        // The service is created and started before the charger broadcast, so it is running when
        // the broadcast arrives.
        Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // With smart_charge not yet set, connecting power must start no activity at all.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // commit() writes synchronously, so the very next broadcast already sees the flag.
        prefs.edit().putBoolean("smart_charge", true).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        Intent screen = shadowOf(app()).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), screen.getComponent().getClassName());
        // Started from a non-activity context, the screen needs FLAG_ACTIVITY_NEW_TASK; the mask
        // test allows other flags alongside it.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void warningIsPostedOnceWhenTheLevelFallsToTheThreshold() {
        // Threshold 30 with the level at 31, one above it, so creating the service must post
        // nothing.
        prefs.edit().putInt("warn_when_low", 30).commit();
        stickyBattery(31, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, 0);
        Robolectric.buildService(BatteryService.class).create();
        assertEquals(0, shadowOf(notifications).size());

        // The new reading at exactly 30 is expected to reach the running service once the looper
        // idles, and equality with the threshold counts as low: one notification.
        stickyBattery(30, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, 0);
        idle();
        assertEquals(1, shadowOf(notifications).size());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Low battery", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Only the level prefix of the text is fixed; whatever follows is left free.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Battery at 30%"));

        // Not posted again while it stays low, nor while charging; again after it rose and fell.
        notifications.cancelAll();
        // 29 while already warned must not repost, and the plugged-in reading at 20 (USB) must not
        // post either. The unplugged reading at 20 that follows the charging one is expected to
        // post again.
        stickyBattery(29, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, 0);
        stickyBattery(20, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, BatteryManager.BATTERY_PLUGGED_USB);
        idle();
        assertEquals(0, shadowOf(notifications).size());
        stickyBattery(20, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, 0);
        idle();
        assertEquals(1, shadowOf(notifications).size());

        // -1 is "never".
        notifications.cancelAll();
        // A fresh service is created after the change and the level is set far below any
        // threshold, showing the off value wins whatever the level.
        prefs.edit().putInt("warn_when_low", -1).commit();
        stickyBattery(5, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, 0);
        Robolectric.buildService(BatteryService.class).create();
        idle();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void chargingScreenShowsClockRamStorageAndBattery() {
        // RAM is expected at 75%, used memory (4000-1000)/4000. Storage is expected at 31%, the
        // free share of both volumes together: (1000+250)/(3000+1000) = 31.25%.
        ScreenActivity a = openChargingScreen();

        // Two-digit hours and minutes with no seconds.
        assertTrue(text(a, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        assertFalse(text(a, R.id.tv_data).isEmpty());
        assertEquals("75%", text(a, R.id.tv_ram));
        assertEquals("31%", text(a, R.id.tv_storge));
        assertEquals("45%", text(a, R.id.tv_electricity));
        // A later sticky reading must reach the open screen after idle, so the screen follows
        // battery changes rather than reading once.
        stickyBattery(46, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, BatteryManager.BATTERY_PLUGGED_AC);
        idle();
        assertEquals("46%", text(a, R.id.tv_electricity));

        // Back stays; the settings icon opens battery settings over battery and main (the host
        // hands back the last started first).
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Returning true from onKeyDown consumes Back, and the activity must not be finishing
        // afterwards.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.iv_setting).performClick();
        // These three reads consume every start the single click made, so the settings screen is
        // the one the user lands on.
        assertEquals(BatterySettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BatteryMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortSlideSpringsBackAndLongSlideClosesTheScreen() {
        ScreenActivity a = openChargingScreen();
        View layout = a.findViewById(R.id.sildingFinishLayout);
        // Slide distances are fractions of this width, so a zero width would turn both slides into
        // no-ops.
        assertTrue(layout.getWidth() > 0);

        // A fifth of the width must fall short of closing; one second of simulated time lets the
        // spring-back finish with the translation back at 0.
        slide(layout, layout.getWidth() / 5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(a.isFinishing());
        assertEquals(0f, layout.getTranslationX(), 0.01f);

        // Half the width must close the screen, so the close distance lies above 20% and at most
        // 50% of the width.
        slide(layout, layout.getWidth() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
    }

    /**
     * As a phone has it: 4000 bytes of RAM with 1000 free, storage of 3000 + 1000 blocks with
     * 1000 + 250 free, and a charger plugged in at 45 %.
     */
    private static ScreenActivity openChargingScreen() {
        // External storage is reported mounted, so it is present alongside the data directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // registerStats takes a path, then block count, free blocks and available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3000, 1000, 1000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000;
        memory.availMem = 1000;
        // The activity's memory query receives this MemoryInfo: 3000 of 4000 in use.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Plugged into AC at 45 before the activity is built, so its first reading shows 45%.
        stickyBattery(45, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, BatteryManager.BATTERY_PLUGGED_AC);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out.
        return Robolectric.buildActivity(ScreenActivity.class).setup().get();
    }

    /**
     * Synthetic horizontal drag at mid-height: down at x=10, two moves 20 ms apart to half and
     * then the full distance, then up at the end point. For a distance of 96 the x values are 10,
     * 58, 106, 106.
     */
    private static void slide(View layout, float distance) {
        long t = SystemClock.uptimeMillis();
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10 + distance / 2, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10 + distance, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10 + distance, y, 0));
    }

    private static String text(ScreenActivity a, int id) {
        // The cast fails with ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
