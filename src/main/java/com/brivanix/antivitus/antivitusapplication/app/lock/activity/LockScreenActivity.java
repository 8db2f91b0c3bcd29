/*
 * Shows the password screen for a blocked app and lets the user switch between gesture and PIN
 * keypads. onCreate picks the keypad from the type remembered under "default_keypad_type" in the
 * default shared preferences, or, when none is remembered, uses a gesture keypad only if a gesture
 * password is stored; it then asks for the overlay permission in a dialog. onValidatePassword
 * checks the entry against the stored password for the keypad on screen and remembers that keypad
 * type. On a match it broadcasts ACTION_APPLICATION_PASSED with the blocked package name and
 * finishes. The menu swaps keypads or opens the password reset screen, and back leaves to the home
 * screen.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.WrongPasswordCallback;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.LockFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.LockScreenGestureFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.LockScreenNumberFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.service.DetectorService;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.LockScreenUtils;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.NotificationUtil;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;

public class LockScreenActivity extends UnLockActivity implements OnValidatePasswordListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        LockFragment lockFragment;

        AppLockerPreference sharedPreferences =
                AppLockerPreference.getInstance(this);
        // Only used when no keypad type has been remembered yet.
        String gesturePassword = sharedPreferences.getGesturePassword();

        SharedPreferences defaultPreferance = PreferenceManager.getDefaultSharedPreferences(this);
        if (defaultPreferance.contains("default_keypad_type")) {
            // 1 selects the gesture keypad and any other value the PIN keypad, the same codes
            // onValidatePassword writes.
            int type = defaultPreferance.getInt("default_keypad_type", 1);
            if (type == 1) {
                lockFragment = new LockScreenGestureFragment();
            } else {
                lockFragment = new LockScreenNumberFragment();
            }
        } else {
            // A null or empty gesture password counts as not set, so the PIN keypad is used.
            if (gesturePassword == null || gesturePassword.isEmpty()) {
                lockFragment = new LockScreenNumberFragment();
            } else {
                lockFragment = new LockScreenGestureFragment();
            }
        }

        Bundle bundle = new Bundle();
        // Every keypad created here gets the white_theme argument set to true.
        bundle.putBoolean("white_theme", true);
        lockFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, lockFragment);
        fragmentTransaction.commit();

        // Shown each time onCreate runs; OK opens the system overlay-permission screen for this
        // package, and Cancel only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.applock_permission_title)
                .setMessage(R.string.applock_permission_can_draw_overlay)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // If the settings screen cannot be opened, the exception is only logged
                        // and the lock screen stays as it is.
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.applock_cancel, null)
                .show();
    }

    /**
     * Compares the entry with the stored password for the keypad shown. Any container content
     * other than a gesture keypad, including none, is checked as a PIN. The keypad type is written
     * before the check, so the next lock screen opens with the keypad last used whether or not the
     * entry was right.
     */
    @Override
    public void onValidatePassword(String passWord) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        String correctPassWord;
        if (fragment instanceof LockScreenGestureFragment) {
            correctPassWord = AppLockerPreference.getInstance(this).getGesturePassword();
            editor.putInt("default_keypad_type", 1);
        } else {
            correctPassWord = AppLockerPreference.getInstance(this).getNumberPassword();
            editor.putInt("default_keypad_type", 0);
        }
        editor.apply();
        // If no password of that type is stored and correctPassWord is null, equals returns false
        // and the entry is refused.
        if (passWord.equals(correctPassWord)) {
            Intent intent = new Intent().setAction(LockScreenUtils.ACTION_APPLICATION_PASSED)
                    .putExtra(LockScreenUtils.EXTRA_PACKAGE_NAME, getIntent().getStringExtra(LockScreenUtils.BlockedPackageName));
            // setPackage limits the system broadcast to receivers in this app; the same intent is
            // also sent through LocalBroadcastManager, so receivers registered either way see it.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            // A lock asked for from the notification stops app lock, as LockScreenView does.
            if ("notification".equals(getIntent().getStringExtra("from"))) {
                DetectorService.AutoRestart = false;
                AppLockerPreference.getInstance(this).saveServiceEnabled(false);
                stopService(new Intent(this, DetectorService.class));
                NotificationUtil.showUnLockNotification(this);
            }
            finish();
        } else {
            // Only a keypad that implements WrongPasswordCallback is told about a wrong entry;
            // nothing here counts attempts.
            if (fragment instanceof WrongPasswordCallback) {
                WrongPasswordCallback wrongPasswordCallback = (WrongPasswordCallback) fragment;
                wrongPasswordCallback.onWrongPassword();
            }
        }
    }

    /**
     * The change item's title names the keypad a tap would switch to, matching the title
     * onOptionsItemSelected sets after a switch.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lock_screen_activity, menu);

        MenuItem menuItem = menu.findItem(R.id.action_change);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof LockScreenGestureFragment) {
            menuItem.setTitle(R.string.applock_numeric_keypad);
        } else {
            menuItem.setTitle(R.string.applock_gesture_keypad);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The reset screen opens over this one without finishing it, so the lock screen is still
        // below it.
        if (itemId == R.id.action_forget_password) {
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.action_change) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            LockFragment lockFragment;
            Fragment fragment = fragmentManager.findFragmentById(R.id.container);
            if (fragment instanceof LockScreenGestureFragment) {

                lockFragment = new LockScreenNumberFragment();

                // Title flips to the other keypad so the next tap switches back.
                item.setTitle(R.string.applock_gesture_keypad);
            } else {
                lockFragment = new LockScreenGestureFragment();
                LockScreenGestureFragment gestureFragment = (LockScreenGestureFragment) lockFragment;
                // Gesture keypads made by the menu get white colours for both normal and
                // highlighted states.
                gestureFragment.setNormalColorResourceId(R.color.applock_textWhite);
                gestureFragment.setHightlightColorResourceId(R.color.applock_textWhite);
                item.setTitle(R.string.applock_numeric_keypad);
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, lockFragment);
            fragmentTransaction.commit();
        }
        // The change item and any unknown items fall through to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Leave to the home screen instead of returning to the locked app
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // No ACTION_APPLICATION_PASSED broadcast is sent on this path, so leaving by back never
        // unlocks the blocked package.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
