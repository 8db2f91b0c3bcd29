/*
 * Shows checkboxes for battery savings and, when OK is tapped, applies only the ticked ones: lower
 * brightness, vibrate ringer, mobile data off, Wi-Fi off, Bluetooth off and a 30 second screen
 * timeout. When the stored devicesize_flag is 3 or more, the data and vibrate choices are hidden
 * and skipped. Each setting is applied on its own, so one that throws is logged or ignored and the
 * rest still run. The activity then finishes and returns the intent it was started with.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.data.ConstantData;

/**
 * Confirm screen of the customized mode: the user ticks which savings to apply. OK applies the
 * ticked ones; as in BT_Super_Power_Saving_Mode, both buttons
 * return RESULT_OK with the caller's intent, flagged 1 for OK and 0 for Cancel.
 */
public class BT_Advance_Customized_Mode extends UnLockActivity {
    /**
     * The intent this screen was started with; it is sent back as the result, with its flags
     * overwritten as the OK or Cancel marker.
     */
    private Intent intdata;
    /**
     * Read from the default shared preferences, 0 when the key is absent.
     */
    private int devicesize_flag;
    private WindowManager.LayoutParams lp;
    private Window window;
    private AudioManager mgr;
    private TextView btncustomizedok, btncustomizedcancel;
    private CheckBox cb_custom_wifi, cb_custom_bluetooth, cb_custom_data, cb_custom_brightness,
            cb_custom_timeout, cb_custom_vibrate;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.btry_customized_mode);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        devicesize_flag = preferences.getInt("devicesize_flag", 0);

        intdata = getIntent();
        window = getWindow();
        // These attributes are changed in place on OK and take effect only when passed back
        // through setAttributes.
        lp = window.getAttributes();
        mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        btncustomizedok = (TextView) findViewById(R.id.btncustomizedok);
        btncustomizedcancel = (TextView) findViewById(R.id.btncustomizedcancel);
        cb_custom_wifi = (CheckBox) findViewById(R.id.cb_custom_wifi);
        cb_custom_bluetooth = (CheckBox) findViewById(R.id.cb_custom_bluetooth);
        cb_custom_data = (CheckBox) findViewById(R.id.cb_custom_data);
        cb_custom_brightness = (CheckBox) findViewById(R.id.cb_custom_brightness);
        cb_custom_timeout = (CheckBox) findViewById(R.id.cb_custom_timeout);
        cb_custom_vibrate = (CheckBox) findViewById(R.id.cb_custom_vibrate);

        // Same rule as the saving mode: large screens (3 or more) have no data or vibrate choice.
        if (devicesize_flag >= 3) {
            cb_custom_data.setVisibility(View.GONE);
            cb_custom_vibrate.setVisibility(View.GONE);
        }

        btncustomizedok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cb_custom_brightness.isChecked()) {
                    // 0.25 of the window range matches 63 of 255, as in the saving mode.
                    lp.screenBrightness = 0.25F;
                    // The window value dims this screen at once; the device setting below is
                    // written in its own try, so its failure leaves the window change in place.
                    window.setAttributes(lp);
                    try {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 63);
                    } catch (Exception e) {
                        Log.e("brightness", e.toString());
                    }
                }

                // Checked again here as well as by hiding the boxes, so the state of a hidden box
                // never acts on large screens.
                if (devicesize_flag < 3) {
                    if (cb_custom_vibrate.isChecked()) {
                        try {
                            mgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        } catch (Exception e) {
                        }
                    }
                    if (cb_custom_data.isChecked()) {
                        try {
                            // Data is switched off only when this check returns true; otherwise no
                            // call is made.
                            if (ConstantData.mobiledata_enable_disable(BT_Advance_Customized_Mode.this)) {
                                ConstantData.turnOnDataConnection(false, BT_Advance_Customized_Mode.this);
                            }
                        } catch (Exception e) {
                            Log.e("mobiledata", e.toString());
                        }
                    }
                }

                if (cb_custom_wifi.isChecked()) {
                    WifiManager wifiManager = (WifiManager) getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    // Switched off only when it is on; Wi-Fi that is already off is left alone.
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                    }
                }

                if (cb_custom_bluetooth.isChecked()) {
                    try {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // getDefaultAdapter returns null on devices without Bluetooth, and the
                        // null check skips them.
                        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                            bluetoothAdapter.disable();
                        }
                    } catch (Exception e) {
                    }
                }

                if (cb_custom_timeout.isChecked()) {
                    try {
                        // The value is in milliseconds: 30000 is 30 seconds.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
                    } catch (Exception e) {
                        Log.e("timeout", e.toString());
                    }
                }

                // The value 1 replaces any flags the intent carried; the caller reads it as OK.
                intdata.setFlags(1);
                setResult(RESULT_OK, intdata);
                finish();
            }
        });

        btncustomizedcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 0 marks cancel; no setting was changed on this path.
                intdata.setFlags(0);
                setResult(RESULT_OK, intdata);
                finish();
            }
        });
    }
}
