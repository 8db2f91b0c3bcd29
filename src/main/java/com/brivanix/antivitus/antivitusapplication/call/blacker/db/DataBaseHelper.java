/*
 * Stores the block list and a separate list of numbers in one SQLite database. Each block row
 * holds a name and two numbers, and a match on either one marks a caller as blocked. havenumber
 * and getName check both columns, and CallHelper uses them to decide on a call and to name it in
 * the log. The contactname table holds single numbers written by sendContact and counted by
 * availableNumber.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "blockDatabase.db";
    public static final String TABLE_NAME = "block";
    public static final String TABLE_NAME2 = "contactname";
    public static final String COL_1 = "contactName";
    public static final String COL_2 = "contactNumber";
    public static final String COL_3 = "contactNumberCopy";


    Context context;


    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // UNIQUE on both number columns makes insertData return false for a number already stored
        // in that column, though SQLite still allows several rows whose copy is NULL.
        db.execSQL("create table " + TABLE_NAME + " (" + COL_1 + " TEXT ," + COL_2 + " TEXT UNIQUE," + COL_3 + " TEXT UNIQUE)");

        // No constraint here, so the same number can be stored more than once.
        db.execSQL("create table " + TABLE_NAME2 + " (numberForUnknown TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("Drop TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns how many times the number is stored in contactname, 0 when it is absent.
     */
    public int availableNumber(String number) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from '" + TABLE_NAME2 + "' where numberForUnknown=? ",
                new String[]{String.valueOf(number)});
        int count = res.getCount();
        res.close();

        return count;
    }


    /**
     * Returns true once the row is in; the boxed result is never null.
     */
    public Boolean sendContact(String number) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues content = new ContentValues();

        content.put("numberForUnknown", number);

        long result = db.insert(TABLE_NAME2, null, content);

        if (result == -1) {

            return false;

        } else {

            return true;
        }

    }

    /**
     * Deletes rows with that name where either number column equals the number, so a row can also
     * be removed by its copy number.
     */
    public void Delete(String name, String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME + " where (" + COL_1 + "=? AND " + COL_2 + "=?) OR (" + COL_1 + "=? AND " + COL_3 + "=?) ",
                new Object[]{String.valueOf(name), String.valueOf(number), String.valueOf(name), String.valueOf(number)});
    }

    /**
     * Counts rows where either number column equals the number. With both columns UNIQUE the
     * result is 0, 1 or 2, the last when one row matches by number and another by copy.
     */
    public int havenumber(String number) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from '" + TABLE_NAME + "' where " + COL_2 + "=? OR " + COL_3 + "=? ",
                new String[]{String.valueOf(number), String.valueOf(number)});
        int count = res.getCount();
        res.close();
        return count;
    }

    /**
     * Returns an open cursor, which the caller must close.
     */
    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from " + TABLE_NAME, null);
    }

    public boolean insertData(String contactname, String contactnumber, String contactnumbercopy) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put(COL_1, contactname);
        content.put(COL_2, contactnumber);
        content.put(COL_3, contactnumbercopy);

        long result = db.insert(TABLE_NAME, null, content);
        if (result == -1)
            return false;
        else
            return true;
    }

    /**
     * Returns the name from the first matching row. When nothing matches, moveToFirst fails and
     * getString throws, and the finally block still closes the cursor.
     */
    public String getName(String number) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select " + COL_1 + " from '" + TABLE_NAME + "' where " + COL_2 + "=? OR " + COL_3 + "=?",
                new String[]{String.valueOf(number), String.valueOf(number)});
        try {
            res.moveToFirst();
            return res.getString(0);//will return the name
        } finally {
            res.close();
        }
    }

}
