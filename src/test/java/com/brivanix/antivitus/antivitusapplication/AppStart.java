/*
 * Launches the app's launcher activity under Robolectric on a 360x640 dp screen with native
 * graphics. Before that, it starts a scan server and points the app at it through the
 * antivirus.server system property. Once the activity is set up and pending main-looper work has
 * run, it prints every visible non-empty text and renders the decor view into target/start.png.
 * The property is cleared and the server stopped in finally, so a failure does not leave them
 * behind for later tests.
 */
package com.brivanix.antivitus.antivitusapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import scanserver.ScanServer;

import static org.junit.Assert.assertEquals;

/**
 * The app's start on its host (README: mvn -B test -Dtest=AppStart): the scan server replacement runs on loopback
 * and the app points at it, then the manifest's launcher activity opens on a phone-sized screen; its texts are
 * printed and its screen is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        ScanServer server = ScanServer.start(0, ScanServer.defaultSignatures());
        System.setProperty("antivirus.server", server.address());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the manifest's launch intent, so the test follows whichever
            // activity is marked as launcher; setup() takes it through create, start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // Runs the tasks posted during start-up, so texts and the picture are taken after
            // them.
            ShadowLooper.idleMainLooper();
            assertEquals(AntiVirusApplication.class, activity.getApplication().getClass());
            View root = activity.getWindow().getDecorView();
            System.out.println("Started " + activity.getClass().getName() + "; its screen shows:");
            printTexts(root);
            // The bitmap takes the decor view's laid-out size, which the screen qualifier fixes.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            // Creates the target directory when it is absent, since FileOutputStream does not
            // create directories.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            System.clearProperty("antivirus.server");
            server.stop();
        }
    }

    /**
     * Walks the tree depth first in child order; an invisible or gone view is skipped together
     * with all its children, and buttons print too because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
