package com.brivanix.antivitus.antivitusapplication.call.blacker.activity;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Base of the call blocker screens. Each screen names itself through getActivityTitle(), and the
 * base logs when that page is shown and left.
 */
public abstract class CallBaseActivity extends AppCompatActivity {

    private static final String TAG = "CallBlocker";

    /**
     * page name of the screen, used in the page log
     */
    protected abstract String getActivityTitle();

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "page start: " + getActivityTitle());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "page end: " + getActivityTitle());
    }
}
