/*
 * Tests BatterySettingActivity and the default shared preferences it writes: "smart_charge",
 * "warn_when_low", "mode" and "modeflag". Each setting is checked both on the screen just used and
 * on a freshly opened one, so the tests prove the screen restores its state from the preferences.
 * The power-mode rows start a confirm activity for a result; choose() builds that activity,
 * presses a button and hands its result back to the settings screen by hand.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver;

import static com.brivanix.antivitus.antivitusapplication.batterysaver.BatteryTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BT_Advance_Customized_Mode;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BT_Sleep_Mode;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BT_Super_Power_Saving_Mode;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BatterySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8, job 3: the battery settings, and the power mode chosen through its confirm screens. */
@RunWith(RobolectricTestRunner.class)
public class BatterySettingActivityTest {
    /**
     * The same preferences the activity writes, so values saved by one open() are seen by the next
     * within a test.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());

    private static BatterySettingActivity open() {
        return Robolectric.buildActivity(BatterySettingActivity.class).setup().get();
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void smartChargeRowSavesTheSwitchMainActivityReads() {
        BatterySettingActivity a = open();
        // With nothing saved yet, smart charge starts off.
        assertFalse(checked(a, R.id.cb_smart_chage));
        a.findViewById(R.id.rl_smart_charge).performClick();
        assertTrue(checked(a, R.id.cb_smart_chage));
        assertTrue(prefs.getBoolean("smart_charge", false));
        // Shown again on the next visit; a second tap turns it off.
        BatterySettingActivity again = open();
        assertTrue(checked(again, R.id.cb_smart_chage));
        again.findViewById(R.id.rl_smart_charge).performClick();
        assertFalse(prefs.getBoolean("smart_charge", true));
    }

    @Test
    public void warningThresholdShowsTheValueStored() {
        BatterySettingActivity a = open();
        assertEquals("Never", text(a, R.id.tv_warn_content));
        assertFalse(checked(a, R.id.cb_warn));

        // Dialog item 0 stores −1 ("Never") and items 1–3 store 10, 30 and 50; "Never" comes last
        // so the loop ends with the box unchecked again.
        int[] stored = {10, 30, 50, -1};
        String[] shown = {"10%", "30%", "50%", "Never"};
        int[] item = {1, 2, 3, 0};
        for (int i = 0; i < stored.length; i++) {
            a.findViewById(R.id.rl_warn).performClick();
            // The dialog opened by the row click above.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ListView list = ((AlertDialog) dialog).getListView();
            shadowOf(list).performItemClick(item[i]);
            assertFalse(dialog.isShowing());
            // The default 0 matches none of the stored values, so a skipped write fails.
            assertEquals(stored[i], prefs.getInt("warn_when_low", 0));
            assertEquals(shown[i], text(a, R.id.tv_warn_content));
            assertEquals(stored[i] != -1, checked(a, R.id.cb_warn));
        }

        // Written directly, bypassing the dialog, to show the screen reads the stored threshold
        // when it opens.
        prefs.edit().putInt("warn_when_low", 50).commit();
        BatterySettingActivity again = open();
        assertEquals("50%", text(again, R.id.tv_warn_content));
        assertTrue(checked(again, R.id.cb_warn));
    }

    @Test
    public void eachPowerModeIsChosenByOkAndKeptByCancel() {
        int[] rows = {R.id.rl_sleep_mode, R.id.rl_customized_mode, R.id.rl_saving_mode};
        Class<?>[] screens = {BT_Sleep_Mode.class, BT_Advance_Customized_Mode.class, BT_Super_Power_Saving_Mode.class};
        int[] oks = {R.id.btnsleepmodeok, R.id.btncustomizedok, R.id.btnsavingmodeok};
        int[] cancels = {R.id.btnsleepmodecancel, R.id.btncustomizedcancel, R.id.btnsavingmodecancel};
        int[] boxes = {R.id.cb_sleep_mode, R.id.cb_customized_mode, R.id.cb_saving_mode};
        // The "mode" value each row stores on OK: sleep 2, customized 3, super saving 1.
        int[] modes = {2, 3, 1};

        BatterySettingActivity a = open();
        // With no "mode" saved, the super saving box starts checked, matching the default of 1
        // used below.
        assertTrue(checked(a, R.id.cb_saving_mode));
        for (int i = 0; i < rows.length; i++) {
            int before = prefs.getInt("mode", 1);
            // The cancel button still finishes with RESULT_OK, as choose asserts, yet the stored
            // mode must stay as it was.
            choose(a, rows[i], screens[i], cancels[i]);
            assertEquals(before, prefs.getInt("mode", 1));
            assertFalse(checked(a, boxes[i]));

            choose(a, rows[i], screens[i], oks[i]);
            assertEquals(modes[i], prefs.getInt("mode", 0));
            assertTrue(prefs.getBoolean("modeflag", false));
            // Exactly one box is checked after each OK: the one for the mode just chosen.
            for (int box : boxes) {
                assertEquals(box == boxes[i], checked(a, box));
            }
        }
        // A stored 3 checks the customized box when the screen opens.
        prefs.edit().putInt("mode", 3).commit();
        assertTrue(checked(open(), R.id.cb_customized_mode));
    }

    /** Taps the row, runs the confirm screen it opens with the button given, hands back its result. */
    private static void choose(BatterySettingActivity a, int row, Class<?> screen, int button) {
        a.findViewById(row).performClick();
        // Takes the intent the row started for a result, so the confirm screen is built from the
        // very request the settings screen sent.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity confirm = Robolectric.buildActivity((Class<Activity>) screen, request).setup().get();
        confirm.findViewById(button).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Robolectric does not pass results between activities by itself; receiveResult matches
        // the request intent to its request code and runs the settings screen's onActivityResult.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
    }
}
