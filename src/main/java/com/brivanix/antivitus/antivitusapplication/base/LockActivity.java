package com.brivanix.antivitus.antivitusapplication.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.brivanix.antivitus.antivitusapplication.AntiVirusApplication;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.LockScreenUtils;

/**
 * Base of the screens protected by the app's own lock. Coming to the front while the application
 * says the lock is needed (the app was left, or has just started) asks for the password first;
 * a right password for this app lifts that until the app is left again.
 */
public class LockActivity extends AppCompatActivity {

    private BroadcastReceiver mPassedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPassedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getPackageName().equals(intent.getStringExtra(LockScreenUtils.EXTRA_PACKAGE_NAME))) {
                    ((AntiVirusApplication) getApplication()).setIsNeedOpenLockScreen(false);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mPassedReceiver,
                new IntentFilter(LockScreenUtils.ACTION_APPLICATION_PASSED));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (((AntiVirusApplication) getApplication()).isNeedOpenLockScreen()) {
            LockScreenUtils.showLockScreenByStartService(this, getPackageName(), getClass().getName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No screen of the app came to the front in this one's place: the app was left.
        if (!AntiVirusApplication.mInApp) {
            ((AntiVirusApplication) getApplication()).setIsNeedOpenLockScreen(true);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPassedReceiver);
        super.onDestroy();
    }
}
