/*
 * Shows stored contacts in a ListView and deletes one after the user confirms. onCreateView opens
 * DataBaseHelper, fills the Name and Number lists with getData, then createImages adds one
 * drawable and one hex color per name before all four lists go to ContactAdapter. The lists share
 * indices, so row i uses element i of each.
 */
package com.brivanix.antivitus.antivitusapplication.call.blacker.fragment;

import android.content.DialogInterface;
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
import com.brivanix.antivitus.antivitusapplication.call.blacker.adapter.ContactAdapter;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.DataBaseHelper;

import java.util.ArrayList;

public class PrimaryFragment extends Fragment  {
    ListView contactList;
    DataBaseHelper db;
    ArrayList<Integer> ImageColor=new ArrayList<>();
    ArrayList<String> Name=new ArrayList<>();
    ArrayList<String> Number=new ArrayList<>();
    ArrayList<String> contactNameColor=new ArrayList<>();
    /**
     * Row tapped last; the Ok handler reads it when the dialog is confirmed instead of capturing
     * position.
     */
    int Dataposition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must exist before getData, which queries it.
        db = new DataBaseHelper(getActivity());
        getData();
        // Runs after getData because it makes one entry per loaded name; no contacts means no
        // entries.
        createImages();
        View rootview = inflater.inflate(R.layout.primary_layout_call, container, false);
        contactList = (ListView) rootview.findViewById(R.id.contactListView);
        final ContactAdapter contactAdapter=new ContactAdapter(getActivity(), Name, Number, ImageColor, contactNameColor);
        contactList.setAdapter(contactAdapter);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Dataposition=position;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CallBlackerAppCompatAlertDialogStyle);
                builder.setMessage("Are you sure?")
                        .setTitle("Delete Contact");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Deletes by the row's name and number, then getData refills the same Name
                        // and Number objects before the adapter redraws.
                        db.Delete(Name.get(Dataposition),Number.get(Dataposition));
                        getData();
                        contactAdapter.notifyDataSetChanged();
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
     * Takes the first rule that fits: index 0 and 1 get their own color, other even indices the
     * third, odd multiples of 3 the fourth, remaining multiples of 5 the fifth, all others the
     * sixth. So i=4 gives third, i=15 gives fourth because the 3 test runs first, i=25 gives fifth
     * and i=7 gives sixth. Entries are appended and never cleared here.
     */
    public void createImages(){
        for (int i=0;i<Name.size();i++){
            if (i==0){
                ImageColor.add(   R.drawable.firstcolor );
                contactNameColor.add("#673AB7");
            }else if (i==1){
                ImageColor.add(   R.drawable.secondcolor );
                contactNameColor.add("#E91E63");
            }else if (i%2==0){
                ImageColor.add(   R.drawable.thirdcolor );
                contactNameColor.add("#009688");
            }
            else if (i%3==0){
                ImageColor.add(   R.drawable.fourthcolor );
                contactNameColor.add("#FF5722");
            }
            else if (i%5==0){
                ImageColor.add(   R.drawable.fifthcolor );
                contactNameColor.add("#4285F4");
            }else {
                ImageColor.add(   R.drawable.sixcolor );
                contactNameColor.add("#757575");
            }
        }
    }
    /**
     * Clears both lists and refills them, reading column 0 as the name and column 1 as the number;
     * an empty cursor leaves them empty, and the cursor is closed either way.
     */
    public void getData(){
        Name.clear();
        Number.clear();
        Cursor data = db.getAllData();
        if (data.getCount() != 0) {
            while (data.moveToNext()) {
                Name.add(data.getString(0));
                Number.add(data.getString(1));
            }
        }
        data.close();
    }
}
