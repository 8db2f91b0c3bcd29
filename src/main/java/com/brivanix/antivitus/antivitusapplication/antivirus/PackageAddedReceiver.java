package com.brivanix.antivitus.antivitusapplication.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.antivitus.antivitusapplication.activity.InstallAppScanActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.PackageAddDialogActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;

/**
 * Scans each newly installed app: a package added for the first time (not an update replacing it)
 * opens InstallAppScanActivity with the added package's "package:<name>" data.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) || intent.getData() == null) {
            return;
        }
        Intent scan = new Intent(context, InstallAppScanActivity.class);
        scan.setData(intent.getData());
        scan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(scan);
        // Once app lock is set up, also offer to lock the new app.
        if (AppLockerPreference.getInstance(context).isFinishStartUp()) {
            Intent lock = new Intent(context, PackageAddDialogActivity.class);
            lock.setData(intent.getData());
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lock);
        }
    }
}
