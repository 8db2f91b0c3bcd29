/*
 * Turns a tap on the app-lock notification into a command for DetectorService. When the broadcast
 * carries isRun true, it asks the service to show the lock screen with this app itself as the
 * blocked package. Otherwise it switches locking on, shows the locked notification and starts the
 * service with a plain intent, which starts its monitor thread.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.antivitus.antivitusapplication.app.lock.service.DetectorService;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.LockScreenUtils;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.NotificationUtil;

public class NotificationClickReceiver extends BroadcastReceiver {
    public NotificationClickReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // isRun defaults to false, so a broadcast without that extra takes the enable branch.
        if(intent.getBooleanExtra("isRun",false)){
            Intent iService = new Intent(context, DetectorService.class);
            iService.putExtra(DetectorService.SHOW_LOCK_SCREEN, true);
            // The blocked package is this app with an empty activity name, and from=notification
            // is passed on to the overlay tag or to LockScreenActivity.
            iService.putExtra(LockScreenUtils.BlockedPackageName, context.getPackageName());
            iService.putExtra(LockScreenUtils.BlockedActivityName, "");
            iService.putExtra("from", "notification");
            context.startService(iService);
        } else {
            // The enabled flag is saved before the start; a start with no extras reaches the final
            // else of DetectorService.handleCommand, which calls startMonitorThread.
            AppLockerPreference.getInstance(context).saveServiceEnabled(true);
            NotificationUtil.showLockNotification(context);
            startService(context);
        }
    }

    private void stopService(Context context) {
        Intent serviceStop = new Intent(context, DetectorService.class);
        context.stopService(serviceStop);
    }

    private void startService(Context context) {
        Intent service = new Intent(context, DetectorService.class);
        context.startService(service);
    }
}
