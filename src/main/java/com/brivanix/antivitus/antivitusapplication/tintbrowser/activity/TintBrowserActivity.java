/*
 * Runs a minimal browser in which an address field drives a WebView. The field is rewritten with
 * each page's address as loading starts, so it follows clicked links. The Go button, the
 * keyboard's Go action and Enter all lead into loadAddress. A progress bar tracks loading and
 * hides at 100, and back walks the page history before leaving the screen.
 */
package com.brivanix.antivitus.antivitusapplication.tintbrowser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;

/**
 * A plain web browser: an address field and a WebView. Its first start shows the guide.
 */
public class TintBrowserActivity extends UnLockActivity implements View.OnClickListener {

    private EditText mEtUrl;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tint_browser);
        mEtUrl = (EditText) findViewById(R.id.et_url);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_browser);
        mWebView = (WebView) findViewById(R.id.wv_browser);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Only onPageStarted is overridden, so links keep the default behaviour of loading inside
        // this WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mEtUrl.setText(url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.bt_go).setOnClickListener(this);
        mEtUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    loadAddress();
                    return true;
                }
                // Other actions are not consumed, so the field keeps its default handling for
                // them.
                return false;
            }
        });
        // "first" stays true until the guide has been opened once (GuideActivity clears it)
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first", true)) {
            startActivity(new Intent(this, GuideActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_go) {
            loadAddress();
        }
    }

    private void loadAddress() {
        String address = mEtUrl.getText().toString().trim();
        // An empty or all-space field does nothing.
        if (address.isEmpty()) {
            return;
        }
        if (!address.contains("://")) {
            address = "http://" + address;
        }
        mWebView.loadUrl(address);
        // Focus moves to the page and the keyboard is hidden, so the page that is loading is not
        // covered.
        mWebView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtUrl.getWindowToken(), 0);
        }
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
        // Frees the WebView's resources before the activity goes away.
        mWebView.destroy();
        super.onDestroy();
    }
}
