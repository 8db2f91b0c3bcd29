/*
 * Shows a remote privacy policy page in a WebView and keeps any link the user follows inside that
 * same WebView.
 */
package com.brivanix.antivitus.antivitusapplication.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivanix.antivitus.antivitusapplication.R;

public class PolicyActivity extends AppCompatActivity {

    private WebView wvPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        wvPolicy = (WebView)findViewById(R.id.wv_policy);
        wvPolicy.loadUrl("http://policy.example/privacy.txt");
        wvPolicy.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in this view and returning true stops the system from handing
                // the link to an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
    }

}
