/*
 * Shows one of two bundled text assets in a WebView, chosen by the "flag" extra of the launching
 * intent.
 */
package com.brivanix.antivitus.antivitusapplication.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.brivanix.antivitus.antivitusapplication.R;

public class PrivacyActivity extends AppCompatActivity {
    WebView webView;
    private String PRIVACY_KEY="my_policy_privacy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        webView = (WebView) findViewById(R.id.web_view);
        try {
            // A flag of "u" selects the user terms; any other value, or none, shows the privacy
            // text.
            if("u".equals(getIntent().getExtras().getString("flag"))){
                webView.loadUrl("file:///android_asset/userterms_md.txt");
            } else {
                webView.loadUrl("file:///android_asset/privacy.txt");
            }
        }catch (Exception e){
            // Reached when, for example, the intent has no extras: getExtras() then returns null
            // and the call on it throws, so the privacy text is the fallback.
            webView.loadUrl("file:///android_asset/privacy.txt");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
