/*
 * Robolectric tests of the call blocker's activities, list adapters and number handling. Results
 * are checked through the block database, the call-history database and what the lists draw. Most
 * tests call open() first, which builds CallMainActivity and drains the main looper so its lists
 * are loaded. Helpers then act as a user would (floating buttons, dialog buttons, list item
 * clicks) and idle again before checking. Block rows come back as name|number|copy strings and
 * list contents as each adapter's rendered txtName, so a test sees both what is stored and what is
 * shown. Photo loading is checked by taking over the AsyncTask executor to control completion
 * order.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.call.blacker.PhoneProviders;
import com.brivanix.antivitus.antivitusapplication.call.blacker.adapter.BlockcalllogAdapter;
import com.brivanix.antivitus.antivitusapplication.call.blacker.adapter.Calllogadapter;
import com.brivanix.antivitus.antivitusapplication.call.blacker.adapter.ContactAdapter;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.DataBaseCallLog;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.DataBaseHelper;
import com.brivanix.antivitus.antivitusapplication.call.blacker.service.CallDetectService;
import com.brivanix.antivitus.antivitusapplication.call.blacker.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call blocker's screens: reaching it, the two lists, the three ways of adding a number,
 * the settings, and the number rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CallBlockerScreensTest {

    /**
     * Kept so a test can pause and resume the same activity later.
     */
    private ActivityController<CallMainActivity> controller;
    private CallMainActivity activity;

    private CallMainActivity open() {
        controller = Robolectric.buildActivity(CallMainActivity.class).setup();
        activity = controller.get();
        // Lets loads posted during setup finish before the lists are inspected.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> blockRows() {
        List<String> rows = new ArrayList<>();
        // Reads the block table through the app's own helper, joining columns 0 to 2 with '|'; the
        // cursor is closed here so repeated calls leave none open.
        Cursor c = new DataBaseHelper(RuntimeEnvironment.getApplication()).getAllData();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        c.close();
        return rows;
    }

    /** The names the user sees in a list, as its adapter draws the rows. */
    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView forces a fresh row for every position, so no row is reused.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    private ListView blockedList() {
        return (ListView) activity.findViewById(R.id.contactListView);
    }

    private void addByHand(String name, String number) {
        // Opens the custom-number dialog, fills both fields and presses its positive button. It
        // relies on that dialog being the latest shown, so no other dialog may open in between.
        activity.findViewById(R.id.fab_custom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextNumber)).setText(number);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void launcherOpensCallBlockerWhichStartsTheBlockingService() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = null;
        // Only this package's launcher entries are listed. If the call blocker is not among them,
        // entry stays null and the label check fails with a NullPointerException.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            if (CallMainActivity.class.getName().equals(info.activityInfo.name)) entry = info;
        }
        assertEquals("Call blocker", entry.loadLabel(RuntimeEnvironment.getApplication().getPackageManager()).toString());

        open();
        // Opening the screen is expected to start CallDetectService as its next started service.
        assertEquals(new ComponentName(activity, CallDetectService.class), shadowOf(activity).getNextStartedService().getComponent());
        assertEquals("Call blocker", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(blockedList().getAdapter().isEmpty());
        assertTrue(((ListView) activity.findViewById(R.id.callloglistView)).getAdapter().isEmpty());
    }

    @Test
    public void addByHandRefusesEmptyAndDuplicateNumbers() {
        open();

        // An empty number is refused with a toast and stores no row.
        addByHand("Nobody", "");
        assertEquals(activity.getString(R.string.callblacker_enter_proper_number), ShadowToast.getTextOfLatestToast());
        assertTrue(blockRows().isEmpty());

        addByHand("Alice", "+44 7700 900123");
        // The number is stored with spaces removed, and the copy has +44 replaced by 0: "+44 7700
        // 900123" gives "+447700900123" and "07700900123".
        assertEquals(Arrays.asList("Alice|+447700900123|07700900123"), blockRows());
        assertEquals(Arrays.asList("Alice"), shownNames(blockedList()));

        // Cleared so the next check sees only the toast from the duplicate attempt.
        ShadowToast.reset();
        // The same digits without spaces normalise to the stored number, so they count as a
        // duplicate and no second row appears.
        addByHand("Alice again", "+447700900123");
        assertEquals(activity.getString(R.string.callblacker_data_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, blockRows().size());
    }

    @Test
    public void addFromPickedContact() {
        // Id 7 is the row the pick result below points at; brackets, dash and spaces are stripped
        // on the way in.
        PhoneProviders.contacts().add(7, "Carol", "(0044) 20-7946 0018");
        open();

        activity.findViewById(R.id.fab_contacts).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());

        // Delivers the pick as if the picker returned data/phones/7, which the fake contacts
        // provider answers by _id.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 7)));
        idle();

        // "(0044) 20-7946 0018" is stored as 00442079460018, and 0044 becomes 0 in the copy.
        assertEquals(Arrays.asList("Carol|00442079460018|02079460018"), blockRows());
        assertEquals(Arrays.asList("Carol"), shownNames(blockedList()));
    }

    @Test
    public void addFromCallLog() {
        PhoneProviders.CallLogs log = PhoneProviders.callLog();
        // The unnamed missed call has date 100 and Dave's call 200; Dave is expected first, so the
        // list shows newer calls first.
        log.add(null, "+44 20 7946 0999", CallLog.Calls.MISSED_TYPE, 100);
        log.add("Dave", "0161 496 0000", CallLog.Calls.INCOMING_TYPE, 200);
        open();

        activity.findViewById(R.id.fab_calllog).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallLogActivity.class.getName(), started.getComponent().getClassName());

        CallLogActivity callLog = Robolectric.buildActivity(CallLogActivity.class, started).setup().get();
        ListView list = (ListView) callLog.findViewById(R.id.calllogList);
        // With no name, the missed call shows its number in the name field.
        assertEquals(Arrays.asList("Dave", "+44 20 7946 0999"), shownNames(list));
        View missed = list.getAdapter().getView(1, null, list);
        assertEquals("Missed", ((TextView) missed.findViewById(R.id.txtType)).getText().toString());

        // Clicking the missed call blocks it, using its number as the name, and closes the
        // call-log screen.
        list.performItemClick(missed, 1, 1);
        assertEquals(Arrays.asList("+44 20 7946 0999|+442079460999|02079460999"), blockRows());
        assertTrue(callLog.isFinishing());

        // back on the block list, the new number shows
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("+44 20 7946 0999"), shownNames(blockedList()));

        // A second call-log screen from the same intent: picking the same entry hits the duplicate
        // check, so the toast shows and the screen stays open.
        CallLogActivity again = Robolectric.buildActivity(CallLogActivity.class, started).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.calllogList);
        list2.performItemClick(list2.getAdapter().getView(1, null, list2), 1, 1);
        assertEquals(activity.getString(R.string.callblacker_data_already_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void settingsSwitchesStoreWhatCallHelperReads() {
        open();
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallSettingActivity.class.getName(), started.getComponent().getClassName());

        CallSettingActivity settings = Robolectric.buildActivity(CallSettingActivity.class, started).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switch_unknown_block)).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("unknownblock", false));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("allBlock", false));

        ((SwitchCompat) settings.findViewById(R.id.switch_all_block)).performClick();
        ((SwitchCompat) settings.findViewById(R.id.switch_unknown_block)).performClick();
        // A fresh settings screen must restore each switch from the stored preferences, so unknown
        // is off again and all-block is on.
        CallSettingActivity reopened = Robolectric.buildActivity(CallSettingActivity.class, started).setup().get();
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.switch_unknown_block)).isChecked());
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.switch_all_block)).isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("allBlock", false));
    }

    @Test
    public void tapDeletesBlockedNumberAndHistoryRecordAfterConfirming() {
        // One blocked number and two history entries, Eve's inserted after Bob's.
        new DataBaseHelper(RuntimeEnvironment.getApplication()).insertData("Bob", "0123456789", "0123456789");
        DataBaseCallLog calls = new DataBaseCallLog(RuntimeEnvironment.getApplication());
        calls.insertData("Bob", "0123456789", "2024-01-01, 10:00 AM", 1);
        calls.insertData("Eve", "0987654321", "2024-01-02, 11:00 AM", 1);
        open();

        ListView blocked = blockedList();
        // No view is passed; only the position and id reach the click listener, which is expected
        // to ask for confirmation.
        blocked.performItemClick(null, 0, 0);
        confirm();
        assertTrue(blockRows().isEmpty());
        assertTrue(blocked.getAdapter().isEmpty());

        ListView history = (ListView) activity.findViewById(R.id.callloglistView);
        // Eve, inserted last, is drawn first, so deleting position 0 removes Eve and leaves Bob.
        assertEquals(Arrays.asList("Eve", "Bob"), shownNames(history));
        history.performItemClick(null, 0, 0);
        confirm();
        assertEquals(Arrays.asList("Bob"), shownNames(history));
        // The history database itself keeps exactly one record after the delete.
        Cursor c = calls.getAllData();
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void recycledRowsKeepTheirOwnPhoto() {
        open();
        ArrayList<String> names = new ArrayList<>(Arrays.asList("Ann", "Ben"));
        ArrayList<String> numbers = new ArrayList<>(Arrays.asList("0111", "0222"));
        // Empty strings fill the remaining columns the adapters take; only names, numbers and
        // colours matter to this check.
        ArrayList<String> texts = new ArrayList<>(Arrays.asList("", ""));
        ArrayList<Integer> colours = new ArrayList<>(Arrays.asList(R.drawable.firstcolor, R.drawable.secondcolor));
        assertRecycledRowKeepsItsPhoto(new ContactAdapter(activity, names, numbers, colours, texts));
        assertRecycledRowKeepsItsPhoto(new BlockcalllogAdapter(activity, names, numbers, texts, texts, colours, texts));
        assertRecycledRowKeepsItsPhoto(new Calllogadapter(activity, names, numbers, texts, colours, texts));
    }

    /** Row 0 is rebound to row 1 before its photo lookup ends, and that lookup ends last. */
    private void assertRecycledRowKeepsItsPhoto(BaseAdapter adapter) {
        List<Runnable> lookups = new ArrayList<>();
        // Photo lookups are queued into the list instead of run, so the test decides when each
        // AsyncTask body executes.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        ListView list = new ListView(activity);
        View row = adapter.getView(0, null, list);
        // Rebinding the same view to position 1 mimics ListView recycling while position 0's
        // lookup is still pending.
        adapter.getView(1, row, list);
        // Reversed so position 1's lookup runs first and position 0's lookup finishes last, for a
        // position the row no longer shows.
        Collections.reverse(lookups);
        for (Runnable lookup : lookups) {
            lookup.run();
            // Idling after each run delivers that task's result to the UI before the next lookup
            // starts.
            idle();
        }
        // A fresh row for position 1 gives the reference photo, and the recycled row must hold
        // that same Bitmap instance.
        assertSame(photo(adapter.getView(1, null, list)), photo(row));
    }

    private static Bitmap photo(View row) {
        // Assumes the row's image is a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.head_img)).getDrawable()).getBitmap();
    }

    @Test
    public void numberRules() {
        open();
        // Each case is input, stored number and copy. Spaces and dashes go, a +44 or 0044 prefix
        // becomes 0 in the copy, and numbers already local or without a prefix are copied
        // unchanged.
        String[][] cases = {
                {"+44 7700 900123", "+447700900123", "07700900123"},
                {"0044 7700-900123", "00447700900123", "07700900123"},
                {"07700 900123", "07700900123", "07700900123"},
                {"7700900123", "7700900123", "7700900123"},
        };
        for (String[] c : cases) {
            // NumberAdjustment rewrites the activity's number field in place and fills numberCopy
            // from it.
            activity.number = c[0];
            activity.NumberAdjustment();
            assertEquals(c[1], activity.number);
            assertEquals(c[2], activity.numberCopy);
        }
        // trimTelNum also drops brackets and surrounding spaces, but keeps a leading + or 00.
        assertEquals("+442079460018", Utils.trimTelNum("+44 (20) 7946-0018"));
        assertEquals("00442079460018", Utils.trimTelNum(" (0044) 20 7946 0018 "));
    }
}
