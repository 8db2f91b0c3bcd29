/*
 * Watches the phone's call state and decides, for each incoming call, whether to end it. The
 * decision uses the block list and two preference switches. The ringer is silenced while a call is
 * being ended, and each blocked call is logged. start registers the listener and supplies both
 * databases and the contact-number lists, so it must run before any call arrives or stop is
 * called. On RINGING the listener saves the ringer mode, silences the ringer when a call is to be
 * blocked, and ends the call through ITelephony reached by reflection. On IDLE, or on stop, the
 * saved mode is put back. The silenced flag and three ringer flags carry that state between calls.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.brivanix.antivitus.antivitusapplication.call.blacker.activity.CallSettingActivity;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CallHelper {
    public static final String UPDATE_RECORD_ACTION = "update.record.action";
    private static final String TAG = "Phone call";
    String MessagetoShare = "Download Call Blocker for: \n1: Block Annoying Person.\n2: Block Unknown Numbers.\n\nApp Store Most Efficient Application.\n Share With your Friends \n" +
            " \n" +
            " www.google.com ";
    /**
     * ringerWasNormal, ringerWasSilent and ringerWasVibrate hold the mode seen by the last
     * checkphonestate, and at most one of them is true; the last two stay null until
     * checkphonestate first runs.
     */
    Boolean ringerWasNormal = false;
    /**
     * Numbers that unknownEnd treats as known callers and never ends; start replaces both lists
     * with the caller's own list objects, so later changes the caller makes to them are seen here.
     */
    ArrayList<String> contactNumbers = new ArrayList<String>();
    ArrayList<String> contactNumbersCopy = new ArrayList<String>();
    /**
     * Both databases are null until start runs, and callblock and endCallIfBlocked read them, so
     * start must come first.
     */
    DataBaseHelper db;
    DataBaseCallLog dbcall;
    Boolean ringerWasSilent;
    Boolean ringerWasVibrate;
    /** True from ringer() until resetstate() has given the ringer back. */
    boolean silenced;
    SharedPreferences sharedPreferences;
    /**
     * telephony is the instance the reflection calls run on, while tm, fetched again in start,
     * only adds and removes the listener.
     */
    TelephonyManager telephony;
    private CallStateListener callStateListener;
    private Context ctx;
    private ITelephony telephonyService;
    private TelephonyManager tm;

    public CallHelper(Context ctx) {
        this.ctx = ctx;
        callStateListener = new CallStateListener();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

    }


    /**
     * Listens for call-state changes only, so onCallStateChanged receives RINGING and IDLE events
     * from here on.
     */
    public void start(DataBaseHelper db, DataBaseCallLog dbcall, ArrayList<String> contactNumbers, ArrayList<String> contactNumbersCopy) {
        this.db = db;
        this.dbcall = dbcall;
        tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        this.contactNumbers = contactNumbers;
        this.contactNumbersCopy = contactNumbersCopy;
    }

    /**
     * Needs start to have run first, because tm is only set there.
     */
    public void stop() {
        tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // The end of a call still silenced will not be heard now, so its ringer comes back here.
        resetstate();
    }

    /**
     * Takes the snapshot that resetstate gives back, so it must run before ringer(). All three
     * flags are cleared first; a mode outside the three cases leaves them all false, and
     * resetstate then restores nothing.
     */
    public void checkphonestate() {

        ringerWasNormal = false;
        ringerWasVibrate = false;
        ringerWasSilent = false;


        AudioManager audio = (AudioManager) this.ctx.getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                ringerWasNormal = true;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                ringerWasSilent = true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ringerWasVibrate = true;
                break;
        }

    }

    /**
     * Acts only after ringer(). If the phone was already silent, or no mode was recorded, the
     * ringer is left as it is.
     */
    public void resetstate() {

        // The && stops at a false silenced, so the Boolean flags, which are null before the first
        // checkphonestate, are not unboxed in that case. For example, if the phone was on vibrate
        // at RINGING and was silenced, IDLE sets vibrate again.
        if (silenced && !ringerWasSilent) {
            if (ringerWasVibrate) {
                ringervibrate();
            } else if (ringerWasNormal) {

                ringernormal();

            }

        }
        // Cleared in every case, so a second IDLE or a later stop does not restore the mode a
        // second time.
        silenced = false;

    }

    public void ringernormal() {
        // To set the ringer to Normal mode
        AudioManager audioManager = (AudioManager) this.ctx.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    public void ringervibrate() {
        // To set the ringer to Vibrate mode
        AudioManager audioManager = (AudioManager) this.ctx.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    public void ringer() {
        // To set the ringer to Silent mode
        AudioManager audioManager = (AudioManager) this.ctx.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Marks that the mode now differs from the snapshot, which is the condition resetstate
        // checks.
        silenced = true;
    }


    //** For unknown call **//

    public boolean unknownEnd(String phonenumber) {

        if (contactNumbers.contains(phonenumber) || contactNumbersCopy.contains(phonenumber)) {
            return false;
        } else {

            try {
                Method m = Class.forName(telephony.getClass().getName()).getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                telephonyService = (ITelephony) m.invoke(telephony);
                telephonyService.endCall();
            } catch (Exception | NoSuchMethodError e) {
                return false;
            }
        }

        return true;
    }


    /**
     * Logs the call with attempt 1 and the current local time, written as the date, a comma,
     * 12-hour time and an AM/PM marker. It then broadcasts UPDATE_RECORD_ACTION so any registered
     * receiver can reload the log.
     */
    public void callblock(String number) {

        String name;

        try {

            // getName throws when the number has no block-list row, as under the unknown or
            // all-calls switches, and the contacts lookup below is used instead.
            name = db.getName(number);

        } catch (Exception e) {

            e.printStackTrace();
            name = getDisplayNameByPhone(this.ctx, number);

        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd, hh:mm a");

        String curTime = dateFormat.format(Calendar.getInstance().getTime());

        dbcall.insertData(name, number, curTime, 1);

        Intent intent = new Intent(UPDATE_RECORD_ACTION);

        this.ctx.sendBroadcast(intent);

    }


    /**
     * Looks the number up in the contacts provider under three spellings and returns the first
     * non-empty display name, or "Unknown" when no row matches.
     */
    public String getDisplayNameByPhone(Context context, String phoneNumber) {
        String displayName = "Unknown";
        Cursor cursor = null;
        String[] projection = {
                Phone.DISPLAY_NAME, // 查询名字
                Phone.NUMBER        // 查询号码
        };

        try {
            // The split needs at least 11 characters; a shorter number makes substring throw, the
            // catch leaves cursor null and "Unknown" is returned. For example, 12345678901 is also
            // tried as 123 4567 8901 and 123-4567-8901, and characters past the eleventh are
            // dropped from these two forms.
            String spacedNumber = new StringBuffer(phoneNumber.subSequence(0, 3))
                    .append(' ').append(phoneNumber.substring(3, 7))
                    .append(' ').append(phoneNumber.substring(7, 11)).toString();
            // Also match the number stored as "xxx xxxx xxxx" or "xxx-xxxx-xxxx"

            String dashedNumber = new StringBuffer(phoneNumber.subSequence(0, 3))
                    .append('-').append(phoneNumber.substring(3, 7))
                    .append('-').append(phoneNumber.substring(7, 11)).toString();
            String selection = Phone.NUMBER + " in(?,?,?)";
            String[] selectionArgs = {phoneNumber, spacedNumber, dashedNumber};

            cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    projection, selection, selectionArgs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            // If no row has a non-empty name, displayName ends as the last row's value, which may
            // be empty or null.
            while (cursor.moveToNext()) {

                displayName = cursor.getString(cursor
                        .getColumnIndex(Phone.DISPLAY_NAME));
                if (!TextUtils.isEmpty(displayName)) {
                    break;
                }

            }

            cursor.close();

        }
        return displayName;
    }

    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    endCallIfBlocked(incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // A call silenced below gets the ringer back only once it is over, so a
                    // blocked call cannot ring in between.
                    resetstate();
                    break;

            }

        }

        /**
         * The mode is saved before any silencing. With the unknown-caller switch on, only the
         * contact lists decide and the block-list count goes unused. Otherwise a block-list match
         * is ended, and with no match the all-calls switch ends every call.
         */
        private void endCallIfBlocked(String phoneNumber) {


            checkphonestate();

            int blockListMatches = db.havenumber(phoneNumber);

            boolean unknownBlock = sharedPreferences.getBoolean(CallSettingActivity.KEY_UNKNOWN_BLOCK, false);
            if (unknownBlock) {


                // Silenced before the end attempt, so nothing sounds while it is tried.
                ringer();


                System.out.println("CallStateListener.endCallIfBlocked11");
                if (unknownEnd(phoneNumber)) {
                    System.out.println("CallStateListener.endCallIfBlocked12");
                    callblock(phoneNumber);

                } else {
                    // a contact, or a call that could not be ended, rings again at once
                    resetstate();
                }


            } else if (blockListMatches > 0) {

                ringer();
                System.out.println("CallStateListener.endCallIfBlocked2");

                callblock(phoneNumber);
                // If this fails, the call stays logged and silenced until IDLE gives the ringer
                // back.
                try {
                    Method m = Class.forName(telephony.getClass().getName()).getDeclaredMethod("getITelephony");
                    m.setAccessible(true);
                    telephonyService = (ITelephony) m.invoke(telephony);
                    telephonyService.endCall();
                } catch (Exception | NoSuchMethodError e) {
                    // Exception handling
                    e.printStackTrace();
                }


            } else {
                // Read only when the unknown-caller switch is off and the number has no block-list
                // row.
                boolean allBlock = sharedPreferences.getBoolean(CallSettingActivity.KEY_ALL_BLOCK, false);

                if (allBlock) {

                    callblock(phoneNumber);

                    ringer();

                    // Failures are ignored here; the call is already logged and the ringer stays
                    // silent until IDLE.
                    try {

                        Method m = Class.forName(telephony.getClass().getName()).getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        telephonyService = (ITelephony) m.invoke(telephony);
                        telephonyService.endCall();

                    } catch (Exception | NoSuchMethodError e) {

                    }


                }
            }

        }


    }

}
