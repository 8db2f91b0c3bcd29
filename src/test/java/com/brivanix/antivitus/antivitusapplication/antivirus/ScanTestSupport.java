package com.brivanix.antivitus.antivitusapplication.antivirus;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import scanserver.ScanServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the antivirus tests share: the local scan server, installed apps with real APK files, waits. */
final class ScanTestSupport {
    /** Their md5s are in the server's signature list (stubs/server/scanserver/signatures.txt). */
    static final String LISTED_APK = "sample-dropper.apk: a test payload listed in the scan server signature list\n";
    static final String LISTED_BIN = "sample-adware.bin: a test payload listed in the scan server signature list\n";

    private ScanTestSupport() {
    }

    /** Starts the server on loopback and points the app's scan server setting at it. */
    static ScanServer startServer() throws IOException {
        ScanServer server = ScanServer.start(0, ScanServer.defaultSignatures());
        System.setProperty("antivirus.server", server.address());
        return server;
    }

    static void stopServer(ScanServer server) {
        System.clearProperty("antivirus.server");
        if (server != null) {
            server.stop();
        }
    }

    static File write(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Installs a user app whose APK is the given file (null: no APK path). */
    static void installApp(String packageName, String label, File apk) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.sourceDir = apk == null ? null : apk.getPath();
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        // Robolectric knows no icon of an app unless it is given one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon(packageName, new ColorDrawable(Color.rgb(0x43, 0xA0, 0x47)));
    }

    /** Runs the main looper until the condition holds (replies come from real threads). */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out waiting for " + what);
    }
}
