/*
 * Lists records from DataBaseCallLog, last row first, and keeps them current while the fragment
 * lives. onCreate registers a receiver on the activity for CallHelper.UPDATE_RECORD_ACTION, and
 * onDestroy unregisters it. Each such broadcast reloads the records, rebuilds the row colors and
 * redraws the adapter. Seven lists share row indices: name, number, date, attempt, record id,
 * drawable and text color. Tapping a row asks for confirmation, then deletes that record by its id
 * and reloads.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.call.blacker.adapter.BlockcalllogAdapter;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.CallHelper;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.DataBaseCallLog;

import java.util.ArrayList;

public class SocialFragment extends Fragment {
   ListView callloglist;
   DataBaseCallLog db;
   ArrayList<String> Attempt=new ArrayList<>();
   ArrayList<Integer> ImageColor=new ArrayList<>();
   ArrayList<String> Name=new ArrayList<>();
   ArrayList<String> Number=new ArrayList<>();
   ArrayList<String> contactNameColor=new ArrayList<>();
   ArrayList<String> date=new ArrayList<>();
   /**
    * Record id for each row, kept aligned with Name so the delete handler can pass the id instead
    * of the text fields.
    */
   ArrayList<Integer> _id=new ArrayList<>();
    int Dataposition;
    BlockcalllogAdapter blockcalllogadapter;
    IntentFilter intentFilter = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView means broadcasts can arrive before the view
        // exists; the receiver skips them until db is set.
        initBroadcastListener();
    }

    private void initBroadcastListener() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(CallHelper.UPDATE_RECORD_ACTION);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }
    /**
     * Assigned when the fragment is constructed, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Before onCreateView has opened the database there is nothing to reload yet; it loads
            // the records itself.
            if (intent.getAction().equals(CallHelper.UPDATE_RECORD_ACTION) && db != null) {
                getData();
                // createImages only appends, so both color lists are emptied first; otherwise each
                // broadcast would add another full set after the old entries.
                ImageColor.clear();
                contactNameColor.clear();
                createImages();
                // The lists are refreshed even when the adapter has not been built yet; only the
                // redraw is skipped.
                if (blockcalllogadapter != null) {
                    blockcalllogadapter.notifyDataSetChanged();
                }
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getData reads from this, and setting it also lets the receiver begin reloading.
        db = new DataBaseCallLog(getActivity());
        View rootview = inflater.inflate(R.layout.social_layout_call, container, false);
        callloglist = (ListView) rootview.findViewById(R.id.callloglistView);
        getData();
        createImages();
        blockcalllogadapter = new BlockcalllogAdapter(getActivity(), Name, Number, date, Attempt, ImageColor, contactNameColor);
        callloglist.setAdapter(blockcalllogadapter);
        callloglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Dataposition = position;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CallBlackerAppCompatAlertDialogStyle);
                builder.setMessage("Are you sure?")
                        .setTitle("Delete Record");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes by the tapped row's stored id, then refills the text and id
                        // lists in place before the adapter redraws.
                        db.DeleteRecord(_id.get(Dataposition));
                        getData();
                        blockcalllogadapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        return rootview;
    }

    /**
     * The first rule that fits wins: indices 0 and 1 have fixed colors, other even indices get the
     * third, odd multiples of 3 the fourth, remaining multiples of 5 the fifth, the rest the
     * sixth. For example, i=15 gets the fourth because the 3 test comes first. Entries are
     * appended, so the receiver clears both color lists before calling this.
     */
    public void createImages() {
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

    /**
     * Empties the five record lists and walks the cursor from its last position down to its first,
     * reading each column by name. With 3 rows it visits positions 2, 1, 0, so the cursor's last
     * row becomes index 0. With 0 rows the loop never runs.
     */
    public void getData() {
        Name.clear();
        Number.clear();
        date.clear();
        Attempt.clear();
        _id.clear();
        Cursor data = db.getAllData();
        // newest records first
        for (int i=data.getCount()-1;i>=0;i--){
            data.moveToPosition(i);
            Name.add(data.getString(data.getColumnIndex("name")));
            Number.add(data.getString(data.getColumnIndex("number")));
            date.add(data.getString(data.getColumnIndex("date")));
            Attempt.add(data.getString(data.getColumnIndex("attempt")));
            _id.add(data.getInt(data.getColumnIndex("_id")));
        }
        data.close();
    }
}
