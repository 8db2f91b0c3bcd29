/*
 * Serves the images table for the tests, so resolver calls made by the app and by PhotoTestSupport
 * meet one store. query, insert and delete ignore the URI they are given and go straight to the
 * table with the caller's arguments; insert and delete then notify. update changes nothing and
 * returns 0, and getType returns null.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The host's media store for the tests: the images table of authority "media", kept in SQLite,
 * telling observers of the images URI about each insert and delete.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // A null database name keeps the database in memory, so each newly created provider starts
        // with an empty table.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only _data and date_added are filled by PhotoTestSupport.addPhoto; the other
                // columns stay null.
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query hits the images table with the caller's projection, selection and sort
        // order.
        return mHelper.getReadableDatabase().query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert("images", null, values);
        notifyImages();
        // The returned URI is the external images URI plus the new row id, whatever URI was passed
        // in.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete("images", selection, selectionArgs);
        notifyImages();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyImages() {
        Context context = getContext();
        // Notifies even when nothing changed, for example a delete that matched no row.
        context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }
}
