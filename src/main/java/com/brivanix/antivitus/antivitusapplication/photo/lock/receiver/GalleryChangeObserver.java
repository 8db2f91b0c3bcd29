/*
 * Reacts to MediaStore change notifications by looking up the newest external image and, when it
 * was added recently, posting its path to the handler given at construction. Each callback is
 * first gated by a preference that defaults to on and by AntiVirusApplication.mInApp. Callbacks
 * that pass are then throttled so that a query runs at most once every two seconds.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.brivanix.antivitus.antivitusapplication.AntiVirusApplication;
import com.brivanix.antivitus.antivitusapplication.photo.lock.GalleryService;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.SettingActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.utils.Prefs;

/**
 * Notifies the handler when an image is added to the external gallery.
 */
public class GalleryChangeObserver extends ContentObserver{
    /**
     * Time of the last query, starting at 0, so the first qualifying change always queries.
     */
    private long mLastTime;
    private Context mContext;
    private Handler mHandler;

    /**
     * Creates a content observer.
     *
     * @param context
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public GalleryChangeObserver(Context context, Handler handler) {
        super(handler);
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (!Prefs.with(mContext).readBoolean(SettingActivity.KEY_SHOW_GALLERY_DIALOG, true)) return;
        if (AntiVirusApplication.mInApp) return;
        // mLastTime is updated only when a query runs, so a burst of notifications within 2000 ms
        // yields one lookup.
        if (System.currentTimeMillis() - mLastTime > 2000) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Sorted by DATE_ADDED descending, so the first row is the newest image.
            final Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if (cursor != null && cursor.getColumnCount() != 0 && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // DATE_ADDED is in seconds, so the current time is divided by 1000. An image added
                // 60 seconds ago gives 60, under the limit of 5000 seconds; one added two hours
                // ago gives 7200 and is ignored.
                if (Math.abs(System.currentTimeMillis() / 1000 - cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))) < 5000) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Sent with SHOW_DIALOG_WHAT and the file path as obj.
                    mHandler.obtainMessage(GalleryService.SHOW_DIALOG_WHAT, path).sendToTarget();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            mLastTime = System.currentTimeMillis();
        }
    }
}
