/*
 * Shows a confirmation screen for a power-saving preset and applies it when the user confirms.
 * Confirming dims window and system brightness, switches the ringer to vibrate and turns mobile
 * data off when the stored size flag is below 3, turns airplane mode off below API 17, disables
 * Wi-Fi and Bluetooth, and sets a 30-second screen timeout. The size flag read in onCreate decides
 * both which rows are hidden and which steps the OK listener runs. Every step except Wi-Fi sits in
 * its own try block, so a failure there does not stop the later steps. Both buttons finish with
 * the launching intent as the result.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.data.ConstantData;

public class BT_Super_Power_Saving_Mode extends UnLockActivity {
    private Intent intdata;
    /**
     * Read from default preferences under "devicesize_flag", defaulting to 0; a value of 3 or more
     * hides the vibrate, phone and mobile-data rows and skips the ringer and data steps on
     * confirm.
     */
    private int devicesize_flag;
    /**
     * Holds the system brightness read just before it is overwritten, or 0 when that setting
     * cannot be read.
     */
    private int curBrightnessValue;
    /**
     * Fetched once in onCreate; the OK listener edits screenBrightness on this object, and the
     * change only reaches the window through setAttributes.
     */
    private WindowManager.LayoutParams lp;
    private Window window;
    private AudioManager mgr;
    private TextView btnsavingmodeok, btnsavingmodecancel;
    private boolean flightmode_enable;
    private int screenTimeoutMillis, newTimeoutTime;
    protected BluetoothAdapter mBluetoothAdapter;
    private LinearLayout llflight_mode, llvibrate, llphone_on, llmobile_data;
    private SharedPreferences preferences;
    private WifiManager wifiManager;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.btry_super_saving_mode);

        ((ImageView) findViewById(R.id.flight_img)).setColorFilter(0xff898989);
        ((ImageView) findViewById(R.id.wifi_img)).setColorFilter(0xff898989);
        ((ImageView) findViewById(R.id.lblBluetooth_img)).setColorFilter(0xff898989);
        ((ImageView) findViewById(R.id.data_img)).setColorFilter(0xff898989);
        ((ImageView) findViewById(R.id.brighnesscontroll_img)).setColorFilter(0xff898989);
        // The size flag is read only here, so a change to it while this screen is open is not
        // seen.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        devicesize_flag = preferences.getInt("devicesize_flag", 0);


        // The launching intent is reused as the result, so its extras go back to the caller and
        // only its flags change.
        intdata = getIntent();
        window = getWindow();
        lp = window.getAttributes();
        mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        btnsavingmodeok = (TextView) findViewById(R.id.btnsavingmodeok);
        btnsavingmodecancel = (TextView) findViewById(R.id.btnsavingmodecancel);
        llmobile_data = (LinearLayout) findViewById(R.id.llmobile_data);
        llflight_mode = (LinearLayout) findViewById(R.id.llflight_mode);
        llvibrate = (LinearLayout) findViewById(R.id.llvibrate);
        llphone_on = (LinearLayout) findViewById(R.id.llphone_on);
        // On API 17 and above the airplane-mode row is hidden in both branches, matching the OK
        // listener, which only toggles airplane mode below API 17.
        if (devicesize_flag >= 3) {
            llvibrate.setVisibility(View.GONE);
            llphone_on.setVisibility(View.GONE);
            llmobile_data.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                llflight_mode.setVisibility(View.GONE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                llflight_mode.setVisibility(View.GONE);
            }
        }



        btnsavingmodeok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Brightness is set twice: the window value 0.25 applies to this window at
                    // once, while 63, about a quarter of the system's 0–255 range, is written to
                    // the global setting.
                    curBrightnessValue = android.provider.Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
                    lp.screenBrightness = 0.25F;
                    window.setAttributes(lp);

                    Log.e("SysBackLightValue", 63 + "");
                    android.provider.Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 63);

                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    Log.e("Exception", e.toString());
                    // The system write sits in the same try, so when the read fails nothing is
                    // written and a toast is shown instead.
                    curBrightnessValue = 0;
                    Toast.makeText(BT_Super_Power_Saving_Mode.this,
                            getResources().getString(R.string.battery_setting_not_found),
                            Toast.LENGTH_SHORT).show();
                }


                // Same threshold as onCreate: below 3 the ringer and data steps run, while at 3 or
                // more only the airplane-mode step is left, and it is identical in both branches.
                if (devicesize_flag < 3) {
                    try {
                        // A failure here is swallowed so the later steps still run.
                        mgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } catch (Exception e) {
                    }

                    //mobile data
                    try {
                        // Data is switched off only when ConstantData reports it as on; errors are
                        // logged and the sequence continues.
                        if (ConstantData.mobiledata_enable_disable(BT_Super_Power_Saving_Mode.this)) {
                            ConstantData.turnOnDataConnection(false, BT_Super_Power_Saving_Mode.this);
                        }
                    } catch (Exception e) {
                        Log.e("mobiledata", e.toString());
                    }

                    // From API 17 the airplane flag is a Settings.Global value, so this step runs
                    // only on older releases.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        try {
                            //flight
                            flightmode_enable = Settings.System.getInt(getContentResolver(),
                                    Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
                            Log.e("flightmode_enable", "" + flightmode_enable);
                            if (flightmode_enable) {
                                // Worked case: with the mode on, flightmode_enable is true, so 0
                                // is written and the broadcast carries state false; with the mode
                                // off, nothing is written or sent.
                                Settings.System.putInt(getContentResolver(),
                                        Settings.Global.AIRPLANE_MODE_ON, !flightmode_enable ? 1 : 0);

                                // Post an intent to reload
                                Intent fliteIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                                fliteIntent.putExtra("state", !flightmode_enable);
                                sendBroadcast(fliteIntent);

                                Log.e("if", "if");
                            }
                        } catch (Exception e) {
                            Log.e("flightmode_enable", e.toString());
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        try {
                            //flight
                            flightmode_enable = Settings.System.getInt(getContentResolver(),
                                    Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
                            Log.e("flightmode_enable", "" + flightmode_enable);
                            if (flightmode_enable) {
                                Settings.System.putInt(getContentResolver(),
                                        Settings.Global.AIRPLANE_MODE_ON, !flightmode_enable ? 1 : 0);

                                // Post an intent to reload
                                Intent fliteIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                                fliteIntent.putExtra("state", !flightmode_enable);
                                sendBroadcast(fliteIntent);

                                Log.e("if", "if");
                            }
                        } catch (Exception e) {
                            Log.e("flightmode_enable", e.toString());
                        }
                    }
                }

                wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // Wi-Fi is disabled only if it is currently enabled; the manager comes from the
                // application context.
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                }

                //bluetooth
                try {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // A null adapter means no Bluetooth hardware, so the step is skipped; only
                    // STATE_ON leads to disable, and turning-on or turning-off states are left
                    // alone.
                    if (mBluetoothAdapter != null) {
                        if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                            mBluetoothAdapter.disable();
                        }else if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF){
                            mBluetoothAdapter.getState();
                        }
                    }

                } catch (Exception e) {
                }
                // screen timeout
                newTimeoutTime = 1000 * 30;
                try {
                    // The timeout is read, set to 30000 ms (30 seconds), then read again, so the
                    // log shows both the old value and the applied one.
                    screenTimeoutMillis = android.provider.Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT);
                    Log.e("newTimeoutTime", newTimeoutTime + "");
                    Log.e("screenTimeoutMillis", screenTimeoutMillis + "");
                    android.provider.Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, newTimeoutTime);
                    screenTimeoutMillis = android.provider.Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT);
                    Log.e("screenTimeoutMillis", screenTimeoutMillis + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception ", e.toString());
                }

                // Both buttons return RESULT_OK, so the caller can only tell confirm (flags 1)
                // from cancel (flags 0) by these intent flags.
                intdata.setFlags(1);
                setResult(RESULT_OK, intdata);
                finish();
            }
        });

        btnsavingmodecancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel changes no settings; flags 0 marks the preset as declined.
                intdata.setFlags(0);
                setResult(RESULT_OK, intdata);
                finish();
            }
        });
    }
}
