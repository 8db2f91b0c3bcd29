package com.brivanix.antivitus.antivitusapplication.utils;

import android.content.Context;
import android.content.Intent;

import com.brivanix.antivitus.antivitusapplication.app.lock.service.DetectorService;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.NotificationUtil;
import com.brivanix.antivitus.antivitusapplication.batterysaver.data.ConstantData;
import com.brivanix.antivitus.antivitusapplication.photo.lock.GalleryService;

/**
 * Starts the app's long-running background services.
 */
public class ServiceUtils {

    public static void startServices(Context context) {
        // each area's background service is started here
        context.startService(new Intent(context, GalleryService.class));
        // app lock: the lock service and its on/off notification, once set-up is finished
        AppLockerPreference lockPreference = AppLockerPreference.getInstance(context);
        if (lockPreference.isFinishStartUp()) {
            if (lockPreference.isServiceEnabled()) {
                context.startService(new Intent(context, DetectorService.class));
            }
            if (lockPreference.isSwitchEnabled()) {
                if (lockPreference.isServiceEnabled()) {
                    NotificationUtil.showLockNotification(context);
                } else {
                    NotificationUtil.showUnLockNotification(context);
                }
            }
        }
        // battery saver: charging screen (smart charge) and low-battery warning
        ConstantData.connectToBatteryService(context);
    }
}
