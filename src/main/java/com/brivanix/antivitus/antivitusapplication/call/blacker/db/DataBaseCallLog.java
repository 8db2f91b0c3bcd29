/*
 * Keeps the log of blocked calls in its own SQLite database, in one calllog table. Each row has an
 * _id that SQLite assigns, plus caller name, number, date text and an attempt count. CallHelper
 * adds one row per blocked call through insertData. The other methods read rows, or update and
 * delete them by name and number or by _id.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseCallLog extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "calllog.db";
    public static final String TABLE_NAME = "calllog";
    public static final String COL_1 = "name";
    public static final String COL_2 = "number";
    public static final String COL_3 = "date";
    public static final String COL_4 = "attempt";
    Context context;

    public DataBaseCallLog(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, " + COL_1 + " TEXT," + COL_2 + " TEXT," + COL_3 + " TEXT," + COL_4 + " int)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every logged call before the table is recreated.
        db.execSQL("Drop TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Removes every row whose name and number both match, since the log can hold several such
     * rows.
     */
    public void Delete(String name, String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME + " where (" + COL_1 + "=? AND " + COL_2 + "=?)",
                new Object[]{String.valueOf(name), String.valueOf(number)});
    }

    /**
     * Returns an open cursor over all rows, which the caller must close.
     */
    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from  '" + TABLE_NAME + "'", null);
    }

    /**
     * Changes date and attempt on every row matching both name and number, not on a single entry.
     */
    public void UpdateData(String contactname, String contactNumber, String date, int attempt) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Update '" + TABLE_NAME + "' Set date=?,attempt=? where  name=? AND number=?",
                new Object[]{String.valueOf(date), String.valueOf(attempt), String.valueOf(contactname), String.valueOf(contactNumber)});
    }

    public void DeleteRecord(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME + " where (" + "_id=" + id + ")");
    }

    public boolean insertData(String contactname, String contactNumber, String date, int attempt) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put(COL_1, contactname);
        content.put(COL_2, contactNumber);
        content.put(COL_3, date);
        content.put(COL_4, attempt);
        long result = db.insert(TABLE_NAME, null, content);
        // SQLiteDatabase.insert returns -1 on failure, which becomes false here.
        if (result == -1)
            return false;
        else
            return true;

    }

}
