/*
 * A two-step first-run setup: a pattern step, then a security-email step. Each fragment reports
 * completion through the StartUp callback onStepFinish. The activity keeps a reference to the
 * finished password step and carries it across recreation through the fragment manager. After the
 * email step, saveSetting writes the password through AppLockerPreference and writes the keypad
 * type, email and relock timeout to default shared preferences. It then sends a local "theme"
 * broadcast and opens the app list or the photo vault, depending on the "from" extra; the wizard
 * finishes two seconds later.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.brivanix.antivitus.antivitusapplication.AntiVirusApplication;
import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.StartUp;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.startup.PasswordStep;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.startup.PatternFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.startup.SecurityEmailFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.startup.WizardStep;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.PhotoVaultActivity;

import java.util.List;

public class StartUpWizardActivity extends UnLockActivity implements StartUp {

    private Toolbar mToolbar;
    private PasswordStep mPasswordFragment;
    private SecurityEmailFragment mSecurityEmailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up_wizard);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.applock_main_title_apps);
        setSupportActionBar(mToolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // A recreated wizard keeps its restored steps and the finished password step.
        if (savedInstanceState == null) {
            PatternFragment fragment = new PatternFragment();
            fragment.setTile(R.string.applock_wizard_step_1);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else {
            // The key must match the one used in onSaveInstanceState. A fragment is put there only
            // when a password step had finished, so before that point the reference stays unset.
            mPasswordFragment = (PasswordStep) getSupportFragmentManager().getFragment(savedInstanceState, "password_step");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPasswordFragment != null) {
            getSupportFragmentManager().putFragment(outState, "password_step", (Fragment) mPasswordFragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up button closes the wizard; other items return false so they are not consumed here.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Called when a wizard step is completed.
     *
     * After the password step, the password step is remembered and the security email step
     * replaces it in the container (added to the back stack); the toolbar title is updated.
     *
     * After the security email step, the settings are saved. On success, the app list is opened
     * when the "from" extra is "applock", otherwise the photo vault; on failure an error toast is shown.
     */
    @Override
    public void onStepFinish(WizardStep step) {
        if (step instanceof PasswordStep) {
            mPasswordFragment = (PasswordStep) step;
            SecurityEmailFragment securityEmailFragment = new SecurityEmailFragment();
            securityEmailFragment.setTile(R.string.applock_wizard_step_2);
            // The back-stack entry lets back return to the pattern step. commitAllowingStateLoss
            // lets the replacement go through even after the activity's state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, securityEmailFragment).addToBackStack(null).commitAllowingStateLoss();
            mToolbar.setTitle(securityEmailFragment.getTitle());
            setSupportActionBar(mToolbar);
        } else if (step instanceof SecurityEmailFragment) {
            mSecurityEmailFragment = (SecurityEmailFragment) step;
             if (saveSetting()) {
                 // Calling equals on the literal tolerates a missing extra: null opens the photo
                 // vault.
                 if ("applock".equals(getIntent().getStringExtra("from"))) {
                     startSwitcherActivity();
                 } else {
                     startPhotoVaultActivity();
                 }
             } else {
                 Toast.makeText(this,R.string.applock_errror_save_password,Toast.LENGTH_SHORT).show();
             }
        }
    }

    @Override
    public void onWizardFinish(Fragment fragment) {

    }

    /**
     * Returns true when at least one activity resolves a bare intent with the given action under
     * MATCH_DEFAULT_ONLY.
     */
    public boolean isIntentExisting(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * The application's need-open-lock-screen flag is set to false before the app list starts. The
     * Handler, created on the main thread, finishes this wizard 2000 ms later.
     */
    private void startSwitcherActivity() {
        ((AntiVirusApplication)getApplication()).setIsNeedOpenLockScreen(false);
        Intent intent = new Intent(this, AppListActivity.class);
        startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    private void startPhotoVaultActivity() {
        ((AntiVirusApplication)getApplication()).setIsNeedOpenLockScreen(false);
        Intent intent = new Intent(this, PhotoVaultActivity.class);
        startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Returns false and writes nothing when no password step has finished. A PatternFragment is
     * saved as a gesture password with default_keypad_type 1; any other PasswordStep is saved as a
     * number password with type 0, the same 1/0 coding ResetPasswordActivity uses. The email is
     * written only when non-null, and the relock timeout is stored as the string "1".
     */
    private boolean saveSetting() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        if (mPasswordFragment != null) {
            String password = mPasswordFragment.getPasswrod();
            if (mPasswordFragment instanceof PatternFragment) {
                AppLockerPreference.getInstance(this).saveGesturePassword(password);
                editor.putInt("default_keypad_type", 1);
            } else {
                AppLockerPreference.getInstance(this).saveNumberPassword(password);
                editor.putInt("default_keypad_type", 0);
            }
            if (mSecurityEmailFragment != null) {
                String email = mSecurityEmailFragment.getSecurityEmail();
                if (email != null) {
                    editor.putString("security_email", email);
                }
            }
            editor.putString(AppLockerPreference.PREF_RELOCK_TIMEOUT, "1");
            // commit writes synchronously before the broadcast goes out. Its result is not
            // checked, so the method returns true once a password step exists.
            editor.commit();
            Intent intent = new Intent();
            // LocalBroadcastManager delivers the "theme" action only to receivers registered
            // inside this app process.
            intent.setAction("theme");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
