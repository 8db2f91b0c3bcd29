/*
 * Runs as a sticky background service with two jobs. It registers a content observer on external
 * images and hands it mHandler, so SHOW_DIALOG_WHAT messages carrying a String open or refresh a
 * small floating window and a banner window. Every 30 seconds it also works out the share of RAM
 * in use and posts a notification once that share reaches 70 percent. Tapping the notification
 * sends a broadcast that this service's receiver turns into opening the main screen and then the
 * memory-clean screen. onDestroy undoes the registrations made in onCreate and then starts the
 * service again.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.activity.MainActivity;
import com.brivanix.antivitus.antivitusapplication.clean.memory.activity.CleanMemoryActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.PhotoVaultActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.floatwindoiw.MyWindowManager;
import com.brivanix.antivitus.antivitusapplication.photo.lock.receiver.GalleryChangeObserver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 监听相册的service
 */

public class GalleryService extends Service {

    public static final int SHOW_DIALOG_WHAT = 1234;
    private GalleryChangeObserver mGalleryChangeObserver;
    private boolean mIsShowing = false;
    private NotificationManager mNotificationManager = null;
    private Notification mNotification = null;
    /**
     * Fixed id, so each new high-memory notification replaces the previous one instead of
     * stacking.
     */
    private final int ROM_NOTIFICATION_ID = 100;

    /**
     * Used both by the notification's PendingIntent and by the receiver's filter; the two must
     * match for taps to reach the receiver.
     */
    private final String ROM_CLICK_ACTION = "rom_click_action";

    public GalleryService() {
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast to String, so senders of this what must attach a String or the cast
            // throws. For each window, one already showing is updated in place, and a new one is
            // created only if none is showing.
            if (msg.what == SHOW_DIALOG_WHAT) {
                if(MyWindowManager.isSmallWindowShowing()){
                    MyWindowManager.updateSmallFloatWindow(GalleryService.this, (String)msg.obj);
                }else{
                    MyWindowManager.createSmallWindow(GalleryService.this, (String)msg.obj);
                }
                if(MyWindowManager.isBannerWindowShowing()){
                    MyWindowManager.updateBannerWindow(GalleryService.this, (String)msg.obj);
                }else{
                    MyWindowManager.createBannerWindow(GalleryService.this, (String)msg.obj);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ROM_CLICK_ACTION)) {
                Intent mainIntent = new Intent(GalleryService.this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The main screen opens first and the clean screen second, so the clean screen
                // ends up on top; NEW_TASK is needed because this context is not an activity.
                context.startActivity(mainIntent);
                Intent cleanIntent = new Intent(GalleryService.this, CleanMemoryActivity.class);
                // Marks that the clean screen was opened from the notification.
                cleanIntent.putExtra("click", true);
                cleanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(cleanIntent);
            }
        }
    };

    private Handler MemoryHandler = new Handler();
    private Runnable MemoryRunnable = new Runnable() {
        @Override
        public void run() {
            int usedPercent = getUsedPercentValue(GalleryService.this);
            // Example: with 2,000,000 kB total and 600,000 kB free, usage is 70 and the
            // notification is posted; at 69 nothing is shown, but the check is still rescheduled.
            if (usedPercent >= 70) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(GalleryService.this);
                builder.setSmallIcon(R.drawable.rom_notification_icon);
                builder.setTicker(getString(R.string.rom_notification_title));

                String content = String.format(getString(R.string.rom_notification_content), usedPercent + "%");
                RemoteViews notify = new RemoteViews(getPackageName(), R.layout.rom_notification_layout);
                notify.setTextViewText(R.id.content, content);
                builder.setContent(notify);

                builder.setAutoCancel(true);
                Intent rocketIntent = new Intent(ROM_CLICK_ACTION);
                // FLAG_UPDATE_CURRENT with the fixed request code 10 reuses one PendingIntent for
                // every notification.
                PendingIntent rocketPIntent = PendingIntent.getBroadcast(GalleryService.this, 10, rocketIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(rocketPIntent);
                mNotification = builder.build();
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(ROM_NOTIFICATION_ID, mNotification);
            }
            // Removing first leaves at most one pending run, so the check repeats every 30 s
            // without piling up copies.
            MemoryHandler.removeCallbacks(MemoryRunnable);
            MemoryHandler.postDelayed(MemoryRunnable, 1000*30);
        }
    };

    public int getUsedPercentValue(Context context)  {
        long totalMemorySize = 0;
        long availableSize = 0;
        try {
            // /proc/meminfo读出的内核信息进行解释
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 2048);
            // Only the first line is read, and it is expected to hold the MemTotal entry.
            String memoryLine = br.readLine();
            String subMemoryLine = memoryLine.substring(memoryLine
                    .indexOf("MemTotal:"));
            br.close();
            // Stripping every non-digit leaves just the number, which /proc/meminfo gives in kB.
            totalMemorySize = Integer
                    .parseInt(subMemoryLine.replaceAll("\\D+", ""));
            // availMem is in bytes; dividing by 1024 puts it in kB, the same unit as the total.
            availableSize = getAvailableMemory(context) / 1024;
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure reports 0 percent, which stays below the notification threshold.
            return 0;
        }
        // The float cast keeps the fraction before scaling: (2,000,000 - 600,000) / 2,000,000 *
        // 100 gives 70 after truncation to int.
        return (int) ((float)(totalMemorySize - availableSize) / totalMemorySize * 100);
    }

    // 获得系统可用内存
    private long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mGalleryChangeObserver = new GalleryChangeObserver(this, mHandler);
        registerContentObserver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ROM_CLICK_ACTION);
        registerReceiver(receiver, filter);
        // The first check runs 5 s after creation, and the runnable then reschedules itself.
        MemoryHandler.postDelayed(MemoryRunnable, 1000*5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MemoryHandler.removeCallbacks(MemoryRunnable);
        unRegisterContentObserver();
        unregisterReceiver(receiver);
        // Starts a fresh instance right after teardown, so stopping the service brings it back.
        startService(new Intent(this, GalleryService.class));
    }

    private void registerContentObserver() {
        if (mGalleryChangeObserver != null) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Passing false means changes reported on URIs beneath this one, such as a single
            // image's own URI, do not reach the observer.
            getContentResolver().registerContentObserver(uri, false, mGalleryChangeObserver);
        }
    }

    private void unRegisterContentObserver() {
        if (mGalleryChangeObserver != null) {
            getContentResolver().unregisterContentObserver(mGalleryChangeObserver);
        }
    }

    public void turnToPhotoVault() {
        Intent intent = new Intent(this, PhotoVaultActivity.class);
        // NEW_TASK is required to start an activity from a service; the extra tells the vault
        // screen it was opened for a new photo.
        intent.putExtra("from", PhotoVaultActivity.FROM_NEW_PHOTO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
