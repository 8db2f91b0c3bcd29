/*
 * Lets the user set a new app-lock password by entering it twice, either as a gesture pattern or
 * as a numeric PIN, chosen by an int extra on the launching intent (1 means gesture, any other
 * value PIN). onCreate places the matching keypad fragment in the touch_keypad container and
 * registers this activity for its touch-start events, and onValidatePassword receives each
 * finished entry. The first accepted entry is held in mGesturePassword or mNumberPassword, and the
 * next entry must equal it before it is saved through AppLockerPreference and the activity
 * finishes. While a first entry is held, back returns to the first-entry stage instead of leaving,
 * and onTouchStart keeps the prompt text in step with the current stage.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.LockFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.LockScreenGestureFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.LockScreenNumberFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnTouchStartListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;

public class ChangePasswordActivity extends AppCompatActivity implements OnValidatePasswordListener, OnTouchStartListener {

    /**
     * First accepted pattern; null means the next pattern counts as the first entry, and non-null
     * means it is checked as the confirmation. onBackPressed sets it back to null.
     */
    private String mGesturePassword;
    /**
     * First PIN entry, with the same null and non-null stages as mGesturePassword.
     */
    private String mNumberPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.applock_change_password);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        LockFragment lockFragment;
        TextView passwordPrompt = (TextView) findViewById(R.id.password_prompt);
        Intent intent = getIntent();
        // Defaults to 1 (gesture) when there is no intent or no extra; the extra's key is the
        // value of a string resource, so callers must use that same resource string as the key.
        int type = 1;
        if (intent != null) {
            type = intent.getIntExtra(getResources().getString(R.string.applock_keyboard_type), 1);
        }
        if (type == 1) {
            lockFragment = new LockScreenGestureFragment();
            LockScreenGestureFragment gestureFragment = (LockScreenGestureFragment) lockFragment;
            gestureFragment.setNormalColorResourceId(R.color.normal_color);
            gestureFragment.setHightlightColorResourceId(R.color.normal_color);
            gestureFragment.setOnTouchStartListener(this);
            passwordPrompt.setText(R.string.applock_first_pattern);
        } else {
            lockFragment = new LockScreenNumberFragment();
            LockScreenNumberFragment numberFragment = (LockScreenNumberFragment) lockFragment;
            numberFragment.setOnTouchStartListener(this);
            passwordPrompt.setText(R.string.applock_first_pin);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace keeps a single keypad in touch_keypad, which the other methods look up by
        // container id and branch on by class.
        fragmentTransaction.replace(R.id.touch_keypad, lockFragment);
        fragmentTransaction.commit();
    }

    /**
     * Runs the two-step flow for whichever keypad is in the container: the first entry is stored
     * and the keypad cleared, and the second is compared with it. A match saves the password and
     * finishes, and a mismatch shows an error but keeps the first entry, so the user can retry
     * only the confirmation.
     */
    @Override
    public void onValidatePassword(String passWord) {
        TextView passWordPrompt = (TextView) findViewById(R.id.password_prompt);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.touch_keypad);
        if (fragment instanceof LockScreenGestureFragment) {
            LockScreenGestureFragment lockScreenGestureFragment = (LockScreenGestureFragment) fragment;
            // Only patterns are length-checked, and this integer acts as a minimum: with a value
            // of 4, a 3-character pattern string is rejected and a 4-character one goes on. A
            // rejected entry leaves mGesturePassword unchanged, so a short confirmation attempt
            // does not lose the first pattern.
            if (passWord.length() < getResources().getInteger(R.integer.applock_max_password_length)) {
                lockScreenGestureFragment.onWrongPassword();
                passWordPrompt.setText(R.string.applock_error_at_least_4);
            } else {
                if (mGesturePassword == null) {
                    // this is password enter first time.
                    mGesturePassword = passWord;
                    // Clears the drawn pattern so the confirmation starts from an empty grid.
                    lockScreenGestureFragment.clearPattern();
                    passWordPrompt.setText(R.string.applock_confirm_pattern);
                } else {
                    // this is password enter second time.
                    boolean match = mGesturePassword.equals(passWord);
                    // On a match the stored first entry, equal to the new one, is saved; on a
                    // mismatch mGesturePassword stays set, so the next pattern is again checked as
                    // the confirmation.
                    if (match) {
                        AppLockerPreference sharedPreferences =
                                AppLockerPreference.getInstance(this);
                        sharedPreferences.saveGesturePassword(mGesturePassword);
                        finish();
                    } else {
                        lockScreenGestureFragment.onWrongPassword();
                        passWordPrompt.setText(R.string.applock_try_again);
                    }
                }
            }
        } else if (fragment instanceof LockScreenNumberFragment){
            LockScreenNumberFragment lockFragment = (LockScreenNumberFragment) fragment;
            // PINs get no length check here, so any string the keypad passes is taken as the first
            // entry.
            if (mNumberPassword == null) {
                // this is password enter first time.
                mNumberPassword = passWord;
                lockFragment.clearPassword();
                passWordPrompt.setText(R.string.applock_confirm_pin);
            } else {
                // this is password enter second time.
                boolean match = mNumberPassword.equals(passWord);
                if (match) {
                    AppLockerPreference sharedPreferences =
                            AppLockerPreference.getInstance(this);
                    sharedPreferences.saveNumberPassword(mNumberPassword);
                    finish();
                } else {
                    // As with patterns, a wrong confirmation keeps mNumberPassword, so only the
                    // second entry has to be repeated.
                    lockFragment.onWrongPassword();
                    passWordPrompt.setText(R.string.applock_error_wrong_pin);
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back steps from the confirmation stage to the first-entry stage by dropping the held entry
     * and clearing the keypad. The activity closes only when no first entry is held or the
     * container has neither keypad type.
     */
    @Override
    public void onBackPressed() {
        TextView passwordPrompt = (TextView) findViewById(R.id.password_prompt);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.touch_keypad);
        if (fragment instanceof LockScreenGestureFragment) {
            if (mGesturePassword != null) {
                // this is password enter second time.
                mGesturePassword = null;
                passwordPrompt.setText(R.string.applock_first_pattern);

                LockScreenGestureFragment lockScreenGestureFragment = (LockScreenGestureFragment) fragment;
                lockScreenGestureFragment.clearPattern();
            } else {
                super.onBackPressed();
            }
        } else if (fragment instanceof LockScreenNumberFragment) {
            if (mNumberPassword != null) {
                // this is password enter second time.
                mNumberPassword = null;
                passwordPrompt.setText(R.string.applock_first_pin);

                LockScreenNumberFragment lockFragment = (LockScreenNumberFragment) fragment;
                lockFragment.clearPassword();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when the user starts touching the keypad; this replaces any earlier error text. For a
     * PIN the prompt depends on the stage: no held entry shows the first-entry prompt, otherwise
     * the confirm prompt.
     */
    @Override
    public void onTouchStart() {
        TextView passWordPrompt = (TextView) findViewById(R.id.password_prompt);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.touch_keypad);
        if (fragment instanceof LockScreenGestureFragment) {
            passWordPrompt.setText(R.string.applock_release_finger);
        } else if (fragment instanceof LockScreenNumberFragment) {
            if (mNumberPassword == null) {
                passWordPrompt.setText(R.string.applock_first_pin);
            } else {
                passWordPrompt.setText(R.string.applock_confirm_pin);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, but only the home arrow does
        // something, closing without saving anything.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
