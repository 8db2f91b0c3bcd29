/*
 * Checks which bundled asset PrivacyActivity loads into its WebView for each flag value. shownFor
 * starts the activity and returns the last URL the WebView loaded. asset strips the asset URL
 * prefix and reads that file through the AssetManager, so the test can confirm the text's opening
 * words.
 */
package com.brivanix.antivitus.antivitusapplication.activity;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.brivanix.antivitus.antivitusapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTextsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String shownFor(String flag) {
        Intent intent = new Intent(app, PrivacyActivity.class);
        // A null flag leaves the extra out entirely, which covers the activity's default.
        if (flag != null) intent.putExtra("flag", flag);
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private String asset(String url) throws Exception {
        String name = url.substring("file:///android_asset/".length());
        // A Scanner delimited by \A returns the whole stream as one token; an empty asset would
        // make next() throw and fail the test.
        try (InputStream in = app.getAssets().open(name); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void privacyPolicyAndUserTermsShowTheBundledTexts() throws Exception {
        String privacy = shownFor("p");
        assertEquals("file:///android_asset/privacy.txt", privacy);
        assertTrue(asset(privacy).startsWith("Privacy Policy"));

        String terms = shownFor("u");
        assertEquals("file:///android_asset/userterms_md.txt", terms);
        assertTrue(asset(terms).startsWith("User Terms"));

        // without a flag the privacy text is shown
        assertEquals(privacy, shownFor(null));
    }
}
