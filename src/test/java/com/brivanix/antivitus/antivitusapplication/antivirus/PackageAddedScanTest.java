/*
 * Robolectric tests for the install path: PackageAddedReceiver reacts to a package-added
 * broadcast, and InstallAppScanActivity shows that app's verdict. packageAdded() checks that the
 * manifest routes the broadcast to exactly one receiver, calls that receiver directly and returns
 * whatever activity it started, or null. scanScreen() builds the started screen and waits until
 * its progress view is gone. Setup installs a listed dropper and a plain notes app against the
 * shared ScanServer.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.activity.InstallAppScanActivity;
import com.brivanix.antivitus.antivitusapplication.activity.MainActivity;
import com.brivanix.antivitus.antivitusapplication.antivirus.activity.MD5ResultActivity;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.MD5Entity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import scanserver.ScanServer;

import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.LISTED_APK;
import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.installApp;
import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.waitUntil;
import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: a newly installed app is scanned by InstallAppScanActivity. */
@RunWith(RobolectricTestRunner.class)
public class PackageAddedScanTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScanServer server;
    /**
     * The same Application is the context handed to the receiver and the one whose started
     * activities are read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = ScanTestSupport.startServer();
        installApp("com.example.dropper", "Sample Dropper", write(tmp.getRoot(), "dropper.apk", LISTED_APK));
        installApp("com.example.notes", "Notes", write(tmp.getRoot(), "notes.apk", "notes app build 7\n"));
    }

    @After
    public void tearDown() {
        ScanTestSupport.stopServer(server);
    }

    /** Delivers the system's broadcast to the receivers the manifest registers for it. */
    private Intent packageAdded(String packageName, boolean replacing) {
        // The broadcast carries the package as a package: URI and sets EXTRA_REPLACING to
        // distinguish a new install from an update.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        // queryBroadcastReceivers only resolves the manifest entry and delivers nothing, so the
        // check guards the registration and onReceive is called by hand.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        assertEquals(PackageAddedReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new PackageAddedReceiver().onReceive(app, added);
        // This is null when the receiver started nothing, as it does for a replaced app.
        return shadowOf(app).getNextStartedActivity();
    }

    private InstallAppScanActivity scanScreen(Intent started) throws InterruptedException {
        final InstallAppScanActivity screen = Robolectric.buildActivity(InstallAppScanActivity.class, started).setup().get();
        // The progress view going GONE marks the end of the lookup.
        waitUntil("the verdict", () -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void newApp_opensTheScanScreenWithItsVerdict() throws Exception {
        Intent started = packageAdded("com.example.dropper", false);
        assertNotNull(started);
        assertEquals(InstallAppScanActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("package:com.example.dropper", started.getDataString());
        // NEW_TASK is needed because the screen is started from the application context and not
        // from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        InstallAppScanActivity screen = scanScreen(started);
        assertEquals("Sample Dropper", ((TextView) screen.findViewById(R.id.app_name)).getText().toString());
        // A listed app shows app_scan_safe_security with the button row, and the single ok button
        // is hidden.
        assertEquals(screen.getString(R.string.app_scan_safe_security),
                ((TextView) screen.findViewById(R.id.result_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ok_btn).getVisibility());

        // Uninstall starts ACTION_DELETE for the app without waiting for a result, and the scan
        // screen closes.
        screen.findViewById(R.id.uninstall_btn).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.dropper", uninstall.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void replacedApp_isNotScanned_andASafeAppOffersItsResult() throws Exception {
        // With EXTRA_REPLACING true, the receiver starts no activity at all.
        assertNull(packageAdded("com.example.notes", true));

        // An unlisted app shows app_scan_safe_message and only the ok button.
        InstallAppScanActivity screen = scanScreen(packageAdded("com.example.notes", false));
        assertEquals(screen.getString(R.string.app_scan_safe_message),
                ((TextView) screen.findViewById(R.id.result_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ok_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_layout).getVisibility());

        screen.findViewById(R.id.ok_btn).performClick();
        // The result screen opens above the main screen.
        Intent result = shadowOf(screen).getNextStartedActivity();
        // The two activities are checked in the order they were started: the result screen first,
        // then MainActivity.
        assertEquals(MD5ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The entity passed to the result screen carries the server's response: zero positives and
        // an empty scans map.
        MD5Entity entity = result.getParcelableExtra("entity");
        assertEquals(0, entity.getResponse().getPositives());
        assertTrue(entity.getResponse().getScans().isEmpty());
    }
}
