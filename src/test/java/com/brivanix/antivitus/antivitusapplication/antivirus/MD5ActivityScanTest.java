/*
 * Robolectric tests for the installed-app scan on MD5Activity and the per-app result screen
 * MD5ResultActivity, run against a ScanServer started before each test and stopped after it. Setup
 * installs three apps whose APK files sit in a temporary folder: two hold the listed sample
 * contents and one holds plain text. Each test builds the scan screen, waits until the result
 * layout becomes visible, and then reads the list through its adapter with the rows, positionOf
 * and engineRows helpers. One test swaps the server for a socket that never answers, to check that
 * cancelling stops the scan.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.activity.MainActivity;
import com.brivanix.antivitus.antivitusapplication.antivirus.activity.MD5Activity;
import com.brivanix.antivitus.antivitusapplication.antivirus.activity.MD5ResultActivity;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.MD5Entity;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.ScanState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import scanserver.ScanServer;

import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.LISTED_APK;
import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.LISTED_BIN;
import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.installApp;
import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.waitUntil;
import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: scan the installed apps, then one app's result screen. */
@RunWith(RobolectricTestRunner.class)
public class MD5ActivityScanTest {
    /**
     * The APK files that installApp points the apps at live here; JUnit removes the folder after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScanServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before any activity is built, because the scan starts during
        // setup() with no click, as the cancel test's wait for the first lookup shows.
        server = ScanTestSupport.startServer();
        // Dropper and adware get contents the tests expect the server to list, so their rows end
        // with ic_antivirus; notes gets text no engine lists and ends with cb_process_select.
        installApp("com.example.dropper", "Sample Dropper", write(tmp.getRoot(), "dropper.apk", LISTED_APK));
        installApp("com.example.adware", "Ad Sample", write(tmp.getRoot(), "adware.apk", LISTED_BIN));
        installApp("com.example.notes", "Notes", write(tmp.getRoot(), "notes.apk", "notes app build 7\n"));
    }

    @After
    public void tearDown() {
        ScanTestSupport.stopServer(server);
    }

    private MD5Activity scanToTheEnd() throws InterruptedException {
        return scanToTheEnd(new Intent(RuntimeEnvironment.getApplication(), MD5Activity.class));
    }

    private MD5Activity scanToTheEnd(Intent intent) throws InterruptedException {
        // setup() takes the activity through its lifecycle until it is visible and returns while
        // the scan is still running, which is why the wait below is needed.
        final MD5Activity activity = Robolectric.buildActivity(MD5Activity.class, intent).setup().get();
        // Every test in this class treats ll_scan_result turning VISIBLE as the sign that the scan
        // has finished.
        waitUntil("the end of the scan",
                () -> activity.findViewById(R.id.ll_scan_result).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** App label of each row -> the state icon the row shows. */
    private static Map<String, Integer> rows(ListView lv) {
        // LinkedHashMap keeps the adapter's order, and labels are the keys, so two apps sharing a
        // label would leave only the later row.
        Map<String, Integer> rows = new LinkedHashMap<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so state
            // from one row cannot leak into the next.
            View row = lv.getAdapter().getView(i, null, lv);
            // Robolectric's shadow records the resource id the drawable was loaded from, which
            // lets the rows be compared with R.drawable ids.
            Drawable state = ((ImageView) row.findViewById(R.id.iv_scan_state)).getDrawable();
            rows.put(((TextView) row.findViewById(R.id.tv_app_name)).getText().toString(),
                    shadowOf(state).getCreatedFromResId());
        }
        return rows;
    }

    /**
     * Linear search on the MD5Entity items by package name; -1 means the app has no row, which
     * tests assert for skipped or uninstalled apps.
     */
    private static int positionOf(ListView lv, String packageName) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (packageName.equals(((MD5Entity) lv.getAdapter().getItem(i)).getApplicationInfo().packageName)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void scanInstalledApps_marksEachAppAndShowsTheFinishDialog() throws Exception {
        // The scan is started the way a user starts it, from the main screen's big round button,
        // and the launched intent is reused to build the scan screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_stay_big_round).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(MD5Activity.class.getName(), scan.getComponent().getClassName());
        MD5Activity activity = scanToTheEnd(scan);

        ListView lv = activity.findViewById(R.id.lv);
        Map<String, Integer> rows = rows(lv);
        // Both listed apps show the detection icon and the unlisted app shows the other one.
        assertEquals(Integer.valueOf(R.drawable.ic_antivirus), rows.get("Sample Dropper"));
        assertEquals(Integer.valueOf(R.drawable.ic_antivirus), rows.get("Ad Sample"));
        assertEquals(Integer.valueOf(R.drawable.cb_process_select), rows.get("Notes"));
        // A row being present is not enough: each remaining entity must also have reached
        // SCAN_SUCCESS.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            assertEquals(ScanState.SCAN_SUCCESS, ((MD5Entity) lv.getAdapter().getItem(i)).getScanState());
        }
        // Once the scan has finished, the list accepts input again and both the top panel and the
        // cancel button are hidden.
        assertTrue(lv.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_top).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_cancel).getVisibility());

        // The dialog checked is the most recent one shown, and its android.R.id.message view must
        // carry the finish text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.scan_finish_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Anything other than a ColorDrawable, including no drawable at all, reads as 0, which matches
     * neither expected color, so the waits keep polling.
     */
    private static int iconColor(View row) {
        Drawable icon = ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable();
        return icon instanceof ColorDrawable ? ((ColorDrawable) icon).getColor() : 0;
    }

    @Test
    public void appWithoutApkPath_isSkipped_andARecycledRowShowsItsOwnIcon() throws Exception {
        // Hashing an app without an APK path throws.
        installApp("com.example.nopath", "No Path", null);
        // Only notes gets a red icon from the shadow package manager, so red can come only from
        // notes' own icon.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon("com.example.notes", new ColorDrawable(Color.RED));
        MD5Activity activity = scanToTheEnd();
        final ListView lv = activity.findViewById(R.id.lv);
        // The app installed with a null APK path ends up without a row, while notes is still
        // scanned and marked.
        assertEquals(-1, positionOf(lv, "com.example.nopath"));
        assertEquals(Integer.valueOf(R.drawable.cb_process_select), rows(lv).get("Notes"));

        // One row bound to notes, to the adware app, then to notes again, whose icon is cached.
        final View row = lv.getAdapter().getView(positionOf(lv, "com.example.notes"), null, lv);
        // The icon is not necessarily set during getView, so the test polls until notes' red
        // appears on the new row.
        waitUntil("the notes icon", () -> iconColor(row) == Color.RED);
        // Passing row as convertView rebinds the same view to the adware position, as a scrolling
        // list would recycle it.
        lv.getAdapter().getView(positionOf(lv, "com.example.adware"), row, lv);
        waitUntil("the adware icon", () -> iconColor(row) == Color.rgb(0x43, 0xA0, 0x47));
        // Back on notes, the check is not preceded by a wait: getView itself must set red, and a
        // left-over adware color on the recycled view would fail the assertion.
        lv.getAdapter().getView(positionOf(lv, "com.example.notes"), row, lv);
        assertEquals(Color.RED, iconColor(row));
    }

    @Test
    public void resultScreen_listsTheEnginesAndUninstallDropsTheApp() throws Exception {
        MD5Activity activity = scanToTheEnd();
        ListView lv = activity.findViewById(R.id.lv);
        // The row count is taken before the uninstall so that the drop by exactly one can be
        // checked at the end.
        int count = lv.getAdapter().getCount();
        // Clicking the dropper row must start MD5ResultActivity for a result; that same intent is
        // used to build the result screen.
        shadowOf(lv).performItemClick(positionOf(lv, "com.example.dropper"));
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MD5ResultActivity.class.getName(), detail.intent.getComponent().getClassName());

        MD5ResultActivity result = Robolectric.buildActivity(MD5ResultActivity.class, detail.intent).setup().get();
        assertEquals("Sample Dropper", ((TextView) result.findViewById(R.id.tv_name)).getText().toString());
        Map<String, TextView> engines = engineRows(result);
        // Both engines list the dropper under their own names, and the HashBlock verdict is drawn
        // in R.color.red.
        assertEquals("Android.Trojan.SampleDropper", engines.get("SignatureList").getText().toString());
        assertEquals("Trojan.AndroidOS.Dropper.a", engines.get("HashBlock").getText().toString());
        assertEquals(result.getResources().getColor(R.color.red), engines.get("HashBlock").getCurrentTextColor());
        // tv_safe stays hidden when engines report something.
        assertEquals(View.GONE, result.findViewById(R.id.tv_safe).getVisibility());

        // Uninstall goes through ACTION_DELETE started for a result, with a package: URI naming
        // the app.
        result.findViewById(R.id.bt_uninstall).performClick();
        ShadowActivity.IntentForResult delete = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, delete.intent.getAction());
        assertEquals("package:com.example.dropper", delete.intent.getDataString());
        // Robolectric does not run the system uninstaller, so the test removes the package itself
        // before reporting RESULT_OK.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.dropper");
        shadowOf(result).receiveResult(delete.intent, Activity.RESULT_OK, null);
        // The result screen passes the uninstaller's RESULT_OK on as its own result and closes.
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());

        // Handing RESULT_OK back to the scan screen for the detail request removes the dropper's
        // row, so the count goes from count to count - 1.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, null);
        assertEquals(count - 1, lv.getAdapter().getCount());
        assertEquals(-1, positionOf(lv, "com.example.dropper"));
    }

    /** Engine name -> its verdict's text view, as the result screen shows them. */
    private static Map<String, TextView> engineRows(MD5ResultActivity result) {
        // The result screen's engine list uses the same lv id as the scan screen's app list.
        ListView engines = result.findViewById(R.id.lv);
        Map<String, TextView> rows = new LinkedHashMap<>();
        for (int i = 0; i < engines.getAdapter().getCount(); i++) {
            View row = engines.getAdapter().getView(i, null, engines);
            // The verdict's TextView is kept rather than its text, so that tests can also check
            // its color.
            rows.put(((TextView) row.findViewById(R.id.tv_name)).getText().toString(),
                    (TextView) row.findViewById(R.id.tv_result));
        }
        return rows;
    }

    @Test
    public void resultScreen_safeVerdictsNoEnginesAndAKeptApp() throws Exception {
        MD5Activity activity = scanToTheEnd();
        ListView lv = activity.findViewById(R.id.lv);

        // One engine lists the app (red), the other says "safe" (black); the uninstaller comes back
        // with the app still there.
        shadowOf(lv).performItemClick(positionOf(lv, "com.example.adware"));
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        MD5ResultActivity result = Robolectric.buildActivity(MD5ResultActivity.class, detail).setup().get();
        Map<String, TextView> engines = engineRows(result);
        assertEquals("Adware.Sample.b", engines.get("HashBlock").getText().toString());
        assertEquals(result.getResources().getColor(R.color.red), engines.get("HashBlock").getCurrentTextColor());
        assertEquals("safe", engines.get("SignatureList").getText().toString());
        assertEquals(result.getResources().getColor(R.color.text_black), engines.get("SignatureList").getCurrentTextColor());
        // The uninstaller answers RESULT_CANCELED and the app was not deleted; the result screen
        // still closes, passing that code on.
        result.findViewById(R.id.bt_uninstall).performClick();
        shadowOf(result).receiveResult(shadowOf(result).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());

        // A hash the server has never seen: a report without engines shows tv_safe.
        shadowOf(lv).performItemClick(positionOf(lv, "com.example.notes"));
        // Notes' hash is unknown to the server, so the screen shows tv_safe and hides the engine
        // list.
        detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        result = Robolectric.buildActivity(MD5ResultActivity.class, detail).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_safe).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.lv).getVisibility());

        // Without a response there is nothing to show.
        result = Robolectric.buildActivity(MD5ResultActivity.class,
                new Intent().putExtra("entity", new MD5Entity())).setup().get();
        // An entity built with the no-argument constructor carries no response, so the screen
        // finishes at once with RESULT_CANCELED.
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
    }

    @Test
    public void cancel_stopsTheChainAndEndsTheScan() throws Exception {
        // A server that takes the first lookup and never answers it.
        final List<Socket> lookups = new CopyOnWriteArrayList<>();
        // Port 0 takes any free port, with a backlog of 50, on loopback only.
        final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Accepted sockets are kept open and are never read or written, so every lookup hangs; the
        // loop ends only when closing the server socket makes accept throw.
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    lookups.add(silent.accept());
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        acceptor.start();
        // The system property sends the app's lookups to this socket; the wait for the first
        // lookup below depends on it.
        System.setProperty("antivirus.server", "http://127.0.0.1:" + silent.getLocalPort());
        try {
            final MD5Activity activity = Robolectric.buildActivity(MD5Activity.class).setup().get();
            // Exactly one connection means the scan is stuck on its first app when cancel is
            // pressed.
            waitUntil("the first lookup", () -> lookups.size() == 1);
            activity.findViewById(R.id.bt_cancel).performClick();

            waitUntil("the end of the scan",
                    () -> activity.findViewById(R.id.ll_scan_result).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.bt_cancel).getVisibility());
            // No app got an answer, so none is left in the results, and no other app was asked.
            assertEquals(0, ((ListView) activity.findViewById(R.id.lv)).getAdapter().getCount());
            assertEquals(1, lookups.size());
        } finally {
            // Closing the server socket ends the acceptor thread, and closing each accepted socket
            // lets go of the connection the cancelled lookup had open.
            silent.close();
            for (Socket socket : lookups) {
                socket.close();
            }
        }
    }
}
