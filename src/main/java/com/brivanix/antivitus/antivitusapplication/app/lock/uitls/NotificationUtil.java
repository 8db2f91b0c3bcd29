/*
 * Posts one of two ongoing notifications that report whether the lock service is running, removes
 * them, and checks whether a service runs by class name. Each show method cancels the other's id
 * first, so at most one of the two posted here is visible at a time. Tapping either notification
 * broadcasts to NotificationClickReceiver with an isRun extra telling which state was shown.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.uitls;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.receiver.NotificationClickReceiver;

import java.util.List;

/**
 * notification handler class
 */
public class NotificationUtil {
    /**
     * Both notifications use this request code with the same target, so they share one
     * PendingIntent, and FLAG_UPDATE_CURRENT replaces its isRun extra with the value from the
     * latest call.
     */
    public static final int NOTIFICATION_PENDING_REQ = 600;
    public static final int NOTIFICATION_LOCK_ID = 700;
    public static final int NOTIFICATION_UNLOCK_ID = 800;
    public static void showLockNotification(Context c){
        CharSequence title = c.getText(R.string.applock_service_running);
        CharSequence text = c.getText(R.string.applock_service_stop_tap);
        Intent intent = new Intent(c, NotificationClickReceiver.class);
        // true marks that the service was shown as running when this notification was posted.
        intent.putExtra("isRun",true);

        Notification.Builder builder = new Notification.Builder(c);
        Notification notification;
        builder.setSmallIcon(R.drawable.lock_service_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.mipmap.ic_launcher));
        builder.setContentTitle(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText(text);
        builder.setContentIntent(PendingIntent.getBroadcast(c, NOTIFICATION_PENDING_REQ,intent, PendingIntent.FLAG_UPDATE_CURRENT));
        notification = builder.build();

        // Assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone, which
        // keeps the user from swiping it away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling the stopped notice before posting leaves only the running state on screen.
        nm.cancel(NOTIFICATION_UNLOCK_ID);
        nm.notify(NOTIFICATION_LOCK_ID,notification);
    }

    public static void showUnLockNotification(Context c){
        CharSequence title = c.getText(R.string.applock_service_stop);
        CharSequence text = c.getText(R.string.applock_service_run_tap);
        Intent intent = new Intent(c, NotificationClickReceiver.class);
        intent.putExtra("isRun",false);

        Notification.Builder builder = new Notification.Builder(c);
        Notification notification;
        builder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.drawable.unlock_service_icon);
        builder.setContentTitle(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText(text);
        builder.setContentIntent(PendingIntent.getBroadcast(c, NOTIFICATION_PENDING_REQ,intent, PendingIntent.FLAG_UPDATE_CURRENT));
        notification = builder.build();

        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling the running notice first leaves only the stopped state on screen.
        nm.cancel(NOTIFICATION_LOCK_ID);
        nm.notify(NOTIFICATION_UNLOCK_ID,notification);
    }

    public static void closeNotification(Context c){
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_LOCK_ID);
        nm.cancel(NOTIFICATION_UNLOCK_ID);
    }

    /**
     * serviceName must be the fully qualified class name, since it is compared with
     * ComponentName.getClassName; Integer.MAX_VALUE asks for the whole list and the first match
     * returns true.
     */
    public static boolean isServiceRunning(Context c, String serviceName){
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo:serviceList){
            if (serviceInfo.service.getClassName().equals(serviceName))
                return true;
        }
        return false;
    }
}
