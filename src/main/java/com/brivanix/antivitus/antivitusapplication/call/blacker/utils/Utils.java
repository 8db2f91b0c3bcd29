package com.brivanix.antivitus.antivitusapplication.call.blacker.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import java.io.InputStream;

/**
 * Phone-number and contact helpers shared by the call blocker screens and list adapters.
 */
public class Utils {

    /**
     * Strips the spaces, dashes and brackets a contact number may be stored with, keeping a
     * leading "+" for NumberAdjustment. "+44 (20) 7946-0018" becomes "+442079460018".
     */
    public static String trimTelNum(String telNum) {
        if (telNum == null) {
            return null;
        }
        return telNum.replaceAll("[\\s\\-()]", "");
    }

    /**
     * Runs the task on the shared pool, so the row lookups of a list do not wait for each other.
     */
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Display name of the contact with this number, or null.
     */
    public static String getContactName(Context context, String number) {
        return lookup(context, number, PhoneLookup.DISPLAY_NAME);
    }

    /**
     * Contact id of the contact with this number, or null.
     */
    public static String getContactIdFromPhoneNumber(Context context, String number) {
        return lookup(context, number, PhoneLookup._ID);
    }

    /**
     * True only when a contact with this number exists and has a photo.
     */
    public static boolean hasContactPhoto(Context context, String number) {
        return lookup(context, number, PhoneLookup._ID) != null
                && lookup(context, number, PhoneLookup.PHOTO_ID) != null;
    }

    /**
     * The contact's photo, or null when it has none.
     */
    public static Bitmap getBitmap(Context context, long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        try {
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads one column of the first PhoneLookup match for the number. No match, no contacts
     * provider or no permission all give null.
     */
    private static String lookup(Context context, String number, String column) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
