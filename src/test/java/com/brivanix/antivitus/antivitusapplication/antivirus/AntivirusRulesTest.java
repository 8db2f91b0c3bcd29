/*
 * Tests the scan layer without a working scan service. It feeds JSON and malformed text to the
 * Gson reply parsers and round-trips an MD5Entity through a Parcel. It also hashes temporary files
 * and calls the AntiVirusManager request and cancel methods with a missing file, an empty hash or
 * a closed local port. Results arrive as Handler messages, so Recorder keeps each what code and
 * obj in arrival order and the tests compare them by index. tearDown clears antivirus.server
 * because one test points it at the closed port.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.brivanix.antivitus.antivitusapplication.antivirus.entity.MD5Entity;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.PostFileResponse;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.VirusResponse;
import com.brivanix.antivitus.antivitusapplication.antivirus.utils.ParseResponseForGson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.waitUntil;
import static com.brivanix.antivitus.antivitusapplication.antivirus.ScanTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the scan jobs rest on: reply parsing, file hashes, the handler codes. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records the codes AntiVirusManager sends, as the screens' handlers receive them. */
    static class Recorder extends Handler {
        /**
         * whats and objs gain one entry per message, so equal indexes describe the same message.
         */
        final List<Integer> whats = new ArrayList<>();
        final List<Object> objs = new ArrayList<>();

        Recorder() {
            // Bound to the main looper, so messages are handled only when that looper is idled or
            // advanced.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            whats.add(msg.what);
            objs.add(msg.obj);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("antivirus.server");
    }

    @Test
    public void parsesReportsAndUploadReplies() {
        VirusResponse listed = ParseResponseForGson.parseVirusResponseForGson("{\"response_code\":1,\"md5\":\"e58366bce3df35ea1694c0107f760567\","
                + "\"positives\":1,\"total\":2,\"scans\":{\"HashBlock\":{\"detected\":true,\"result\":\"Adware.Sample.b\"},"
                + "\"SignatureList\":{\"detected\":false,\"result\":\"safe\"}}}");
        assertEquals(1, listed.getResponse_code());
        assertEquals(1, listed.getPositives());
        assertEquals("Adware.Sample.b", listed.getScans().get("HashBlock").getResult());
        assertEquals("safe", listed.getScans().get("SignatureList").getResult());

        VirusResponse unknown = ParseResponseForGson.parseVirusResponseForGson(
                "{\"response_code\":0,\"verbose_msg\":\"file not found\",\"positives\":0,\"total\":0,\"scans\":{}}");
        assertEquals(0, unknown.getResponse_code());
        assertTrue(unknown.getScans().isEmpty());
        // Non-JSON input yields null instead of an exception, for reports here and for uploads
        // below.
        assertNull(ParseResponseForGson.parseVirusResponseForGson("<html>bad gateway</html>"));

        PostFileResponse upload = ParseResponseForGson.parsePostFileResponseForGson(
                "{\"response_code\":1,\"md5\":\"b1946ac92492d2347c6235b4d2611184\",\"scan_id\":\"s1\"}");
        assertTrue(upload.toString().contains("b1946ac92492d2347c6235b4d2611184"));
        assertNull(ParseResponseForGson.parsePostFileResponseForGson("not json"));

        // The result screen gets the report through a parcel: verdicts and count must survive it.
        MD5Entity entity = new MD5Entity();
        entity.setApplicationInfo(RuntimeEnvironment.getApplication().getApplicationInfo());
        entity.setResponse(listed);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(entity, 0);
        // After writing, the position sits at the end, so it must be rewound before reading.
        parcel.setDataPosition(0);
        MD5Entity copy = parcel.readParcelable(MD5Entity.class.getClassLoader());
        // Recycled only after the read, since recycle hands the parcel back to the pool.
        parcel.recycle();
        assertEquals(1, copy.getResponse().getPositives());
        assertEquals("Adware.Sample.b", copy.getResponse().getScans().get("HashBlock").getResult());
    }

    @Test
    public void hashesFilesAsLowercaseHexWithLeadingZeros() throws Exception {
        // abc is a standard MD5 test input; the second expected digest begins with 00, so dropped
        // leading zeros would give a result shorter than 32 characters, and a missing file gives
        // an empty string rather than an exception.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getFileMd53(write(tmp.getRoot(), "abc", "abc")));
        assertEquals("007ada1f368f7b02f32a54c2da82489f", MD5.getFileMd53(write(tmp.getRoot(), "f270", "file 270\n")));
        assertEquals("", MD5.getFileMd53(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void missingFileAndEmptyHashFailWithoutAsking() throws Exception {
        Recorder handler = new Recorder();
        AntiVirusManager.requestPostFileAntivirus(handler, new File(tmp.getRoot(), "missing.apk"), null);
        AntiVirusManager.requestResultFileAntivirus(handler, "", null);
        // Idling delivers the queued messages: the missing file must give 410 and the empty hash
        // 710, codes distinct from the 400 and 700 expected from the unreachable server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(410, (int) handler.whats.get(0));
        assertEquals(710, (int) handler.whats.get(1));
    }

    @Test
    public void unreachableServerAndCancelsGiveTheirCodes() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port, and closing the socket at the end of the block
        // leaves nothing listening there, so connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("antivirus.server", "http://127.0.0.1:" + closedPort);
        final Recorder handler = new Recorder();
        MD5Entity entity = new MD5Entity();
        entity.setMD5("900150983cd24fb0d6963f7d28e17f72");
        AntiVirusManager.requestApkMd5(RuntimeEnvironment.getApplication(), handler, entity);
        // The lookup reports asynchronously, so the test waits on the message count rather than
        // reading the list at once.
        waitUntil("the lookup error", () -> handler.whats.size() == 1);
        assertEquals(100, (int) handler.whats.get(0));
        // The failed lookup returns the same entity as msg.obj, with no response attached.
        assertSame(entity, handler.objs.get(0));
        assertNull(entity.getResponse());

        AntiVirusManager.requestPostFileAntivirus(handler, write(tmp.getRoot(), "a.apk", "a"), null);
        waitUntil("the upload error", () -> handler.whats.size() == 2);
        assertEquals(400, (int) handler.whats.get(1));
        AntiVirusManager.requestResultFileAntivirus(handler, "900150983cd24fb0d6963f7d28e17f72", null);
        waitUntil("the report error", () -> handler.whats.size() == 3);
        assertEquals(700, (int) handler.whats.get(2));

        // Each cancel sends its own code: 300 for the lookup, 500 for the upload and 800 for the
        // report, checked in that order once each count is reached.
        AntiVirusManager.cancelApkMd5(handler);
        waitUntil("the lookup cancel", () -> handler.whats.size() == 4);
        AntiVirusManager.cancelPostFile(handler);
        waitUntil("the upload cancel", () -> handler.whats.size() == 5);
        AntiVirusManager.cancelResultFile(handler);
        waitUntil("the report cancel", () -> handler.whats.size() == 6);
        assertEquals(300, (int) handler.whats.get(3));
        assertEquals(500, (int) handler.whats.get(4));
        assertEquals(800, (int) handler.whats.get(5));
        assertNotNull(handler);
    }
}
