/*
 * Builds two alert dialogs over a given activity. One asks to confirm leaving and finishes the
 * activity on confirm. The other reports that a scan has ended and has one button, which only
 * closes it.
 */
package com.brivanix.antivitus.antivitusapplication.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.brivanix.antivitus.antivitusapplication.R;

/**
 * The app's simple confirm dialogs.
 */
public class OkDialogUtil {

    /** Asks whether to leave the app; confirming finishes the screen, cancelling stays. */
    public static void showExitDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing before finishing keeps the dialog from leaking its window
                        // when the activity goes away.
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.exit_cancel, null)
                .show();
    }

    /** Tells that the scan has finished. */
    public static void showOkDialog(Activity activity) {
        // Showing a dialog over a finishing activity can fail with a bad window token, so the
        // notice is dropped then, for example when the scan ends after the user has left.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.scan_finish_title)
                .setMessage(R.string.scan_finish_message)
                .setPositiveButton(R.string.ok_button, null)
                .show();
    }
}
