/*
 * Shows the app lock settings as a PreferenceFragment inside a LockActivity and acts on each
 * change as it happens. Turning the lock service on starts DetectorService, and turning it off
 * clears its auto-restart flag before stopping it. While the notification switch is on, the
 * notification is redrawn to show whether locking is active, and turning the switch off removes
 * it. The pattern and PIN entries open ChangePasswordActivity with the keypad type in an extra.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.service.DetectorService;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.NotificationUtil;
import com.brivanix.antivitus.antivitusapplication.base.LockActivity;

/**
 * App lock settings: the flags AppLockerPreference reads, plus entries that change the pattern or
 * the PIN. Switching app lock or its notification takes effect at once.
 */
public class UserPreferenceActivity extends LockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.applock_pref_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs only on a first creation, because after a configuration change the fragment manager
        // restores the existing fragment and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.applock_preferences);

            // The listener runs before the new value is saved, so it reads newValue rather than
            // the stored preference; returning true lets the change be kept.
            findPreference(AppLockerPreference.PREF_SERVICE_ENABLED).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Context context = preference.getContext();
                    boolean enabled = (Boolean) newValue;
                    Intent service = new Intent(context, DetectorService.class);
                    if (enabled) {
                        context.startService(service);
                    } else {
                        // Keeps the service from restarting itself in onDestroy.
                        DetectorService.AutoRestart = false;
                        context.stopService(service);
                    }
                    // The notification is touched only when the switch setting allows it;
                    // otherwise nothing is shown or changed.
                    if (AppLockerPreference.getInstance(context).isSwitchEnabled()) {
                        showNotification(context, enabled);
                    }
                    return true;
                }
            });

            findPreference(AppLockerPreference.PREF_SWITCH_ENABLED).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Context context = preference.getContext();
                    if ((Boolean) newValue) {
                        // Picks the locked or unlocked notification from the stored service
                        // setting, since that value is not changing here.
                        showNotification(context, AppLockerPreference.getInstance(context).isServiceEnabled());
                    } else {
                        NotificationUtil.closeNotification(context);
                    }
                    return true;
                }
            });

            // These keys must match the ones in applock_preferences, because findPreference
            // returns null for an unknown key and this call would then throw.
            findPreference("change_pattern").setOnPreferenceClickListener(new ChangePasswordClick(1));
            findPreference("change_pin").setOnPreferenceClickListener(new ChangePasswordClick(0));
        }

        /**
         * Shows the lock notification when the service is enabled, otherwise the unlock one.
         */
        private static void showNotification(Context context, boolean serviceEnabled) {
            if (serviceEnabled) {
                NotificationUtil.showLockNotification(context);
            } else {
                NotificationUtil.showUnLockNotification(context);
            }
        }
    }

    /**
     * Opens ChangePasswordActivity for one keypad: 1 is the pattern, 0 the PIN.
     */
    private static class ChangePasswordClick implements Preference.OnPreferenceClickListener {
        private final int mKeyboardType;

        /**
         * Stored so that each entry's listener passes its own keypad type.
         */
        ChangePasswordClick(int keyboardType) {
            mKeyboardType = keyboardType;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Context context = preference.getContext();
            Intent intent = new Intent(context, ChangePasswordActivity.class);
            // The extra's key comes from a string resource, so the sender and the receiving screen
            // share it through R.string.applock_keyboard_type.
            intent.putExtra(context.getString(R.string.applock_keyboard_type), mKeyboardType);
            context.startActivity(intent);
            return true;
        }
    }
}
