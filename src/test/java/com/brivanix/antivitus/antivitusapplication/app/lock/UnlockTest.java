/*
 * Tests unlocking a locked package on LockScreenActivity and on the overlay LockScreenView, with
 * plain and themed pattern and PIN keypads. setUp stores pattern 1235 and PIN 2580 and registers a
 * local receiver that adds the package name from each pass broadcast to passed. A correct entry
 * therefore shows up as a new entry in that list, and a wrong one adds nothing. The stored
 * default_keypad_type picks the keypad that appears: 1 brings up a pattern view and 0 a PIN pad.
 * Overlay tests host the view in a bare Activity. The themed test first writes small PNG files and
 * JSON theme descriptions into the app's files and preferences.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.LockScreenActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.ResetPasswordActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.LockScreenGestureFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.LockPatternView;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.LockScreenView;
import com.brivanix.antivitus.antivitusapplication.view.PasswordKeypadView;
import com.brivanix.antivitus.antivitusapplication.view.ThemeLockPatternView;
import com.brivanix.antivitus.antivitusapplication.view.ThemePasswordKeypadView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.draw;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.find;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.idle;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.idleShake;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.type;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.typeThemed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unlocking on LockScreenActivity (job 2) and on the overlay LockScreenView (job 3). */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    private static final String LOCKED = "com.example.locked";
    private Context context;
    /**
     * Package names from the pass broadcasts, in the order they arrive. The tests check the list's
     * size and its first entry.
     */
    private final List<String> passed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager would keep an earlier test's application, and its settings.
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        AppLockerPreference.getInstance(context).saveGesturePassword("1235");
        AppLockerPreference.getInstance(context).saveNumberPassword("2580");
        // Registered on the fresh manager. The action and extra key must match what the lock
        // screens broadcast, or passed stays empty.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                passed.add(intent.getStringExtra("com.brivanix.applock.extra.package.name"));
            }
        }, new IntentFilter("com.brivanix.applock.applicationpassedtest"));
    }

    /**
     * commit, so the type is stored before the lock screen reads it at build time.
     */
    private void keypadType(int type) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("default_keypad_type", type).commit();
    }

    private LockScreenActivity startActivity() {
        // The package sent under "locked package name" is the one the tests expect back in the
        // pass broadcast.
        Intent intent = new Intent(context, LockScreenActivity.class).putExtra("locked package name", LOCKED);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Selected children of password_list mark the digits entered so far. If none is selected, the
     * pad has been cleared.
     */
    private static boolean anySelected(View pad) {
        LinearLayout list = (LinearLayout) pad.findViewById(R.id.password_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void activityPatternWrongShakesRightPasses() throws Exception {
        keypadType(1);
        LockScreenActivity activity = startActivity();
        LockPatternView pattern = find(activity.findViewById(R.id.container), LockPatternView.class);
        // A colour set once the pattern is up reaches it as that colour resource.
        ((LockScreenGestureFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .setNormalColorResourceId(R.color.applock_colorAccent);
        // Reads the private mNormalColor by reflection to check that the resource id was turned
        // into its colour value.
        Field normal = LockPatternView.class.getDeclaredField("mNormalColor");
        normal.setAccessible(true);
        assertEquals(activity.getResources().getColor(R.color.applock_colorAccent), normal.getInt(pattern));

        // A wrong pattern leaves the activity open and sends no pass broadcast. After the shake,
        // the pattern is cleared.
        draw(pattern, 1, 4, 7, 8);
        assertFalse(activity.isFinishing());
        assertTrue(passed.isEmpty());
        idleShake();
        assertTrue(pattern.getPattern().isEmpty());

        // The stored pattern 1,2,3,5 finishes the activity and broadcasts the locked package.
        draw(pattern, 1, 2, 3, 5);
        assertTrue(activity.isFinishing());
        assertEquals(LOCKED, passed.get(0));
    }

    @Test
    public void activityPinWrongShakesRightPasses() {
        keypadType(0);
        LockScreenActivity activity = startActivity();
        PasswordKeypadView pad = find(activity.findViewById(R.id.container), PasswordKeypadView.class);

        type(pad, "1111");
        assertFalse(activity.isFinishing());
        idleShake();
        assertFalse(anySelected(pad));

        type(pad, "2580");
        assertTrue(activity.isFinishing());
        assertEquals(LOCKED, passed.get(0));
    }

    @Test
    public void activityMenuSwitchesKeypadAndForgotPasswordOpensReset() {
        keypadType(1);
        LockScreenActivity activity = startActivity();
        // The change item swaps to the PIN pad, and the check below shows it also saves type 0 as
        // the new default.
        shadowOf(activity).clickMenuItem(R.id.action_change);
        idle();
        PasswordKeypadView pad = find(activity.findViewById(R.id.container), PasswordKeypadView.class);
        assertNotNull(pad);
        type(pad, "2580");
        assertTrue(activity.isFinishing());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("default_keypad_type", -1));

        // A second activity is built for the forgot-password check because the first one is
        // already finishing.
        activity = startActivity();
        shadowOf(activity).clickMenuItem(R.id.action_forget_password);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
    }

    private LockScreenView showOverlay() {
        // A bare Activity hosts the overlay so it is attached and laid out, and draw needs a
        // non-zero size.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LockScreenView view = new LockScreenView(context);
        view.setLockedPackageAndActivity(LOCKED, LOCKED + ".Main");
        host.setContentView(view);
        idle();
        return view;
    }

    /**
     * The current keypad is the first child of container. It is fetched again after each switch
     * because the view replaces it.
     */
    private static View keypad(LockScreenView view) {
        return ((LinearLayout) view.findViewById(R.id.container)).getChildAt(0);
    }

    @Test
    public void overlayPatternWrongShakesRightPasses() {
        keypadType(1);
        LockScreenView view = showOverlay();
        LockPatternView pattern = (LockPatternView) keypad(view);

        draw(pattern, 9, 8, 7, 4);
        assertTrue(passed.isEmpty());
        idleShake();
        assertTrue(pattern.getPattern().isEmpty());

        draw(pattern, 1, 2, 3, 5);
        assertEquals(LOCKED, passed.get(0));
        // After a pattern unlock on the overlay, the stored keypad type is still 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("default_keypad_type", -1));
    }

    @Test
    public void overlayPinWrongShakesRightPasses() {
        keypadType(0);
        LockScreenView view = showOverlay();
        PasswordKeypadView pad = (PasswordKeypadView) keypad(view);

        type(pad, "0000");
        assertTrue(passed.isEmpty());
        idleShake();
        assertFalse(anySelected(pad));

        type(pad, "2580");
        assertEquals(LOCKED, passed.get(0));
    }

    /**
     * Writes each named file as an 8x8 PNG into files/theme/theme_<id>. The theme JSON below uses
     * themeId 7 and these file names.
     */
    private void writeTheme(int themeId, String... names) throws Exception {
        File dir = new File(new File(context.getFilesDir(), "theme"), "theme_" + themeId);
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (String name : names) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }

    @Test
    public void overlayThemedPadsCheckTheSamePasswords() throws Exception {
        writeTheme(7, "bg.png", "n.png", "s.png");
        StringBuilder numbers = new StringBuilder();
        // Ten number-key entries, each naming the normal and selected images, joined with commas
        // into the numberInfos array.
        for (int i = 0; i < 10; i++) {
            numbers.append(i == 0 ? "" : ",").append("{\"defaultbgfilePath\":\"n.png\",\"selectedbgfilePath\":\"s.png\"}");
        }
        // The PIN theme gets four copies of this indicator entry, beside ten number entries and
        // the cancel images.
        String indicator = "{\"defaultbgfilePath\":\"n.png\",\"selectedbgfilePath\":\"s.png\"}";
        String patternTheme = "{\"themeId\":7,\"bgImagePath\":\"bg.png\",\"numberInfo\":{\"defaultbgfilePath\":\"n.png\","
                + "\"selectedbgfilePath\":\"s.png\"},\"drawlineColor\":{\"r\":255,\"g\":0,\"b\":0,\"alpha\":255},\"drawLineSize\":4}";
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pattern_theme", patternTheme)
                .putString("num_theme", "{\"themeId\":7,\"bgImagePath\":\"bg.png\",\"numberInfo\":{\"cancelNormalfilePath\":\"n.png\","
                        + "\"cancelPressfilePath\":\"s.png\",\"indicatorInfos\":[" + indicator + "," + indicator + "," + indicator + ","
                        + indicator + "],\"numberInfos\":[" + numbers + "]}}")
                .commit();

        keypadType(1);
        LockScreenView view = showOverlay();
        ThemeLockPatternView pattern = (ThemeLockPatternView) keypad(view);
        // 1,2,3,6 does not match the stored 1235, so nothing passes. 1,2,3,5 then adds exactly one
        // entry.
        draw(pattern, 1, 2, 3, 6);
        idleShake();
        assertTrue(passed.isEmpty());
        draw(pattern, 1, 2, 3, 5);
        assertEquals(1, passed.size());

        keypadType(0);
        view = showOverlay();
        ThemePasswordKeypadView pad = (ThemePasswordKeypadView) keypad(view);
        // 2581 is refused and 2580 adds the second pass. typeThemed clicks keys by position,
        // because image keys carry no text to match.
        typeThemed(pad, "2581");
        idleShake();
        assertEquals(1, passed.size());
        typeThemed(pad, "2580");
        assertEquals(2, passed.size());

        // A pattern theme sent while the PIN pad is up is put on the pattern keypad.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("theme").putExtra("pattern_theme", patternTheme));
        idle();
        assertTrue(keypad(view) instanceof ThemeLockPatternView);
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(context).getString("num_theme", null));
    }

    @Test
    public void overlayMoreMenuSwitchesKeypadOpensResetAndBackGoesHome() {
        keypadType(1);
        // A security email is stored before the overlay opens, ahead of the forgot-password step.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("security_email", "me@example.com").commit();
        LockScreenView view = showOverlay();

        // The more button opens the menu, whose change_keypad and forget_password entries are
        // clicked next.
        view.findViewById(R.id.more).performClick();
        view.findViewById(R.id.change_keypad).performClick();
        idle();
        assertTrue(keypad(view) instanceof PasswordKeypadView);
        type(keypad(view), "2580");
        assertEquals(LOCKED, passed.get(0));

        view.findViewById(R.id.more).performClick();
        view.findViewById(R.id.forget_password).performClick();
        // The reset intent is read from the application shadow, and the overlay is left hidden.
        Intent reset = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(View.GONE, view.getVisibility());

        // The overlay is shown again before the back key is sent, and back then starts an intent
        // with the home category.
        view.setVisibility(View.VISIBLE);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void bothPatternViewsGiveTheSameString() {
        final List<String> got = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Both views share one laid-out parent, so each has the size that draw needs.
        LinearLayout root = new LinearLayout(host);
        LockPatternView plain = new LockPatternView(host);
        ThemeLockPatternView themed = new ThemeLockPatternView(host);
        root.addView(plain);
        root.addView(themed);
        host.setContentView(root);
        idle();
        OnValidatePasswordListener listener = new OnValidatePasswordListener() {
            @Override
            public void onValidatePassword(String password) {
                got.add(password);
            }
        };
        plain.setOnValidatePasswordListener(listener);
        themed.setOnValidatePasswordListener(listener);

        // A jumped-over cell joins the pattern (1->3 adds 2, 3->9 adds 6, 9->7 adds 8): one
        // character per cell.
        draw(plain, 1, 3, 9, 7);
        // The themed view gets the same cells. The listener appends in draw order, so index 0
        // holds the plain view's result and index 1 the themed view's.
        draw(themed, 1, 3, 9, 7);
        assertEquals("1236987", got.get(0));
        assertEquals(got.get(0), got.get(1));
    }
}
