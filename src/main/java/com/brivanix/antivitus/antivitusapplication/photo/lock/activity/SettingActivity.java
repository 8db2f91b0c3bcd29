/*
 * Holds one switch that is stored in Prefs under KEY_SHOW_GALLERY_DIALOG and defaults to on. The
 * switch is read when the screen opens, and every change is written back right away.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.LockActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.utils.Prefs;

/**
 * The photo vault's settings: whether a new photo in the gallery brings up the prompt to lock it.
 */
public class SettingActivity extends LockActivity {

    /**
     * Prefs key shared with the code that decides whether to show the gallery prompt.
     */
    public static final String KEY_SHOW_GALLERY_DIALOG = "show_gallery_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.imagelock_setting_title);
        }

        SwitchCompat gallerySwitch = (SwitchCompat) findViewById(R.id.switch_gallery_dialog);
        // Defaults to true when the key has never been written.
        gallerySwitch.setChecked(Prefs.with(this).readBoolean(KEY_SHOW_GALLERY_DIALOG, true));
        // The listener is attached after setChecked, so the initial state is not written back.
        gallerySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; no save step is needed when leaving.
                Prefs.with(SettingActivity.this).writeBoolean(KEY_SHOW_GALLERY_DIALOG, isChecked);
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
}
