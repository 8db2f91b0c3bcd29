/*
 * Tests the first-run wizard, which sets an app-lock password and an optional security email, and
 * also the three-step wizard. Each start passes a "from" extra that decides where the wizard goes
 * when it ends: "applock" opens the app list and "imagelock" opens the photo vault. A pattern or
 * PIN entered twice in agreement brings up the email step. Pressing that step's Next button saves
 * the password, the keypad type and the email, and marks start-up finished. The later tests
 * recreate an activity mid-flow to check that the email step, the first pattern and the pager
 * pages survive.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.AppListActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.StartUpWizardActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.ThreeStepWizardActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.WizardPasswordStepFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.startup.SecurityEmailFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.LockPatternView;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.PhotoVaultActivity;
import com.brivanix.antivitus.antivitusapplication.view.PasswordKeypadView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.draw;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.find;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.idle;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.idleShake;
import static com.brivanix.antivitus.antivitusapplication.app.lock.LockInput.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First-time set-up (issue 4, job 1) and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartUpWizardTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // With GET_ACCOUNTS granted, SecurityEmailFragment asks for no permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * Builds and resumes the wizard, then idles so that work posted during creation runs before
     * the test draws or types.
     */
    private StartUpWizardActivity start(String from) {
        Intent intent = new Intent(context, StartUpWizardActivity.class).putExtra("from", from);
        StartUpWizardActivity activity = Robolectric.buildActivity(StartUpWizardActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The prompt text shows which step the wizard is on: confirm, wrong PIN, too short or try
     * again.
     */
    private static String prompt(StartUpWizardActivity activity) {
        return ((TextView) activity.findViewById(R.id.password_prompt)).getText().toString();
    }

    @Test
    public void setUpByPatternSavesItAndOpensTheAppList() {
        // Checked first so that the later true result can only come from this run.
        assertFalse(AppLockerPreference.getInstance(context).isFinishStartUp());
        StartUpWizardActivity activity = start("applock");
        LockPatternView pattern = (LockPatternView) activity.findViewById(R.id.password_view);

        // Cells 1,2,3,6,9 are saved as "12369", one digit per cell in the order drawn.
        draw(pattern, 1, 2, 3, 6, 9);
        assertEquals(context.getString(R.string.applock_confirm_pattern), prompt(activity));
        draw(pattern, 1, 2, 3, 6, 9);

        EditText email = (EditText) activity.findViewById(R.id.security_email);
        assertNotNull("security email step shown", email);
        email.setText("me@example.com");
        activity.findViewById(R.id.security_next).performClick();
        idle();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        AppLockerPreference pref = AppLockerPreference.getInstance(context);
        assertEquals("12369", pref.getGesturePassword());
        // A pattern set-up records keypad type 1, while the PIN test below expects 0.
        assertEquals(1, sp.getInt("default_keypad_type", -1));
        assertEquals("me@example.com", sp.getString("security_email", null));
        // The wizard writes one password, no "finished" flag, and the timeout as a String.
        assertTrue(pref.isFinishStartUp());
        assertEquals("1", sp.getString("relock_timeout", null));
        assertEquals(1, pref.getRelockTimeout());

        // getNextStartedActivity returns the intent the activity started, so the destination can
        // be checked without launching it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void setUpByPinWithoutEmailOpensThePhotoVault() {
        StartUpWizardActivity activity = start("imagelock");
        // switch_password swaps the pattern view for a PIN pad under the same password_view id,
        // which is why the pad is looked up only after the click.
        activity.findViewById(R.id.switch_password).performClick();
        idle();
        PasswordKeypadView pad = (PasswordKeypadView) activity.findViewById(R.id.password_view);

        type(pad, "1234");
        assertEquals(context.getString(R.string.applock_confirm_pin), prompt(activity));
        idleShake(); // the pad clears 200 ms after an entry
        type(pad, "5678");
        // A differing second entry shows the wrong-PIN error but keeps the first entry, which the
        // later "1234" has to match.
        assertEquals(context.getString(R.string.applock_error_wrong_pin), prompt(activity));
        idleShake();
        // The first digit of the next try puts the prompt back (OnNumberListener).
        type(pad, "1");
        assertEquals(context.getString(R.string.applock_confirm_pin), prompt(activity));
        type(pad, "234");
        idleShake();

        // Finish with an empty email asks first; Done finishes without one.
        activity.findViewById(R.id.security_next).performClick();
        idle();
        // The positive button finishes set-up without an email, as the check that security_email
        // is absent confirms.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        AppLockerPreference pref = AppLockerPreference.getInstance(context);
        assertEquals("1234", pref.getNumberPassword());
        // Only the chosen kind of password is written, so the gesture password stays null.
        assertNull(pref.getGesturePassword());
        assertEquals(0, sp.getInt("default_keypad_type", -1));
        assertFalse(sp.contains("security_email"));
        assertTrue(pref.isFinishStartUp());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoVaultActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void shortOrMismatchedPatternIsRefusedAndTheFirstEntryKept() {
        StartUpWizardActivity activity = start("applock");
        LockPatternView pattern = (LockPatternView) activity.findViewById(R.id.password_view);

        // Three cells are refused as too short, and once the shake ends the drawn pattern is
        // cleared.
        draw(pattern, 1, 2, 3);
        assertEquals(context.getString(R.string.applock_error_at_least_4), prompt(activity));
        idleShake();
        assertTrue(pattern.getPattern().isEmpty());

        // 1,2,3,6 is taken as the first entry. 1,4,7,8 differs from it, so the confirm step asks
        // to try again.
        draw(pattern, 1, 2, 3, 6);
        draw(pattern, 1, 4, 7, 8);
        assertEquals(context.getString(R.string.applock_try_again), prompt(activity));
        idleShake();
        draw(pattern, 1, 2, 3, 6);
        // The first entry was kept, so this matched and the email step is up.
        assertNotNull(activity.findViewById(R.id.security_email));
        assertFalse(AppLockerPreference.getInstance(context).isFinishStartUp());
    }

    @Test
    public void emailStepAfterRecreationAndADeniedAccountsPromptStillSavesThePattern() {
        // Undoes setUp's grant so the email step takes its permission path.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        ActivityController<StartUpWizardActivity> controller = Robolectric.buildActivity(StartUpWizardActivity.class,
                new Intent(context, StartUpWizardActivity.class).putExtra("from", "applock")).setup();
        idle();
        LockPatternView pattern = (LockPatternView) controller.get().findViewById(R.id.password_view);
        draw(pattern, 1, 2, 3, 6, 9);
        draw(pattern, 1, 2, 3, 6, 9);

        StartUpWizardActivity activity = controller.recreate().get(); // e.g. the device turns
        idle();
        // The denial is delivered to the fragment that fills the container after recreation, so it
        // is the restored fragment that must handle it.
        activity.getSupportFragmentManager().findFragmentById(R.id.container).onRequestPermissionsResult(
                SecurityEmailFragment.GRT_ACCOUNT_REQ_CODE, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Declines the dialog raised by the denial. The email can still be typed and saved after
        // that.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ((EditText) activity.findViewById(R.id.security_email)).setText("me@example.com");
        activity.findViewById(R.id.security_next).performClick();
        idle();

        // The pattern drawn before recreation is still the one saved.
        assertEquals("12369", AppLockerPreference.getInstance(context).getGesturePassword());
        assertEquals("me@example.com", PreferenceManager.getDefaultSharedPreferences(context).getString("security_email", null));
    }

    /**
     * Reads a page's prompt by its position tag rather than by the pager's current item.
     */
    private static TextView page(ThreeStepWizardActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.wizard_pager);
        return (TextView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + index).getView().findViewById(R.id.password_prompt);
    }

    @Test
    public void threeStepWizardKeepsItsPagesAndFirstPatternWhenRecreated() {
        ActivityController<ThreeStepWizardActivity> controller = Robolectric.buildActivity(ThreeStepWizardActivity.class).setup();
        idle();
        // Only the first pattern is drawn before recreation. The confirm prompt on page 0
        // afterwards shows that it was kept.
        draw(find(controller.get().findViewById(R.id.wizard_pager), LockPatternView.class), 7, 8, 9, 6);

        ThreeStepWizardActivity activity = controller.recreate().get();
        idle();
        TextView prompt = page(activity, 0);
        assertEquals(context.getString(R.string.applock_confirm_pattern), prompt.getText().toString());
        // The pattern view sits beside the prompt, so it is searched for under the prompt's
        // parent.
        LockPatternView pattern = find((View) prompt.getParent(), LockPatternView.class);
        draw(pattern, 7, 8, 9);
        assertEquals(context.getString(R.string.applock_error_at_least_4), prompt.getText().toString());
        idleShake();
        // Confirming with the same four cells, after the three-cell refusal, moves the pager to
        // page 1.
        draw(pattern, 7, 8, 9, 6);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.wizard_pager);
        assertEquals(1, pager.getCurrentItem());

        // A keypad change is passed on to every password page.
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // Page 0 is passed in as the page whose keypad changed, and page 1 then reports keypad
        // type 1.
        activity.onKeypadChange(pages.getItem(0));
        assertEquals(1, ((WizardPasswordStepFragment) pages.getItem(1)).getKeypadType());
    }
}
