/*
 * Scans the app named in the launching intent's package URI. It shows the app's icon and label,
 * hashes the APK file on a background thread, then passes the hash to AntiVirusManager from the UI
 * thread. The result comes back as a message to mHandler, which hides the progress bar and shows
 * either the ignore/uninstall buttons or a single OK button. The fields applicationInfo, entity
 * and packageName are filled in onCreate and later read by the handler and by onClick.
 */
package com.brivanix.antivitus.antivitusapplication.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.antivirus.AntiVirusManager;
import com.brivanix.antivitus.antivitusapplication.antivirus.MD5;
import com.brivanix.antivitus.antivitusapplication.antivirus.activity.MD5ResultActivity;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.MD5Entity;

import java.io.File;

public class InstallAppScanActivity extends AppCompatActivity implements View.OnClickListener{
    @BindView(R.id.app_icon)
    ImageView mAppIcon;
    @BindView(R.id.app_name)
    TextView mAppName;
    @BindView(R.id.progress)
    ProgressBar mProgress;
    @BindView(R.id.ok_btn)
    AppCompatButton mOkBtn;
    @BindView(R.id.btn_layout)
    LinearLayout mBtnLayout;
    @BindView(R.id.result_text)
    TextView mResultText;

    ApplicationInfo applicationInfo;
    MD5Entity entity;
    String packageName;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it uses the
     * main thread's looper and handleMessage may touch views directly. For any msg.what, the
     * spinner is hidden and the result text shown first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mProgress.setVisibility(View.GONE);
            mResultText.setVisibility(View.VISIBLE);
            switch (msg.what) {
                // scan finished
                case AntiVirusManager.SCAN_MD5_SUCCESS:
                    // A positives count above zero shows the two-button layout (ignore and
                    // uninstall); zero shows only OK. If entity or its response is null, no button
                    // row appears and the result text is shown without a new message.
                    if (entity != null && entity.getResponse() != null) {
                        if (entity.getResponse().getPositives() > 0) {
                            mBtnLayout.setVisibility(View.VISIBLE);
                            mResultText.setText(R.string.app_scan_safe_security);
                        } else {
                            mOkBtn.setVisibility(View.VISIBLE);
                            mResultText.setText(R.string.app_scan_safe_message);
                        }
                    }
                    break;
                // scan failed
                case AntiVirusManager.SCAN_MD5_FAIL:
                    mOkBtn.setVisibility(View.VISIBLE);
                    mResultText.setText(R.string.scan_it_fail);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.install_app_scan_layout);
        ButterKnife.bind(this);
        mOkBtn.setOnClickListener(this);
        mProgress.setVisibility(View.VISIBLE);
        mOkBtn.setVisibility(View.GONE);
        mBtnLayout.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        findViewById(R.id.ignore_btn).setOnClickListener(this);
        findViewById(R.id.uninstall_btn).setOnClickListener(this);
        // Without a data URI there is no package to scan, so the activity closes before reading
        // the data string.
        if (getIntent().getData() == null) {
            finish();
            return;
        }
         // The data string looks like "package:com.example.app"; removing the scheme leaves
         // "com.example.app". A bare "package:" leaves an empty name, which finishes below.
         packageName = getIntent().getDataString().replace("package:", "");
        if (packageName == null || packageName.length() <= 0) {
            finish();
        }  else {
            PackageManager manager = getPackageManager();
            mProgress.setVisibility(View.VISIBLE);
            try {
                applicationInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                mAppIcon.setImageDrawable(manager.getApplicationIcon(packageName)); ////获得应用程序图标
                mAppName.setText(manager.getApplicationLabel(applicationInfo));
                // Hashing reads the whole APK at sourceDir, so it runs off the main thread.
                // runOnUiThread is called only after setMD5 returns, so entity is fully set before
                // the posted Runnable reads it.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        entity = new MD5Entity();
                        entity.setApplicationInfo(applicationInfo);
                        entity.setMD5(MD5.getFileMd53(new File(applicationInfo.sourceDir)));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AntiVirusManager.requestApkMd5(InstallAppScanActivity.this,
                                        mHandler, entity);
                            }
                        });
                    }
                }.start();
            } catch (PackageManager.NameNotFoundException e) {
                // getApplicationInfo throws here for a package that is not installed, and the
                // screen simply closes.
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ignore_btn:
                finish();
                break;
            case R.id.uninstall_btn:
                // Rebuilds the "package:" URI from the stripped name so ACTION_DELETE opens the
                // system uninstall prompt for that app; this screen closes right after launching
                // it.
                Uri packageUri = Uri.parse("package:" + packageName);
                Intent uninstallIntent =
                        new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
                finish();
                break;
            case R.id.ok_btn:
                // finish() only marks this activity to close, so the two starts below still run.
                // MD5ResultActivity ends up on top of MainActivity, with the scanned entity as its
                // "entity" extra.
                finish();
                startActivity(new Intent(this, MainActivity.class));
                Intent intent = new Intent(this, MD5ResultActivity.class);
                intent.putExtra("entity", entity);
                startActivity(intent);
                break;
        }
    }
}
