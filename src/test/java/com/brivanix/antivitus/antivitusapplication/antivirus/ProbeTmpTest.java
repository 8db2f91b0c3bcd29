package com.brivanix.antivitus.antivitusapplication.antivirus;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeTmpTest {
    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ApplicationInfo ai : app.getPackageManager().getInstalledApplications(0)) {
            System.out.println("PROBE app " + ai.packageName + " src=" + ai.sourceDir + " flags=" + ai.flags);
        }
        Intent i = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x"));
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) System.out.println("PROBE recv " + w.broadcastReceiver + " " + w.intentFilter.countActions()+" schemes="+w.intentFilter.countDataSchemes());
        System.out.println("PROBE has=" + shadowOf(app).hasReceiverForIntent(i) + " noData=" + shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED)));
        for (android.content.pm.ResolveInfo ri : app.getPackageManager().queryBroadcastReceivers(i, 0)) System.out.println("PROBE q " + ri.activityInfo.name);
        Intent i2 = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("http:com.x"));
        System.out.println("PROBE q2 " + app.getPackageManager().queryBroadcastReceivers(i2, 0).size());
        app.sendBroadcast(i);
        shadowOf(app.getMainLooper()).idle();
        System.out.println("PROBE next=" + shadowOf(app).getNextStartedActivity());
        long t0 = SystemClock.uptimeMillis(); long w0 = System.currentTimeMillis();
        Thread th = new Thread(() -> SystemClock.sleep(2000)); th.start(); th.join();
        System.out.println("PROBE sleep clock=" + (SystemClock.uptimeMillis() - t0) + " wall=" + (System.currentTimeMillis() - w0));
    }
}
