/*
 * Shows and edits the battery-saver settings kept in the default SharedPreferences: a smart-charge
 * toggle, a low-battery warning threshold and which of three power modes is active. onCreate reads
 * each saved value into the bound checkboxes and label, then wires the row clicks. The
 * smart-charge row and the warning dialog write straight back through the shared editor. The mode
 * rows write nothing themselves: each opens a mode screen for a result, and onActivityResult
 * stores the mode number and sets all three mode checkboxes together so only one stays ticked. It
 * also bumps a static counter in ConstantData when created while a network is connected.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.data.ConstantData;

public class BatterySettingActivity extends UnLockActivity {
    @BindView(R.id.tv_smart_charge)
    TextView mTvSmartCharge;
    @BindView(R.id.tv_warn_content)
    TextView mTvWarnContent;
    @BindView(R.id.cb_smart_chage)
    CheckBox mCbSmartChage;
    @BindView(R.id.rl_smart_charge)
    RelativeLayout mRlSmartCharge;
    @BindView(R.id.tv_warn_title)
    TextView mTvWarnTitle;
    @BindView(R.id.cb_warn)
    CheckBox mCbWarn;
    @BindView(R.id.rl_warn)
    RelativeLayout mRlWarn;
    @BindView(R.id.tv_saving_title)
    TextView mTvSavingTitle;
    @BindView(R.id.cb_saving_mode)
    CheckBox mCbSavingMode;
    @BindView(R.id.rl_saving_mode)
    RelativeLayout mRlSavingMode;
    @BindView(R.id.tv_sleep_title)
    TextView mTvSleepTitle;
    @BindView(R.id.cb_sleep_mode)
    CheckBox mCbSleepMode;
    @BindView(R.id.rl_sleep_mode)
    RelativeLayout mRlSleepMode;
    @BindView(R.id.tv_customized_title)
    TextView mTvCustomizedTitle;
    @BindView(R.id.cb_customized_mode)
    CheckBox mCbCustomizedMode;
    @BindView(R.id.rl_customized_mode)
    RelativeLayout mRlCustomizedMode;
    @BindView(R.id.setting_container)
    LinearLayout mSettingContainer;

    /**
     * Opened once in onCreate and used by every listener below; each write path ends in commit, so
     * the stored values are on disk before anything reads them again.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ConnectivityManager connMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_setting);

        // Must follow setContentView, because the binder looks the views up in the window's decor
        // view; every @BindView field stays null until this call.
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.battery_setting);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing key means off. A click anywhere on the row flips the checkbox by hand and
        // saves the new state at once, so after each click the stored value matches what the box
        // shows.
        boolean smartCharge = preferences.getBoolean("smart_charge", false);
        mCbSmartChage.setChecked(smartCharge);
        mRlSmartCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCbSmartChage.isChecked()) {
                    mCbSmartChage.setChecked(false);
                } else {
                    mCbSmartChage.setChecked(true);
                }

                editor.putBoolean("smart_charge", mCbSmartChage.isChecked());
                // commit writes synchronously on the UI thread, and its boolean result is not
                // checked.
                editor.commit();
            }
        });

        // An unset key reads as -1, which shows the no-limit label with the box cleared; 10, 30
        // and 50 tick the box and pick a label. Any other stored value matches no case, so the
        // label and box keep the values the layout gave them.
        int warnWhenLow = preferences.getInt("warn_when_low", -1);
        switch (warnWhenLow) {
            case -1:
                mTvWarnContent.setText(R.string.battery_warn_when_battery_unlimited);
                mCbWarn.setChecked(false);
                break;
            case 10:
                mTvWarnContent.setText(R.string.battery_warn_when_battery_10);
                mCbWarn.setChecked(true);
                break;
            case 30:
                mTvWarnContent.setText(R.string.battery_warn_when_battery_20);
                mCbWarn.setChecked(true);
                break;
            case 50:
                mTvWarnContent.setText(R.string.battery_warn_when_battery_30);
                mCbWarn.setChecked(true);
                break;
        }

        mRlWarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWranListDialog();
            }
        });

        // getActiveNetworkInfo returns null when no network is active, and the null test
        // short-circuits the later calls.
        if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable()
                && connMgr.getActiveNetworkInfo().isConnected()) {
            Log.e("infocounter", ConstantData.infocounter + "");

            // Both branches increment, so the counter rises by one for each creation while
            // connected; the logged value is the one before the increment.
            if (ConstantData.infocounter == 0) {
                ConstantData.infocounter++;
            } else {
                ConstantData.infocounter++;
            }
        }

        // The mode defaults to 1 when never saved, and 1, 2 and 3 tick exactly one of the saving,
        // sleep and customized boxes. Any other value changes none of them.
        int mode = preferences.getInt("mode", 1);
        if (mode == 1) {
            mCbSavingMode.setChecked(true);
            mCbSleepMode.setChecked(false);
            mCbCustomizedMode.setChecked(false);
        }
        if (mode == 2) {
            mCbSavingMode.setChecked(false);
            mCbSleepMode.setChecked(true);
            mCbCustomizedMode.setChecked(false);
        }
        if (mode == 3) {
            mCbSavingMode.setChecked(false);
            mCbSleepMode.setChecked(false);
            mCbCustomizedMode.setChecked(true);
        }

        // Each mode row only launches its screen with a Mode extra naming that mode and request
        // code 0; the box is ticked later, in onActivityResult, when the screen returns that name.
        mRlSavingMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open_super_power = new Intent(BatterySettingActivity.this, BT_Super_Power_Saving_Mode.class);
                open_super_power.putExtra("Mode", "Super_Power_Saving_Mode");
                startActivityForResult(open_super_power, 0);
            }
        });
        mRlSleepMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open_sleep_mode = new Intent(BatterySettingActivity.this, BT_Sleep_Mode.class);
                open_sleep_mode.putExtra("Mode", "Sleep_Mode");
                startActivityForResult(open_sleep_mode, 0);
            }
        });
        mRlCustomizedMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open_advance_customized_mode = new Intent(BatterySettingActivity.this,
                        BT_Advance_Customized_Mode.class);
                open_advance_customized_mode.putExtra("Mode", "Advance_Customized_Mode");
                startActivityForResult(open_advance_customized_mode, 0);
            }
        });
    }

    /**
     * Item positions 0 to 3 correspond to stored values -1, 10, 30 and 50. checkedItem preselects the
     * saved one, falling back to item 0 for an unknown value.
     */
    private void showWranListDialog() {
        CharSequence[] items = new CharSequence[4];
        items[0] = getString(R.string.battery_warn_when_battery_unlimited);
        items[1] = getString(R.string.battery_warn_when_battery_10);
        items[2] = getString(R.string.battery_warn_when_battery_20);
        items[3] = getString(R.string.battery_warn_when_battery_30);

        int checkedItem = 0;
        int warnWhenLow = preferences.getInt("warn_when_low", -1);
        switch (warnWhenLow) {
            case -1:
                checkedItem = 0;
                break;
            case 10:
                checkedItem = 1;
                break;
            case 30:
                checkedItem = 2;
                break;
            case 50:
                checkedItem = 3;
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.battery_warn_when_battery_reaches);
        // Tapping a choice stores the matching value, sets the label and box the same way onCreate
        // does, commits and closes the dialog. For example, item 2 stores 30 and ticks the box.
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                switch (item) {
                    case 0:
                        editor.putInt("warn_when_low", -1);
                        mCbWarn.setChecked(false);
                        mTvWarnContent.setText(R.string.battery_warn_when_battery_unlimited);
                        break;
                    case 1:
                        editor.putInt("warn_when_low", 10);
                        mCbWarn.setChecked(true);
                        mTvWarnContent.setText(R.string.battery_warn_when_battery_10);
                        break;
                    case 2:
                        editor.putInt("warn_when_low", 30);
                        mCbWarn.setChecked(true);
                        mTvWarnContent.setText(R.string.battery_warn_when_battery_20);
                        break;
                    case 3:
                        editor.putInt("warn_when_low", 50);
                        mCbWarn.setChecked(true);
                        mTvWarnContent.setText(R.string.battery_warn_when_battery_30);
                        break;
                }

                editor.commit();
                dialogInterface.dismiss();
            }
        });

        // Cancelling without a choice writes nothing, so the saved threshold stays as it was.
        builder.setCancelable(true);
        builder.create().show();
    }


    /**
     * Applies a mode only when the result is RESULT_OK, the returned Mode extra names one of the
     * three modes (case ignored) and the intent's flags equal exactly 1. The request code is not
     * checked, since all three screens use 0. The stored numbers 1, 2 and 3 match the ones
     * onCreate reads back, and modeflag is set to true each time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // On RESULT_OK the returned intent and its Mode extra are assumed present; a null here
            // throws at the equalsIgnoreCase checks.
            String Mode = data.getStringExtra("Mode");
            Log.e("Mode", Mode + "");
            // The value comes from Intent.getFlags rather than an extra, and only 1 commits the
            // choice.
            int flag = data.getFlags();
            Log.e("flag", flag + "");
            if (Mode.equalsIgnoreCase("Super_Power_Saving_Mode")) {
                if (flag == 1) {

                    mCbSavingMode.setChecked(true);
                    mCbCustomizedMode.setChecked(false);
                    mCbSleepMode.setChecked(false);

                    editor.putInt("mode", 1);
                    editor.putBoolean("modeflag", true);
                    editor.commit();
                }

            }
            if (Mode.equalsIgnoreCase("Sleep_Mode")) {
                if (flag == 1) {
                    mCbSavingMode.setChecked(false);
                    mCbSleepMode.setChecked(true);
                    mCbCustomizedMode.setChecked(false);

                    editor.putInt("mode", 2);
                    editor.putBoolean("modeflag", true);
                    editor.commit();
                }
            }
            if (Mode.equalsIgnoreCase("Advance_Customized_Mode")) {
                if (flag == 1) {
                    mCbSavingMode.setChecked(false);
                    mCbCustomizedMode.setChecked(true);
                    mCbSleepMode.setChecked(false);

                    editor.putInt("mode", 3);
                    editor.putBoolean("modeflag", true);
                    editor.commit();
                }
            }
        }
    }

    /**
     * The up arrow closes the screen. Every item is reported as handled by returning true,
     * including items this switch doesn't match.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }
}
