/*
 * Shows two switches, each tied by bindSwitch to one boolean key in the default SharedPreferences:
 * the stored value is shown when the screen opens and each flip is written back at once, so there
 * is no save step and leaving the screen keeps the last state.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.brivanix.antivitus.antivitusapplication.R;

/**
 * Settings of the call blocker: block every number that is not in the contacts
 * ("unknownblock"), and block every call ("allBlock"). CallHelper reads both from the default
 * SharedPreferences when a call rings.
 */
public class CallSettingActivity extends CallBaseActivity {

    /**
     * These strings are the stored preference names; changing either one leaves values saved under
     * the old name unread.
     */
    public static final String KEY_UNKNOWN_BLOCK = "unknownblock";
    public static final String KEY_ALL_BLOCK = "allBlock";

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.callblacker_setting_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        bindSwitch((SwitchCompat) findViewById(R.id.switch_unknown_block), KEY_UNKNOWN_BLOCK);
        bindSwitch((SwitchCompat) findViewById(R.id.switch_all_block), KEY_ALL_BLOCK);
    }

    /**
     * shows the stored value and stores every change at once
     */
    private void bindSwitch(SwitchCompat switchView, final String key) {
        // Set before the listener is attached, so showing the stored value does not write it back.
        // A missing key shows as off.
        switchView.setChecked(sharedPreferences.getBoolean(key, false));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory value at once and writes to disk in the background,
                // so a reader in the same process sees the change immediately.
                sharedPreferences.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getActivityTitle() {
        return "Call settings";
    }
}
