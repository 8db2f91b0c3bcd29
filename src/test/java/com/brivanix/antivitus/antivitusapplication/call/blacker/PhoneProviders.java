/*
 * Fake content providers that answer the phone's contacts and call-log queries in tests. Tests
 * call contacts() or callLog() to register a provider under its authority, then fill it with the
 * subclass's add. Queries to that authority are then answered from a single table t in an
 * in-memory SQLite database. Only query is served; insert, delete, update and getType answer null
 * or 0.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's contacts and call-log providers for the tests, each one SQLite table.
 */
public class PhoneProviders {

    /** Registers the contacts provider ("com.android.contacts") and returns it. */
    public static Contacts contacts() {
        // Each call builds a new provider with its own empty in-memory database.
        return Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts").get();
    }

    /** Registers the call-log provider ("call_log") and returns it. */
    public static CallLogs callLog() {
        return Robolectric.buildContentProvider(CallLogs.class).create("call_log").get();
    }

    /**
     * Subclasses supply only the column list; the table is created the first time the database is
     * opened.
     */
    abstract static class Table extends ContentProvider {
        SQLiteOpenHelper helper;

        abstract String schema();

        @Override
        public boolean onCreate() {
            // A null name makes SQLiteOpenHelper open an in-memory database, so each provider
            // starts empty and nothing outlives it.
            helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE t (" + schema() + ")");
                }

                // The version is fixed at 1 and the database lives in memory, so no upgrade can
                // occur.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            return true;
        }

        /**
         * A plain query on t with no grouping; a null selection returns every row.
         */
        Cursor select(String[] projection, String selection, String[] args, String order) {
            return helper.getReadableDatabase().query("t", projection, selection, args, null, null, order);
        }

        void add(Object... values) {
            // Cuts one placeholder per value from "?,?,?,?,?": n values take the first 2n−1
            // characters, so 4 gives "?,?,?,?". The INSERT names no columns, so the count must
            // equal the table's column count. Zero or more than five values throw
            // StringIndexOutOfBoundsException.
            helper.getWritableDatabase().execSQL("INSERT INTO t VALUES (" + "?,?,?,?,?".substring(0, values.length * 2 - 1) + ")", values);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes through the resolver are not served; tests fill tables with add instead.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Phone rows (data/phones, data/phones/ID) and the number lookup (phone_lookup/NUMBER).
     */
    public static class Contacts extends Table {
        @Override
        String schema() {
            return "_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, photo_id INTEGER";
        }

        public void add(long id, String name, String number) {
            // photo_id is always null, so contact rows carry no photo.
            super.add(id, name, number, null);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // phone_lookup/NUMBER compares the decoded last segment with data1 exactly, with no
            // normalisation, so it must match the stored form.
            if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
                return select(projection, "data1=?", new String[]{uri.getLastPathSegment()}, null);
            }
            // Three segments, as in data/phones/ID, select one row by _id. In both special cases
            // the caller's selection, arguments and sort order are dropped.
            if (uri.getPathSegments().size() == 3) {
                return select(projection, "_id=?", new String[]{uri.getLastPathSegment()}, null);
            }
            return select(projection, selection, selectionArgs, sortOrder);
        }
    }

    /**
     * The calls table of the call log.
     */
    public static class CallLogs extends Table {
        @Override
        String schema() {
            return "_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, date INTEGER";
        }

        public void add(String name, String number, int type, long date) {
            // A null _id lets SQLite assign the INTEGER PRIMARY KEY, so rows get ids 1, 2, … in
            // insertion order.
            super.add(null, name, number, type, date);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every URI reads the one calls table, whatever its path.
            return select(projection, selection, selectionArgs, sortOrder);
        }
    }
}
