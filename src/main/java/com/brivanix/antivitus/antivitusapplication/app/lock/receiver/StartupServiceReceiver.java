/*
 * Reacts to boot and screen on or off broadcasts by driving DetectorService. On boot, and only
 * when auto start is set, it starts the service if locking is enabled, then shows the lock
 * notification, the unlock notification or none from the saved switch. DetectorService registers
 * an instance of this class at runtime in onCreate for screen on and off. Screen on marks the
 * screen open and restarts polling, while screen off sends STOP_THREAD so polling pauses.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivanix.antivitus.antivitusapplication.app.lock.service.DetectorService;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.ActivityStartingHandler;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.NotificationUtil;

public class StartupServiceReceiver extends BroadcastReceiver {
    public StartupServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Detector", "Auto Start" + AppLockerPreference.getInstance(context).isAutoStart());
        String action = intent.getAction();
        AppLockerPreference preference = AppLockerPreference.getInstance(context);
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (preference.isAutoStart()) {
                if (preference.isServiceEnabled()) {
                    // A SecurityException from startService is printed and swallowed, so the
                    // notification step below still runs.
                    try {
                        Intent service = new Intent(context, DetectorService.class);
                        context.startService(service);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                } else {
                    // This branch only runs when the flag is already false, so the save writes the
                    // same value back.
                    preference.saveServiceEnabled(false);
                }

                // The lock notification appears when the service is enabled, the unlock
                // notification when it is not, and any notification is closed when the switch is
                // off.
                if (preference.isSwitchEnabled()) {
                    if (preference.isServiceEnabled()) {
                        NotificationUtil.showLockNotification(context);
                    } else {
                        NotificationUtil.showUnLockNotification(context);
                    }
                } else {
                    preference.saveSwitchEnabled(false);
                    NotificationUtil.closeNotification(context);
                }
            }
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            // The static flag on ActivityStartingHandler is set before the plain start, which
            // makes handleCommand call startMonitorThread.
            ActivityStartingHandler.mIsScreenOpen = true;
            Intent service = new Intent(context, DetectorService.class);
            context.startService(service);
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Intent service = new Intent(context, DetectorService.class);
            // STOP_THREAD makes handleCommand interrupt the monitor thread and, when
            // relock_timeout is "0" or "1000", clear the listener's relock timeout.
            service.putExtra(DetectorService.STOP_THREAD, true);
            context.startService(service);
        }
    }
}
