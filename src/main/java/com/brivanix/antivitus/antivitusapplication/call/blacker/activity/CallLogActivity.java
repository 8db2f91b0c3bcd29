/*
 * Reads the call log once in onCreate into the parallel lists Name, Number and Type, one index per
 * call, then createImages adds a badge drawable and a name colour for each index, and
 * Calllogadapter shows all five lists. Tapping a row passes that index's name and number to block,
 * which trims the number, derives its local copy in NumberAdjustment through the shared number and
 * numberCopy fields, and stores name, number and copy through DataBaseHelper; on success the
 * screen finishes.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.call.blacker.adapter.Calllogadapter;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.DataBaseHelper;
import com.brivanix.antivitus.antivitusapplication.call.blacker.utils.Utils;

import java.util.ArrayList;

/**
 * Lists the phone's call log, newest first. Tapping an entry adds its number to the block list
 * and goes back to the block list.
 */
public class CallLogActivity extends CallBaseActivity {

    ListView logList;
    DataBaseHelper db = new DataBaseHelper(this);
    /**
     * Name, Number, Type, ImageColor and contactNameColor must stay the same length, because the
     * adapter and the click handler read them by one position.
     */
    ArrayList<String> Name = new ArrayList<>();
    ArrayList<String> Number = new ArrayList<>();
    ArrayList<String> Type = new ArrayList<>();
    ArrayList<Integer> ImageColor = new ArrayList<>();
    ArrayList<String> contactNameColor = new ArrayList<>();
    String number, numberCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.callblacker_call_log_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getData();
        // Must follow getData, because createImages sizes its two lists by Name.size().
        createImages();
        logList = (ListView) findViewById(R.id.calllogList);
        logList.setEmptyView(findViewById(R.id.calllogEmpty));
        logList.setAdapter(new Calllogadapter(this, Name, Number, Type, ImageColor, contactNameColor));
        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the call had no cached name, the name passed here is the number itself.
                block(Name.get(position), Number.get(position));
            }
        });
    }

    /**
     * adds the number to the block list, as the other two ways of CallMainActivity do
     */
    void block(String name, String rawNumber) {
        try {
            number = Utils.trimTelNum(rawNumber);
            NumberAdjustment();
            // A false result is taken to mean the number is already stored and shows that message;
            // the screen stays open.
            if (db.insertData(name, number, numberCopy)) {
                finish();
            } else {
                Toast.makeText(this, getString(R.string.callblacker_data_already_exist), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            // A null number from the log, or any failure while trimming or storing, ends here with
            // the not-sent message.
            Toast.makeText(this, getString(R.string.callblacker_data_not_sent), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * the local copy of the number, by the rule of CallMainActivity.NumberAdjustment
     */
    void NumberAdjustment() {
        // A number with one leading zero is kept as is; "00" is the international prefix and is
        // handled below.
        if (number.startsWith("0") && !number.startsWith("00")) {
            numberCopy = number;
        } else if (number.startsWith("+") || number.startsWith("00")) {
            // Cuts "+" and two digits, or "00" and two digits, and puts "0" in front:
            // "+442079460018" and "00442079460018" both become "02079460018".
            numberCopy = "0" + number.substring(number.startsWith("+") ? 3 : 4);
        } else {
            numberCopy = number;
        }
    }

    /**
     * reads name, number and type of each call; a call without a cached name shows its number
     */
    public void getData() {
        Cursor c = null;
        try {
            // Sorted by date descending, so position 0 is the latest call.
            c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE},
                    null, null, CallLog.Calls.DATE + " DESC");
            while (c != null && c.moveToNext()) {
                String logNumber = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                String logName = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
                Name.add(TextUtils.isEmpty(logName) ? logNumber : logName);
                Number.add(logNumber);
                Type.add(typeName(c.getInt(c.getColumnIndex(CallLog.Calls.TYPE))));
            }
        } catch (Exception e) {
            // no call log provider or no permission: the list stays empty
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private String typeName(int type) {
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                return getString(R.string.callblacker_type_incoming);
            case CallLog.Calls.OUTGOING_TYPE:
                return getString(R.string.callblacker_type_outgoing);
            case CallLog.Calls.MISSED_TYPE:
                return getString(R.string.callblacker_type_missed);
            default:
                // Any other call type code gets the generic label.
                return getString(R.string.callblacker_type_other);
        }
    }

    /**
     * the badge colours, by the same rule as the block list
     */
    public void createImages() {
        // Indexes 0 and 1 get the first two colours, even indexes from 2 the third, odd multiples
        // of 3 the fourth (3, 9, 15), remaining odd multiples of 5 the fifth (5, 25, 35), and the
        // rest the sixth (7, 11, 13).
        for (int i = 0; i < Name.size(); i++) {
            if (i == 0) {
                ImageColor.add(R.drawable.firstcolor);
                contactNameColor.add("#673AB7");
            } else if (i == 1) {
                ImageColor.add(R.drawable.secondcolor);
                contactNameColor.add("#E91E63");
            } else if (i % 2 == 0) {
                ImageColor.add(R.drawable.thirdcolor);
                contactNameColor.add("#009688");
            } else if (i % 3 == 0) {
                ImageColor.add(R.drawable.fourthcolor);
                contactNameColor.add("#FF5722");
            } else if (i % 5 == 0) {
                ImageColor.add(R.drawable.fifthcolor);
                contactNameColor.add("#4285F4");
            } else {
                ImageColor.add(R.drawable.sixcolor);
                contactNameColor.add("#757575");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getActivityTitle() {
        // Name shown in the page log of CallBaseActivity.
        return "Call log";
    }
}
