package com.brivanix.antivitus.antivitusapplication.batterysaver.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BatteryMainActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.ScreenActivity;

/**
 * Background part of the battery saver, started by ConstantData.connectToBatteryService and at
 * app start. Opens the charging screen when a charger is connected while "smart_charge" is on,
 * and posts a notification when the level falls to the "warn_when_low" threshold (-1: never).
 */
public class BatteryService extends Service {
    public static final int NOTIFICATION_LOW_BATTERY_ID = 900;

    private SharedPreferences preferences;
    // Set once the warning is posted, so it is posted once each time the level falls to the
    // threshold; cleared when the level is above it again or a charger is plugged in.
    private boolean warned = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                if (preferences.getBoolean("smart_charge", false)) {
                    Intent screen = new Intent(context, ScreenActivity.class);
                    screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(screen);
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                if (scale == 0) {
                    return;
                }
                checkLowBattery(level * 100 / scale, plugged);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // BATTERY_CHANGED is sticky, so the current level is checked right away.
        registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private void checkLowBattery(int percent, int plugged) {
        int warnWhenLow = preferences.getInt("warn_when_low", -1);
        if (warnWhenLow == -1 || plugged != 0 || percent > warnWhenLow) {
            warned = false;
            return;
        }
        if (warned) {
            return;
        }
        warned = true;

        Intent intent = new Intent(this, BatteryMainActivity.class);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.battery_20);
        builder.setContentTitle(getText(R.string.battery_low_title));
        builder.setContentText(getString(R.string.battery_low_text, percent));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getActivity(this, NOTIFICATION_LOW_BATTERY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_LOW_BATTERY_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
