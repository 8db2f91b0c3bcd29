/*
 * Robolectric tests for MnualActivity, which scans the single file named by its "path" extra and
 * reports each engine's verdict. Two tests use the shared ScanServer started before each test; the
 * third replaces it with its own HttpServer so that it can hold back and reorder answers. The
 * screen's progress is followed through tv_state: state() builds the text a given state string
 * should produce, and each test polls shownState() until it matches, because lookups finish off
 * the main thread. engineRows then maps each engine name to its verdict view.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.antivirus.activity.MD5Activity;
import com.brivanix.antivitus.antivitusapplication.antivirus.activity.MnualActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import scanserver.ScanServer;

import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.LISTED_BIN;
import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.waitUntil;
import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: one file, chosen on the scan screen, is looked up, uploaded when unknown and polled. */
@RunWith(RobolectricTestRunner.class)
public class MnualActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScanServer server;

    @Before
    public void setUp() throws Exception {
        server = ScanTestSupport.startServer();
    }

    @After
    public void tearDown() {
        ScanTestSupport.stopServer(server);
    }

    /**
     * file_state is a format that takes one state string; for example, state(activity,
     * R.string.scan_end) is the text the screen shows once the report is final.
     */
    private static String state(Activity activity, int stateRes) {
        return String.format(activity.getString(R.string.file_state), activity.getString(stateRes));
    }

    private static String shownState(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_state)).getText().toString();
    }

    /**
     * This matches the helper of the same name in MD5ActivityScanTest but takes any Activity whose
     * engine list has the lv id.
     */
    private static Map<String, TextView> engineRows(Activity activity) {
        ListView lv = activity.findViewById(R.id.lv);
        Map<String, TextView> rows = new LinkedHashMap<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            rows.put(((TextView) row.findViewById(R.id.tv_name)).getText().toString(),
                    (TextView) row.findViewById(R.id.tv_result));
        }
        return rows;
    }

    @Test
    public void unknownFile_isUploadedPolledShownAndDeleted() throws Exception {
        // The file starts out unknown to the server, so the scan must upload it before any engine
        // reports it.
        File file = write(tmp.getRoot(), "report.pdf", "quarterly report draft\n");

        // The scan screen's file opener: the system chooser, whose pick opens the file scan.
        final MD5Activity scanScreen = Robolectric.buildActivity(MD5Activity.class).setup().get();
        waitUntil("the end of the app scan",
                () -> scanScreen.findViewById(R.id.ll_scan_result).getVisibility() == View.VISIBLE);
        // bt_manual starts a plain activity with a market: URI; only that URI is checked.
        scanScreen.findViewById(R.id.bt_manual).performClick();
        assertEquals("market://details?id=com.jevis.browser", shadowOf(scanScreen).getNextStartedActivity().getDataString());
        // bt_choose_file wraps an ACTION_GET_CONTENT request in a system chooser that is started
        // for a result.
        scanScreen.findViewById(R.id.bt_choose_file).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(scanScreen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        // Returning a file: URI as the chosen result makes the scan screen start MnualActivity
        // with that file's path in the "path" extra.
        shadowOf(scanScreen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent fileScan = shadowOf(scanScreen).getNextStartedActivity();
        assertEquals(MnualActivity.class.getName(), fileScan.getComponent().getClassName());
        assertEquals(file.getPath(), fileScan.getStringExtra("path"));

        final MnualActivity activity = Robolectric.buildActivity(MnualActivity.class, fileScan).setup().get();
        waitUntil("the final report", () -> state(activity, R.string.scan_end).equals(shownState(activity)));
        // The server knew nothing of this file before its upload; now every engine reports it.
        Map<String, TextView> engines = engineRows(activity);
        // Both engines report on the uploaded file, and each gives the same verdict text.
        assertEquals(2, engines.size());
        for (TextView verdict : engines.values()) {
            assertEquals("safe", verdict.getText().toString());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_cancel).getVisibility());

        // Delete removes the file from disk, toasts delete_success and closes the screen.
        activity.findViewById(R.id.bt_delete).performClick();
        assertFalse(file.exists());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancel_thenTryAgain_thenBack() throws Exception {
        // Listed contents, so the final report expected after trying again has HashBlock flagging
        // the file in red.
        File file = write(tmp.getRoot(), "adware.bin", LISTED_BIN);
        // Only create() runs here, so that cancel can be clicked before start and resume.
        ActivityController<MnualActivity> controller = Robolectric.buildActivity(MnualActivity.class,
                new Intent().putExtra("path", file.getPath())).create();
        final MnualActivity activity = controller.get();
        // Runs whatever onCreate queued on the main looper before cancel is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelled before the lookup starts: the cancel is queued ahead of it.
        activity.findViewById(R.id.bt_cancel).performClick();
        // Sleeps in 2 ms steps until a task is queued on the main looper or five seconds pass;
        // nothing is asserted here, so a timeout just carries on to the wait below.
        long deadline = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(2);
        }
        // The rest of the lifecycle runs here, and the queued tasks run as the main looper moves
        // on.
        controller.start().resume().visible();
        // Cancelled, the screen offers try-again and back and hides the engine list.
        waitUntil("the cancelled state", () -> state(activity, R.string.cancel_antivirus).equals(shownState(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_try_again).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_back).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv).getVisibility());

        // Try-again runs a whole new lookup through to the final report.
        activity.findViewById(R.id.bt_try_again).performClick();
        waitUntil("the final report", () -> state(activity, R.string.scan_end).equals(shownState(activity)));
        Map<String, TextView> engines = engineRows(activity);
        assertEquals("Adware.Sample.b", engines.get("HashBlock").getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), engines.get("HashBlock").getCurrentTextColor());
        assertEquals("safe", engines.get("SignatureList").getText().toString());

        activity.findViewById(R.id.bt_back).performClick();
        // The test polls for isFinishing instead of checking it right after the click.
        waitUntil("the screen to close", activity::isFinishing);
    }

    @Test
    public void lateReportOfACancelledLookup_thenReturnToTheScreen() throws Exception {
        // The first lookup gets a partial report (code 3, one engine so far), the others the final
        // two; all but the second wait for the test to let them go.
        final AtomicInteger reports = new AtomicInteger();
        // The semaphore starts with no permits, so each release() lets exactly one held request
        // through.
        final Semaphore gate = new Semaphore(0);
        // A cached thread pool lets the request that is not held be answered while the others are
        // waiting on the gate.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // n numbers the requests in arrival order: 1 for the lookup that gets cancelled, 2 for
            // the retry, 3 for the request that comes after the partial report.
            int n = reports.incrementAndGet();
            try {
                // Request 2 waits 0 seconds; the others wait up to 8 seconds for a permit and then
                // answer whether or not they got one, because the result of tryAcquire is ignored.
                gate.tryAcquire(n == 2 ? 0 : 8, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            // Request 1 gets response_code 3 with engine A only; every later request gets code 1
            // with A and B, so a list of 1 row or 2 rows tells which answer it shows.
            byte[] body = ("{\"response_code\":" + (n == 1 ? 3 : 1) + ",\"positives\":0,\"scans\":{\"A\":{\"result\":\"safe\"}"
                    + (n == 1 ? "" : ",\"B\":{\"result\":\"safe\"}") + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("antivirus.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            File file = write(tmp.getRoot(), "notes.txt", "meeting notes\n");
            ActivityController<MnualActivity> controller = Robolectric.buildActivity(MnualActivity.class,
                    new Intent().putExtra("path", file.getPath())).setup();
            final MnualActivity activity = controller.get();
            // Request 1 is now inside the handler, held by the gate.
            waitUntil("the first lookup", () -> reports.get() == 1);
            activity.findViewById(R.id.bt_cancel).performClick();
            waitUntil("the cancelled state", () -> state(activity, R.string.cancel_antivirus).equals(shownState(activity)));
            // The retry's request 2 is answered at once, which gives the scan_end state with two
            // rows.
            activity.findViewById(R.id.bt_try_again).performClick();
            waitUntil("the final report", () -> state(activity, R.string.scan_end).equals(shownState(activity)));

            // The cancelled lookup's partial report arrives over the final one: the list shows its row.
            gate.release();
            // One release frees request 1; its late one-engine report replaces the two-row list.
            final ListView lv = activity.findViewById(R.id.lv);
            waitUntil("the partial report", () -> lv.getAdapter().getCount() == 1);
            // Advancing the main looper by 100 ms lets the list lay itself out, so the child count
            // checks the rows actually on screen and not just the adapter.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(1, lv.getChildCount());
            // Request 3, sent after the partial report, is held until this second permit; its
            // answer puts two rows back.
            gate.release();
            waitUntil("the next final report", () -> lv.getAdapter().getCount() == 2);

            // Back on the screen, the report stays and nothing is looked up again.
            controller.pause().stop().restart().start().resume();
            // The one-second sleep gives any new lookup time to reach the server; reports staying
            // at 3 shows that none was sent.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(state(activity, R.string.scan_end), shownState(activity));
            assertEquals(3, reports.get());
        } finally {
            server.stop(0);
        }
    }
}
