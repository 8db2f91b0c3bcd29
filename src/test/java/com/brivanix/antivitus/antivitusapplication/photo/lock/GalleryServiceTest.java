/*
 * Starts GalleryService through ServiceUtils, adds photos to the test media store, and checks
 * three things: the floating small and banner windows that MyWindowManager adds, the setting that
 * stops them, and the memory notification. Windows are found among the views held by the shadow
 * window manager. Taps are sent as raw touch events so the small window's drag-or-tap handling is
 * exercised. The memory test sizes free memory against the host's /proc/meminfo total and advances
 * the looper clock to let the service's checks run.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.AntiVirusApplication;
import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.activity.MainActivity;
import com.brivanix.antivitus.antivitusapplication.clean.memory.activity.CleanMemoryActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.PhotoVaultActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.SettingActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.floatwindoiw.FloatWindowBannerView;
import com.brivanix.antivitus.antivitusapplication.photo.lock.floatwindoiw.FloatWindowSmallView;
import com.brivanix.antivitus.antivitusapplication.photo.lock.floatwindoiw.MyWindowManager;
import com.brivanix.antivitus.antivitusapplication.photo.lock.utils.Prefs;
import com.brivanix.antivitus.antivitusapplication.utils.ServiceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.addPhoto;
import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.idle;
import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GalleryService: the new-photo prompt, its setting, and the high-memory notification. */
@RunWith(RobolectricTestRunner.class)
public class GalleryServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PhotoTestSupport.registerMediaStore();
        // A static flag, reset before each test so one test's value never leaks into the next.
        AntiVirusApplication.mInApp = false;
        // The window manager keeps its windows in statics; a test starts with none.
        for (String name : new String[]{"mBannerWindow", "mSmallView", "mWindowManager"}) {
            Field f = MyWindowManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private GalleryService startGalleryService() {
        // startServices may start several services; the loop pops started intents in order until
        // it finds GalleryService's, and fails if the queue runs out first.
        ServiceUtils.startServices(app);
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("GalleryService started", started);
        } while (!GalleryService.class.getName().equals(started.getComponent().getClassName()));
        // Builds the service from that same intent and runs create, then onStartCommand.
        return Robolectric.buildService(GalleryService.class, started).create().startCommand(0, 1).get();
    }

    private <T extends View> T window(Class<T> type) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Returns the first added window view of the given type, or null if there is none.
        for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            if (type.isInstance(v)) return type.cast(v);
        }
        return null;
    }

    private static void tap(View v) {
        // A down then an up at the same point, 50 ms apart and with no move, so the view sees a
        // tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void newPhotoShowsPromptAndTapOpensRecentTab() throws Exception {
        startGalleryService();
        // No window exists before a photo is added.
        assertNull(window(FloatWindowSmallView.class));
        String photo = addPhoto(app, "DCIM/Camera/new.png", now());
        // The insert notifies observers of the images URI, and idling delivers that notice to the
        // service.
        idle();

        FloatWindowSmallView small = window(FloatWindowSmallView.class);
        FloatWindowBannerView banner = window(FloatWindowBannerView.class);
        assertNotNull(small);
        assertNotNull(banner);
        assertTrue(MyWindowManager.isBannerWindowShowing());
        assertEquals(app.getString(R.string.imagelock_banner_text),
                ((TextView) banner.findViewById(R.id.banner_text)).getText().toString());

        // Closing the banner removes only the banner; the small window is still used below.
        banner.findViewById(R.id.banner_close).performClick();
        assertNull(window(FloatWindowBannerView.class));

        // A drag mostly downwards moves the window and opens nothing.
        int y = FloatWindowSmallView.mParams.y;
        long t = SystemClock.uptimeMillis();
        small.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // The move goes 4 px across and 200 px down from the down point.
        small.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 24, 220, 0));
        small.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 24, 220, 0));
        assertNotNull(window(FloatWindowSmallView.class));
        // The small window's static layout params moved down with the drag.
        assertTrue(FloatWindowSmallView.mParams.y > y);

        tap(small);
        // A tap removes the small window and starts the vault activity.
        assertNull(window(FloatWindowSmallView.class));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoVaultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("from_new_photo", open.getStringExtra("from"));
        PhotoVaultActivity vault = Robolectric.buildActivity(PhotoVaultActivity.class, open).setup().get();
        // A start carrying from_new_photo opens the pager on page 1, its second page.
        assertEquals(1, ((ViewPager) vault.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void windowsRefusedOnceAreAddedOnTheNextPhoto() throws Exception {
        final WindowManager real = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        final boolean[] refuse = {true};
        Field f = MyWindowManager.class.getDeclaredField("mWindowManager");
        f.setAccessible(true);
        // The field is swapped for a proxy over the real manager. While refuse[0] is true, addView
        // throws BadTokenException; every other call is forwarded.
        f.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, m, args) -> {
            if (refuse[0] && m.getName().equals("addView")) {
                throw new WindowManager.BadTokenException("permission denied for window type");
            }
            return m.invoke(real, args);
        }));
        String photo = addPhoto(app, "DCIM/Camera/new.png", now());
        // With addView refused, both create calls must return without throwing and leave no window
        // behind.
        MyWindowManager.createSmallWindow(app, photo);
        MyWindowManager.createBannerWindow(app, photo);
        assertNull(window(FloatWindowSmallView.class));
        refuse[0] = false;
        // Once adding is allowed, the same calls add both windows, so a refused attempt leaves
        // nothing that blocks a retry.
        MyWindowManager.createSmallWindow(app, photo);
        MyWindowManager.createBannerWindow(app, photo);
        assertNotNull(window(FloatWindowSmallView.class));
        assertNotNull(window(FloatWindowBannerView.class));
    }

    @Test
    public void noPromptWhenSettingOffOrAppInFront() throws Exception {
        // the vault's menu opens its settings
        ActivityController<PhotoVaultActivity> vault = Robolectric.buildActivity(PhotoVaultActivity.class).setup();
        ((Toolbar) vault.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_setting, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        // The toolbar's setting action starts SettingActivity.
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        vault.pause().stop().destroy();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, open).setup();
        SwitchCompat promptSwitch = (SwitchCompat) settings.get().findViewById(R.id.switch_gallery_dialog);
        assertTrue(promptSwitch.isChecked());
        promptSwitch.performClick();
        // The true default here means only a stored false can pass.
        assertFalse(Prefs.with(app).readBoolean("show_gallery_dialog", true));
        // Paused and stopped, not destroyed, so the same screen can be resumed later.
        settings.pause().stop();

        startGalleryService();
        addPhoto(app, "DCIM/Camera/one.png", now());
        idle();
        assertNull(window(FloatWindowSmallView.class));
        assertNull(window(FloatWindowBannerView.class));

        // Switched back on, but with the settings screen in front: still no prompt.
        settings.start().resume();
        promptSwitch.performClick();
        // The false default here means only a stored true can pass.
        assertTrue(Prefs.with(app).readBoolean("show_gallery_dialog", false));
        addPhoto(app, "DCIM/Camera/two.png", now());
        idle();
        assertNull(window(FloatWindowSmallView.class));

        settings.pause().stop();
        addPhoto(app, "DCIM/Camera/three.png", now());
        idle();
        // With the switch on and the settings screen stopped, the next photo shows both windows.
        assertNotNull(window(FloatWindowSmallView.class));
        assertNotNull(window(FloatWindowBannerView.class));
    }

    @Test
    public void highMemoryNotificationOpensCleaner() throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
        // The first line of /proc/meminfo ends in the host's total memory in kB; removing the
        // non-digits leaves that number.
        long totalKb = Long.parseLong(reader.readLine().replaceAll("\\D+", ""));
        reader.close();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Half of the total, in bytes, is free, so 50 % is used.
        info.availMem = totalKb * 1024 / 2;
        shadowOf(am).setMemoryInfo(info);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        startGalleryService();
        // Advances the looper clock five seconds, running any posted work that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("50% used is no alarm", shadowOf(nm).getNotification(100));

        // A tenth free means about 90 % used; the pattern below also accepts 89.
        info.availMem = totalKb * 1024 / 10;
        shadowOf(am).setMemoryInfo(info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Notification n = shadowOf(nm).getNotification(100);
        assertNotNull(n);
        // contentView is a RemoteViews; applying it into a throwaway parent inflates the layout so
        // its text can be read.
        View content = n.contentView.apply(app, new FrameLayout(app));
        String text = ((TextView) content.findViewById(R.id.content)).getText().toString();
        assertTrue(text, text.matches("Memory used: (89|90)%\\. Tap to clean up\\."));

        // Sending the PendingIntent starts activities through the application, and the shadow
        // records each start.
        n.contentIntent.send();
        idle();
        // Newest first: the cleaner was started after the main screen, so it is in front.
        Intent last = shadowOf(app).getNextStartedActivity();
        Intent first = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanMemoryActivity.class.getName(), last.getComponent().getClassName());
        // The cleaner's intent carries click set to true.
        assertTrue(last.getBooleanExtra("click", false));
        assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
    }
}
