/*
 * Asks whether to lock an app whose package name arrives as the intent's data string in the form
 * "package:<name>". If the app is already locked the activity finishes at once; otherwise it shows
 * a dialog titled with the app's label. OK adds the package to AppLockerPreference's locked apps
 * and sends a local refresh broadcast for AppListActivity, and Cancel just finishes. With no
 * intent or no data string, no layout is set.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;

public class PackageAddDialogActivity extends UnLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String uriString = intent.getDataString();
            if (uriString != null) {
                // Strips the scheme prefix, so "package:com.example.app" becomes
                // "com.example.app".
                final String packagename = uriString.replace("package:", "");
                AppLockerPreference sharedPreferences =
                        AppLockerPreference.getInstance(this);
                // An already-locked package finishes without showing the dialog, so it is never
                // added twice from here.
                if (sharedPreferences.containLockedApp(packagename)) {
                    finish();
                } else {
                    PackageManager packageManager = getPackageManager();
                    String appLabel;
                    try {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packagename, 0);
                        appLabel = packageManager.getApplicationLabel(applicationInfo).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // Fallback label when the package manager cannot find the package.
                        appLabel = "New App";
                    }

                    setContentView(R.layout.activity_package_add_dialog);

                    TextView textView = (TextView) findViewById(R.id.lock_dlg_title);
                    String formatStr = getResources().getString(R.string.applock_lock_dlg_title);
                    // The title resource is a format string, filled with the app label as its one
                    // argument.
                    textView.setText(String.format(formatStr, appLabel));

                    View cancelBtn = findViewById(R.id.dlg_cancel);
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

                    View okBtn = findViewById(R.id.dlg_ok);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLockerPreference sharedPreferences =
                                    AppLockerPreference.getInstance(v.getContext());
                            sharedPreferences.addLockedApp(packagename);

                            Intent intent = new Intent(v.getContext(), AppListActivity.class);
                            // The action is the class's simple name followed by NEED_REFRESH; a
                            // receiver must register for exactly this combined action to see the
                            // broadcast.
                            intent.setAction(AppListActivity.class.getSimpleName() + AppListActivity.NEED_REFRESH);
                            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                            finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves nothing and skips the superclass call, so no view or fragment state is put into
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
