package com.brivanix.antivitus.antivitusapplication.call.blacker.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import com.brivanix.antivitus.antivitusapplication.call.blacker.db.CallHelper;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.DataBaseCallLog;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts CallHelper with the contact-number lists and refreshes those lists from the device
 * contacts every minute.
 */
public class CallDetectService extends Service {
    DataBaseHelper db = new DataBaseHelper(this);
    DataBaseCallLog callLogDb = new DataBaseCallLog(this);
    /**
     * contactNumbers and contactNumbersCopy are handed to CallHelper by reference. LoadContacts clears and refills
     * these same objects so CallHelper sees each refresh.
     */
    ArrayList<String> contactNumbers = new ArrayList<>();
    ArrayList<String> contactNumbersCopy = new ArrayList<>();
    Cursor contactsCursor;
    String phoneNumberCopy, phoneNumber;
    ContentResolver resolver;
    Timer mTimer;
    Handler handler;
    private CallHelper callHelper;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        callHelper = new CallHelper(this);
        // The lists are empty at this point; the first timer run, with zero delay, fills them.
        callHelper.start(db, callLogDb, contactNumbers, contactNumbersCopy);

        // The handler must be created before the timer starts, because every tick posts through
        // it.
        handler = new Handler();
        if (mTimer != null) {
            mTimer.cancel();
        }
        // reload the contact numbers every minute
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer thread. Posting through the handler moves the
                // contacts query onto the thread that created the handler.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getAllContacts();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }, 0, 60000);
    }


    /**
     * Builds phoneNumberCopy in a leading-0 form. For example, "+44123" becomes "0" + "123" =
     * "0123", and "0044123" becomes "0" + "123" too. phoneNumber needs at least 2 characters, and 3
     * with a + prefix or 4 with 00, or substring throws.
     */
    public void NumberAdjustment() {
        if (phoneNumber.substring(0, 1).matches("0") && !phoneNumber.substring(0, 2).matches("00")) {
            phoneNumberCopy = phoneNumber;
        } else if (phoneNumber.substring(0, 1).matches("\\+") || phoneNumber.substring(0, 2).matches("00")) {
            phoneNumberCopy = "0" + phoneNumber.substring(phoneNumber.startsWith("+") ? 3 : 4);
        } else {
            phoneNumberCopy = phoneNumber;
        }
        if (phoneNumber.matches("") && !phoneNumberCopy.matches("")) {
        } else {
            phoneNumber = phoneNumber.replaceAll("\\s+", "");
            phoneNumberCopy = phoneNumberCopy.replaceAll("\\s+", "");
            phoneNumber = phoneNumber.replaceAll("-", "");
            phoneNumberCopy = phoneNumberCopy.replaceAll("-", "");
        }
    }

    public void getAllContacts() {
        resolver = getContentResolver();
        // The cursor is kept in a field, sorted by display name, and read and closed later by
        // LoadContacts.
        contactsCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
       new LoadContacts().execute();
    }

    class LoadContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
           // Clearing first makes each run replace the previous contents rather than append to
           // them.
           contactNumbers.clear();
           contactNumbersCopy.clear();
            if (contactsCursor != null) {
                Log.e("count", "" + contactsCursor.getCount());
                if (contactsCursor.getCount() == 0) {
                    mHandler.sendEmptyMessage(0);
                }
                try {
                    // Any exception reading the cursor ends the loop, and the lists keep whatever
                    // was added before it.
                    while (!contactsCursor.isClosed() && contactsCursor.moveToNext()) {

                        phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        try {
                            NumberAdjustment();
                        } catch (Exception e) {
                            // a number too short for its prefix keeps its own form
                            phoneNumberCopy = phoneNumber;
                        }

                        // One entry is added to each list per contact, so contactNumbers and contactNumbersCopy
                        // stay index-aligned.
                        contactNumbers.add(phoneNumber);
                        contactNumbersCopy.add(phoneNumberCopy);
                    }
                } catch (Exception e) {
                }
                contactsCursor.close();
            } else {
                Log.e("Cursor close 1", "----------------");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions are ignored so that a missing timer or helper does not stop the rest of the
        // teardown.
        try {
            mTimer.cancel();
            mTimer = null;
            callHelper.stop();
        } catch (Exception e) {
        }
    }
    private void runOnUiThread(Runnable r) {
        handler.post(r);
    }
}
