/*
 * Checks the built-in browser: it has its own launcher entry labelled Browser, and it opens
 * GuideActivity on first start only, tracked by the "first" default preference that the guide
 * clears. Its address field loads the typed address. The guide's three image pages, its Start
 * Using button, its back-press handling and its skip button are checked separately.
 */
package com.brivanix.antivitus.antivitusapplication.tintbrowser;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.tintbrowser.activity.GuideActivity;
import com.brivanix.antivitus.antivitusapplication.tintbrowser.activity.TintBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserGuideTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void browserHasItsOwnLauncherEntryAndShowsTheGuideOnFirstStartOnly() {
        // Only this package's launcher activities are queried, and the browser must be among them
        // with the label Browser.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        boolean found = false;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(TintBrowserActivity.class.getName())) {
                found = true;
                assertEquals("Browser", info.loadLabel(app.getPackageManager()).toString());
            }
        }
        assertTrue(found);

        Intent start = new Intent(app, TintBrowserActivity.class).setAction(Intent.ACTION_MAIN);
        // On first start the browser launches the guide. Building the guide turns the first
        // preference to false, so a second start with the same intent launches nothing.
        TintBrowserActivity first = Robolectric.buildActivity(TintBrowserActivity.class, start).setup().get();
        Intent guide = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        Robolectric.buildActivity(GuideActivity.class, guide).setup();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first", true));

        TintBrowserActivity second = Robolectric.buildActivity(TintBrowserActivity.class, start).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());

        // the address field opens the page it names
        ((EditText) second.findViewById(R.id.et_url)).setText("example.org/page");
        second.findViewById(R.id.bt_go).performClick();
        assertEquals("http://example.org/page",
                shadowOf((WebView) second.findViewById(R.id.wv_browser)).getLastLoadedUrl());
    }

    @Test
    public void guideShowsThreePagesThenStartUsing() {
        // Built with no intent, the guide starts on guide_img_1, and a back press leaves it open.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ImageView image = (ImageView) guide.findViewById(R.id.image);
        Button next = (Button) guide.findViewById(R.id.guide_btn);
        assertEquals(R.drawable.guide_img_1, shadowOf(image.getDrawable()).getCreatedFromResId());

        guide.onBackPressed();
        assertFalse(guide.isFinishing());

        // Each press of the next button moves one image on, from 1 to 2 to 3. On the third image
        // the label reads Start Using, and one more press finishes the guide.
        next.performClick();
        assertEquals(R.drawable.guide_img_2, shadowOf(image.getDrawable()).getCreatedFromResId());
        next.performClick();
        assertEquals(R.drawable.guide_img_3, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("Start Using", next.getText().toString());
        assertFalse(guide.isFinishing());
        next.performClick();
        assertTrue(guide.isFinishing());

        // A fresh guide finishes at once from its first page when done_btn is pressed.
        GuideActivity skipped = Robolectric.buildActivity(GuideActivity.class).setup().get();
        skipped.findViewById(R.id.done_btn).performClick();
        assertTrue(skipped.isFinishing());
    }
}
