/*
 * Tests the two ways a saved password is replaced: a reset after the stored security email is
 * proved, and a PIN change by two entries. Before each test, setUp stores a known pattern, PIN and
 * email, so both flows start from the same saved state. The reset test steps through a ViewPager
 * wizard from the email check to pattern entry to confirmation, finding each page's fragment by
 * the tag FragmentPagerAdapter gives it. The change test types on the PIN pad and reads the prompt
 * after each entry.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.ChangePasswordActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.ResetPasswordActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.LockPatternView;
import com.brivanix.antivitus.antivitusapplication.view.PasswordKeypadView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.draw;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.find;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.idle;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.idleShake;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reset by security email (job 4) and change password (job 5). */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetChangeTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Pattern cells 1,2,3,5 and PIN 2580. The PIN test checks that 2580 survives a mismatched
        // change and is replaced only after two matching entries.
        AppLockerPreference.getInstance(context).saveGesturePassword("1235");
        AppLockerPreference.getInstance(context).saveNumberPassword("2580");
        // commit writes synchronously, so the email is in place before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("security_email", "me@example.com").commit();
    }

    /**
     * Finds the pattern view on the pager's current page through the FragmentPagerAdapter tag
     * "android:switcher:<pager id>:<position>". The page changes as the wizard moves on, so it is
     * looked up again before each draw.
     */
    private static LockPatternView page(ResetPasswordActivity activity, ViewPager pager) {
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return find(page.getView(), LockPatternView.class);
    }

    @Test
    public void resetChecksTheEmailThenSavesTheNewPatternEnteredTwice() {
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.wizard_pager);
        EditText email = (EditText) activity.findViewById(R.id.security_email);

        // A wrong address shows a dialog and keeps the pager on the email page, item 0.
        email.setText("other@example.com");
        activity.findViewById(R.id.security_next).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, pager.getCurrentItem());
        dialog.dismiss();

        email.setText("me@example.com");
        activity.findViewById(R.id.security_next).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());

        // Drawing a pattern moves the page on by itself. The first draw goes to the confirm page,
        // item 2, and the same cells drawn again finish the activity and save "7896", one digit
        // per cell.
        draw(page(activity, pager), 7, 8, 9, 6);
        assertEquals(2, pager.getCurrentItem());
        draw(page(activity, pager), 7, 8, 9, 6);

        assertTrue(activity.isFinishing());
        assertEquals("7896", AppLockerPreference.getInstance(context).getGesturePassword());
    }

    @Test
    public void changePinNeedsTwoMatchingEntries() {
        // Keyboard type 0 travels under a key read from a string resource. It brings up the
        // PasswordKeypadView that is looked up below.
        Intent intent = new Intent(context, ChangePasswordActivity.class)
                .putExtra(context.getString(R.string.applock_keyboard_type), 0);
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        idle();
        TextView prompt = (TextView) activity.findViewById(R.id.password_prompt);
        PasswordKeypadView pad = find(activity.findViewById(R.id.touch_keypad), PasswordKeypadView.class);

        // The first entry only switches the prompt to the confirm text. Nothing is saved until a
        // second entry matches it.
        type(pad, "4444");
        assertEquals(context.getString(R.string.applock_confirm_pin), prompt.getText().toString());
        type(pad, "4445");
        assertEquals(context.getString(R.string.applock_error_wrong_pin), prompt.getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals("2580", AppLockerPreference.getInstance(context).getNumberPassword());
        // Waits out the error shake so the pad is cleared before the next digits are typed.
        idleShake();

        // the first new digit puts the prompt back
        type(pad, "4");
        assertEquals(context.getString(R.string.applock_confirm_pin), prompt.getText().toString());
        type(pad, "444");
        assertTrue(activity.isFinishing());
        assertEquals("4444", AppLockerPreference.getInstance(context).getNumberPassword());
    }
}
