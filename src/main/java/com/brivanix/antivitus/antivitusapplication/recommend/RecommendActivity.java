/*
 * Shows one page in a WebView, with an up arrow in the toolbar and a progress bar that hides when
 * loading reaches 100. Links with http or file schemes load in place, and any other scheme goes to
 * whatever app can view it. Back steps through the page history before leaving, and the WebView is
 * destroyed with the screen.
 */
package com.brivanix.antivitus.antivitusapplication.recommend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;

/**
 * Shows the recommendation page that AsyncDownloadService keeps unpacked in the cache folder.
 */
public class RecommendActivity extends UnLockActivity {

    /**
     * Key of the extra that carries the address. startRecommendActivity writes it and onCreate
     * reads it.
     */
    private static final String EXTRA_URL = "url";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    /** Opens the page; the service starts it from outside an activity, hence a new task. */
    public static void startRecommendActivity(Context context, String url) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.recommend_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mProgressBar = (ProgressBar) findViewById(R.id.pb_recommend);
        mWebView = (WebView) findViewById(R.id.wv_recommend);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // pages stay here; store and other links go to the app that handles them
                if (url.startsWith("http") || url.startsWith("file")) {
                    // Returning false lets the WebView load the link itself; "https" also starts
                    // with "http", so both web schemes stay here.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // True is returned even when no app took the link, so the WebView never tries to
                // load the unknown scheme itself.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // At 100 the bar is hidden; any lower value, as when a new link starts loading,
                // shows it again.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            mWebView.loadUrl(url);
        } else {
            // Without an address there is nothing to show, so the screen closes at once.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen outright, instead of walking the page history as back
            // does.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources; the view must not be used after this.
        mWebView.destroy();
        super.onDestroy();
    }
}
