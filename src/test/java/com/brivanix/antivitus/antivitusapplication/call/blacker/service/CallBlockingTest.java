/*
 * Drives CallDetectService under Robolectric by setting the shadow telephony call state, then
 * reads back what the service did: the ringer changes, the call-log rows and the record
 * broadcasts. setUp seeds two contacts through PhoneProviders and one blocked number through
 * DataBaseHelper. It then creates the service and waits until the service's contact list holds
 * both numbers in local form. Each test sets preference flags, rings a number through callState or
 * ring, and compares RecordingAudioManager.changes and the DataBaseCallLog rows with what it
 * expects.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.call.blacker.PhoneProviders;
import com.brivanix.antivitus.antivitusapplication.call.blacker.activity.CallMainActivity;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.CallHelper;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.DataBaseCallLog;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.DataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.media.AudioManager.RINGER_MODE_NORMAL;
import static android.media.AudioManager.RINGER_MODE_SILENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ringing calls reach CallDetectService's CallHelper through the host's telephony. Ending a call
 * is not possible on this phone (API 35 has no ITelephony.endCall), so each job goes on without it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallBlockingTest.RecordingAudioManager.class)
public class CallBlockingTest {

    /** Records each ringer change with the number of "update.record.action" broadcasts sent by then. */
    @Implements(AudioManager.class)
    public static class RecordingAudioManager extends ShadowAudioManager {
        /**
         * Static, so the test reads the same list that the Robolectric shadow instance fills; it
         * lives across tests, which is why setUp clears it.
         */
        static final List<String> changes = new ArrayList<>();

        @Implementation
        @Override
        protected void setRingerMode(int mode) {
            int announced = 0;
            // Counts every record-update broadcast sent so far, so the suffix shows whether
            // logging was announced before or after this ringer change.
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (CallHelper.UPDATE_RECORD_ACTION.equals(i.getAction())) announced++;
            }
            // Any mode other than silent or normal is recorded as "other"; for example, normal set
            // after one broadcast gives "normal@1".
            changes.add((mode == RINGER_MODE_SILENT ? "silent" : mode == RINGER_MODE_NORMAL ? "normal" : "other") + "@" + announced);
            // Passes the change on so that later getRingerMode calls see the new mode.
            super.setRingerMode(mode);
        }
    }

    private Application app;
    private ServiceController<CallDetectService> controller;
    private CallDetectService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PhoneProviders.Contacts contacts = PhoneProviders.contacts();
        contacts.add(1, "Alice", "+44 7700 900123");
        contacts.add(2, "Dana", "07700900456");
        new DataBaseHelper(app).insertData("Bob", "0123456789", "0123456789");
        // The ringer is reset before the list is cleared, so this setup change never appears in a
        // test's expected list.
        app.getSystemService(AudioManager.class).setRingerMode(RINGER_MODE_NORMAL);
        RecordingAudioManager.changes.clear();

        controller = Robolectric.buildService(CallDetectService.class).create();
        service = controller.get();
        // the service's first contacts load runs from its timer and an AsyncTask
        for (int i = 0; i < 400 && service.contactNumbersCopy.size() < 2; i++) {
            // Up to 400 rounds of 5 ms, about two seconds, draining the main looper each time so
            // the background load can post its result.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Both contacts in local form: spaces and the +44 prefix give way to a leading 0, and the
        // number already in that form stays as it is.
        assertEquals(Arrays.asList("07700900123", "07700900456"), new ArrayList<>(service.contactNumbersCopy));
    }

    @After
    public void tearDown() {
        // Runs the service's onDestroy after each test, so a service never outlives its test.
        controller.destroy();
    }

    /**
     * A full call: ringing with the number, then idle with no number, each step followed by a
     * looper drain.
     */
    private void ring(String number) {
        callState(TelephonyManager.CALL_STATE_RINGING, number);
        callState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    private void callState(int state, String number) {
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager notifies its registered listeners, and idling the main
        // looper makes sure their callbacks have run before the caller asserts.
        shadowOf(tm).setCallState(state, number);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setPref(String key) {
        // commit writes synchronously, so the flag is stored before the next ring reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
    }

    private List<String> history() {
        List<String> rows = new ArrayList<>();
        Cursor c = new DataBaseCallLog(app).getAllData();
        while (c.moveToNext()) {
            // Each row reads name|number|attempt; the first blocked call of a number ends in "|1".
            rows.add(c.getString(c.getColumnIndex("name")) + "|" + c.getString(c.getColumnIndex("number"))
                    + "|" + c.getInt(c.getColumnIndex("attempt")));
        }
        c.close();
        return rows;
    }

    private int ringerMode() {
        return app.getSystemService(AudioManager.class).getRingerMode();
    }

    @Test
    public void blockedNumberIsSilencedWhileLoggedAndAnnouncedThenRingerRestored() {
        // not ended here, the blocked call stays silent for as long as it rings
        callState(TelephonyManager.CALL_STATE_RINGING, "0123456789");
        // Checked while the call is still ringing; the ringer is restored only once the state goes
        // idle.
        assertEquals(RINGER_MODE_SILENT, ringerMode());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        // silent@0 then normal@1: the ringer is silenced before anything is announced, and
        // restored only after one record broadcast.
        assertEquals(Arrays.asList("silent@0", "normal@1"), RecordingAudioManager.changes);
        assertEquals(Arrays.asList("Bob|0123456789|1"), history());
        assertEquals(RINGER_MODE_NORMAL, ringerMode());

        // the listener is still there for the next call
        ring("0123456789");
        // A second call from the same number adds a second row; it does not raise the first row's
        // attempt.
        assertEquals(2, history().size());
    }

    @Test
    public void unknownBlockSilencesUnknownsAndContactsOnlyWhileHandled() {
        setPref("unknownblock");

        // unknown number: the phone cannot end it here, so by the code's rule it is not logged
        ring("0999000111");
        // @0 on both changes: nothing was announced for the unknown number.
        assertEquals(Arrays.asList("silent@0", "normal@0"), RecordingAudioManager.changes);

        // a contact, by its local form: the ringer comes back for this and later calls
        RecordingAudioManager.changes.clear();
        ring("07700900123");
        // The contact is also silenced and then restored, again with no broadcast.
        assertEquals(Arrays.asList("silent@0", "normal@0"), RecordingAudioManager.changes);
        assertEquals(RINGER_MODE_NORMAL, ringerMode());
        // Neither call left a log row.
        assertTrue(history().isEmpty());
    }

    @Test
    public void allBlockLogsAnyCallWithContactNameThenRestoresRinger() {
        setPref("allBlock");

        callState(TelephonyManager.CALL_STATE_RINGING, "07700900456");
        assertEquals(RINGER_MODE_SILENT, ringerMode());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        // The contact's stored name fills the row even though the number is not on the blocked
        // list.
        assertEquals(Arrays.asList("Dana|07700900456|1"), history());
        // silent@1: under allBlock the record broadcast comes before the ringer is silenced, the
        // reverse of the blocked-number order.
        assertEquals(Arrays.asList("silent@1", "normal@1"), RecordingAudioManager.changes);
        assertEquals(RINGER_MODE_NORMAL, ringerMode());
    }

    @Test
    public void historyTabShowsBlockedCallAsItIsAnnounced() {
        CallMainActivity activity = Robolectric.buildActivity(CallMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = (ListView) activity.findViewById(R.id.callloglistView);
        // Empty at start because setUp logs nothing.
        assertEquals(0, history.getAdapter().getCount());

        ring("0123456789");

        // The open activity's adapter grows without the activity being rebuilt.
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals("0123456789", ((TextView) row.findViewById(R.id.txtNumber)).getText().toString());
        // The image text is the first letter of the name.
        assertEquals("B", ((TextView) row.findViewById(R.id.txtImage)).getText().toString());
    }

    @Test
    public void contactNumbersGetTheirLocalFormFromACursorClosedAfterEachLoad() throws Exception {
        // Waits up to about two seconds for the service's background load to close its contacts
        // cursor.
        for (int i = 0; i < 400 && !service.contactsCursor.isClosed(); i++) {
            Thread.sleep(5);
        }
        assertTrue(service.contactsCursor.isClosed());
        // Each case is: raw input, expected phoneNumber, expected phoneNumberCopy. For example,
        // "0044 7700 900123" loses its spaces to "00447700900123", and its copy becomes
        // "07700900123".
        String[][] cases = {
                {"+44 7700 900123", "+447700900123", "07700900123"},
                {"0044 7700 900123", "00447700900123", "07700900123"},
                {"07700-900123", "07700900123", "07700900123"},
                {"7700900123", "7700900123", "7700900123"},
        };
        for (String[] c : cases) {
            // NumberAdjustment works on the phoneNumber field in place and writes phoneNumberCopy,
            // so the field is set before each call.
            service.phoneNumber = c[0];
            service.NumberAdjustment();
            assertEquals(c[1], service.phoneNumber);
            assertEquals(c[2], service.phoneNumberCopy);
        }
    }
}
