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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.data.ConstantData;

/**
 * Confirm screen of the sleep mode: the phone is made quiet and dim for the night. OK turns off
 * Wi-Fi, Bluetooth and (on phones) mobile data, silences the ringer, sets the lowest brightness
 * step and a 15 second screen timeout. As in BT_Super_Power_Saving_Mode, both buttons return
 * RESULT_OK with the caller's intent, flagged 1 for OK and 0 for Cancel.
 */
public class BT_Sleep_Mode extends UnLockActivity {
    private Intent intdata;
    private int devicesize_flag;
    private WindowManager.LayoutParams lp;
    private Window window;
    private AudioManager mgr;
    private TextView btnsleepmodeok, btnsleepmodecancel;
    private LinearLayout llsleep_mobile_data;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.btry_sleep_mode);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Same rule as the saving mode: large screens (3 or more) have no mobile data row.
        devicesize_flag = preferences.getInt("devicesize_flag", 0);

        intdata = getIntent();
        window = getWindow();
        lp = window.getAttributes();
        mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        btnsleepmodeok = (TextView) findViewById(R.id.btnsleepmodeok);
        btnsleepmodecancel = (TextView) findViewById(R.id.btnsleepmodecancel);
        llsleep_mobile_data = (LinearLayout) findViewById(R.id.llsleep_mobile_data);
        if (devicesize_flag >= 3) {
            llsleep_mobile_data.setVisibility(View.GONE);
        }

        btnsleepmodeok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Lowest brightness step of the dashboard: 0.10 of the window range, 25 of 255.
                lp.screenBrightness = 0.10F;
                window.setAttributes(lp);
                try {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
                } catch (Exception e) {
                    Log.e("brightness", e.toString());
                }

                // Silent needs Do Not Disturb access from API 24 on; without it the ringer stays.
                try {
                    mgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } catch (Exception e) {
                    Log.e("ringer", e.toString());
                }

                if (devicesize_flag < 3) {
                    try {
                        if (ConstantData.mobiledata_enable_disable(BT_Sleep_Mode.this)) {
                            ConstantData.turnOnDataConnection(false, BT_Sleep_Mode.this);
                        }
                    } catch (Exception e) {
                        Log.e("mobiledata", e.toString());
                    }
                }

                WifiManager wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                }

                try {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        bluetoothAdapter.disable();
                    }
                } catch (Exception e) {
                }

                try {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
                } catch (Exception e) {
                    Log.e("timeout", e.toString());
                }

                intdata.setFlags(1);
                setResult(RESULT_OK, intdata);
                finish();
            }
        });

        btnsleepmodecancel.setOnClickListener(new View.OnClickListener() {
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
