package com.brivanix.antivitus.antivitusapplication.call.blacker.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.call.blacker.db.DataBaseHelper;
import com.brivanix.antivitus.antivitusapplication.call.blacker.fragment.TabFragment;
import com.brivanix.antivitus.antivitusapplication.call.blacker.service.CallDetectService;
import com.brivanix.antivitus.antivitusapplication.call.blacker.utils.Utils;
import com.github.clans.fab.FloatingActionMenu;

/**
 * activity for from where we can redirect to various different activity for implementing application feature
 */

public class CallMainActivity extends CallBaseActivity {

    FloatingActionMenu mMenu;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    String name, number, numberCopy;
    DataBaseHelper db = new DataBaseHelper(this);
    /**
     * Null until an insert from the dialog returns, so one that throws leaves it null. That is
     * why the checks below use Boolean.TRUE.equals and Boolean.FALSE.equals rather than unboxing.
     */
    Boolean result;
    DrawerLayout mDrawerLayout;
    Toolbar mToolbar;

    /**
     * on creation of view
     *
     * @param savedInstanceState state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_call);

        mMenu = (FloatingActionMenu) findViewById(R.id.menu_red);

        mMenu.setClosedOnTouchOutside(true);

        // startService on a service that is already running does not start a second instance; it
        // only delivers this intent to it again, so every activity creation can call it.
        Intent intent = new Intent(this, CallDetectService.class);
        startService(intent);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setTitle(R.string.call_blacker);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // replace() drops whatever fragment is in containerView, so the tabs are always a fresh
        // TabFragment that reads the list anew.
        mFragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
    }

    /**
     * creating option menu
     *
     * @param menu menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_call_activity, menu);

        return true;
    }

    /**
     * on selecting different item of option menu
     *
     * @param item item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_setting) {
            Intent intent = new Intent(CallMainActivity.this, CallSettingActivity.class);
            startActivity(intent);
            return true;
        }

        // The home button is shown as "up" above; here it just closes this screen.
        if(id == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    /**
     * adds the contact picked from the contacts to the blacklist
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one passed by contacts() when it opens the phone picker.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                @SuppressLint("Recycle")
                Cursor c = getContentResolver().query(data.getData(), null, null, null, null);
                // The picked URI points at a single phone row, so NUMBER and DISPLAY_NAME are read
                // from the same first row. A missing column throws and ends in the catch below.
                c.moveToFirst();
                number = Utils.trimTelNum(c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                c.close();
                // Must run after number is set; it reads number and fills numberCopy from it.
                NumberAdjustment();
                // A false result from insertData is shown to the user as "already exists".
                if (db.insertData(name, number, numberCopy)) {
                    mFragmentManager = getSupportFragmentManager();
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
                } else {
                    Toast.makeText(CallMainActivity.this, getString(R.string.callblacker_data_already_exist), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(CallMainActivity.this, getString(R.string.callblacker_data_not_sent), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding the tab fragment on every resume makes the lists show entries added from
        // other screens. Any failure here is ignored.
        try {
            mFragmentManager = getSupportFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
        } catch (Exception e) {

        }

    }

    /**
     * shows a dialog for entering a name and number to add to the blacklist
     *
     * @param view view
     */
    public void custom(View view) {
        // Collapses the floating menu before the chosen action opens its own screen or dialog.
        mMenu.close(true);
        ClickItemShowAd();
        LayoutInflater li = LayoutInflater.from(CallMainActivity.this);
        View dialogView = li.inflate(R.layout.contactdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CallMainActivity.this, R.style.CallBlackerAppCompatAlertDialogStyle);
        alertDialogBuilder.setView(dialogView);
        final EditText editTextName = (EditText) dialogView.findViewById(R.id.editTextName);
        final EditText editTextNumber = (EditText) dialogView.findViewById(R.id.editTextNumber);
        alertDialogBuilder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                name = editTextName.getText().toString();
                number = editTextNumber.getText().toString().trim();
                // This reduces to "number is empty"; matches("") is true only for the empty
                // string, which a number of spaces also becomes once trimmed.
                result = null;
                if (number.matches("") && name.matches("") || number.matches("")) {
                    Toast.makeText(CallMainActivity.this, getString(R.string.callblacker_enter_proper_number), Toast.LENGTH_SHORT).show();
                } else if (name.matches("") && !number.matches("")) {
                    // With no name given, the number is stored as the name too.
                    name = number;
                    try {
                        NumberAdjustment();
                        result = db.insertData(name, number, numberCopy);
                    } catch (Exception ex) {
                        Toast.makeText(CallMainActivity.this, getString(R.string.callblacker_data_not_sent), Toast.LENGTH_SHORT).show();
                    }
                    if (Boolean.TRUE.equals(result)) {
                        mFragmentManager = getSupportFragmentManager();
                        mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
                    }
                } else {
                    try {
                        NumberAdjustment();
                        result = db.insertData(name, number, numberCopy);
                    } catch (Exception ex) {
                        Toast.makeText(CallMainActivity.this, getString(R.string.callblacker_data_not_sent), Toast.LENGTH_SHORT).show();
                    }
                    if (Boolean.TRUE.equals(result)) {
                        mFragmentManager = getSupportFragmentManager();
                        mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
                    } else if (Boolean.FALSE.equals(result)) {
                        Toast.makeText(CallMainActivity.this, getString(R.string.callblacker_data_already_exist), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * opens the call log
     *
     * @param view view
     */
    public void calllog(View view) {
        mMenu.close(true);
        ClickItemShowAd();
        Intent intent = new Intent(CallMainActivity.this, CallLogActivity.class);
        startActivity(intent);
    }

    /**
     * The process to add a contact you want to add in the blacklist.
     *
     * @param view view
     */

    public void contacts(View view) {
        mMenu.close(true);
        ClickItemShowAd();
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * adjusting numbers selected from contact and putting them in two different version internationalised version
     * and local version
     */
    public void NumberAdjustment() {
        // Prefix rules, checked on the raw text before spaces and dashes are stripped. A leading
        // "0" not followed by another "0" is kept as is. A leading "+" and two more characters,
        // or "00" and two more, are dropped and "0" put in front. Example: "+91 98765" becomes
        // "0" + " 98765", which is "098765" after stripping; "0091 98765" gives the same. An empty
        // number throws here, as does a one-character number that isn't "0". Both callers catch it.
        if (number.substring(0, 1).matches("0") && !number.substring(0, 2).matches("00")) {
            numberCopy = number;
        } else if (number.substring(0, 1).matches("\\+") || number.substring(0, 2).matches("00")) {
            numberCopy = "0" + number.substring(number.startsWith("+") ? 3 : 4);
        } else {
            numberCopy = number;
        }

        // number cannot be empty here, since the prefix checks above throw on empty input, so this
        // block always runs.
        if (!number.matches("") || numberCopy.matches("")) {
            number = number.replaceAll("\\s+", "");
            numberCopy = numberCopy.replaceAll("\\s+", "");

            number = number.replaceAll("-", "");
            numberCopy = numberCopy.replaceAll("-", "");

        }

    }

    private void ClickItemShowAd() {

    }


    @Override
    protected String getActivityTitle() {
        return "主页面";
    }
}
