/*
 * Checks AsyncDownloadService's recommendation page. Started with ACTION_DISPLAY, the service
 * unpacks a bundled page into the cache and starts RecommendActivity from another thread. When the
 * server refresh fails, it removes the downloaded zip and keeps the bundled index. The activity
 * loads that index as a file URL tagged with the package name. A second test calls the non-public
 * unzip by reflection to check that an entry naming a parent folder is not written outside the
 * recommend folder.
 */
package com.brivanix.antivitus.antivitusapplication.recommend;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.brivanix.antivitus.antivitusapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommendPageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bundledPageOpensInRecommendActivity() throws Exception {
        Intent intent = new Intent(app, AsyncDownloadService.class).setAction("ACTION_DISPLAY");
        ServiceController<AsyncDownloadService> controller =
                Robolectric.buildService(AsyncDownloadService.class, intent).create();
        // the bundled zip is copied and unpacked before the intent is handled
        controller.startCommand(0, 1);
        File index = new File(app.getCacheDir(), "recommend/index.html");
        assertTrue(index.exists());
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("Recommended apps"));

        // the worker thread opens the page
        Intent started = null;
        // The activity start happens off the test thread, so the recorded intent is polled every
        // 10 ms for up to 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (started == null && System.currentTimeMillis() < end) {
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(10);
        }
        assertNotNull(started);
        assertEquals(RecommendActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a service, which is not an activity context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the refresh from the recommendation server fails here: its zip goes, the bundled page stays
        File zip = new File(app.getCacheDir(), "recommend/index.zip");
        // Waits up to 10 seconds for the failed refresh to delete index.zip.
        end = System.currentTimeMillis() + 10000;
        while (zip.exists() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertFalse(zip.exists());
        assertTrue(index.exists());

        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class, started).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.wv_recommend);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://" + index.getAbsolutePath()));
        assertTrue(url, url.endsWith("?id=" + app.getPackageName()));
    }

    @Test
    public void unzipKeepsEntriesInsideTheFolder() throws Exception {
        // Created but never started, so no download runs alongside the direct unzip call.
        AsyncDownloadService service = Robolectric.buildService(AsyncDownloadService.class).create().get();
        File folder = new File(app.getCacheDir(), "recommend");
        File outside = new File(app.getCacheDir(), "evil.html");
        // FileOutputStream does not create parent folders, so this relies on the recommend folder
        // existing once the service is created.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, "index.zip")))) {
            // The entry ../evil.html would resolve to the cache folder itself, one level above
            // recommend. The second entry checks that an ordinary entry still replaces index.html.
            out.putNextEntry(new ZipEntry("../evil.html"));
            out.write("evil".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>new page</p>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        Method unzip = AsyncDownloadService.class.getDeclaredMethod("unzip");
        unzip.setAccessible(true);
        unzip.invoke(service);

        assertFalse(outside.exists());
        assertEquals("<p>new page</p>",
                new String(Files.readAllBytes(new File(folder, "index.html").toPath()), StandardCharsets.UTF_8));
    }
}
