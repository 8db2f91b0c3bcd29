/*
 * Shows a three-step image guide and lets the user leave only through one of its two buttons. The
 * guide button moves through the images, and the done button closes the guide at any step. On
 * creation, the "first" preference is set to false, so the flag is cleared as soon as the guide
 * opens. Back presses are ignored.
 */
package com.brivanix.antivitus.antivitusapplication.tintbrowser.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;

public class GuideActivity extends UnLockActivity implements View.OnClickListener{

    Button mGuideBtn = null;
    /**
     * Current guide step, from 1 to 3. It only ever increases, so the guide never goes back to an
     * earlier image.
     */
    int mImageIndex = 1;
    ImageView mImage = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because the window features are fixed once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_layout);
        mImage = (ImageView) findViewById(R.id.image);
        mGuideBtn = (Button) findViewById(R.id.guide_btn);
        mGuideBtn.setOnClickListener(this);
        findViewById(R.id.done_btn).setOnClickListener(this);
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("first", false)
                .apply();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Tapping the guide button on step 3 finishes the guide, just as the done button does.
        switch (v.getId()) {
            case R.id.guide_btn:
                switch (mImageIndex) {
                    case 1:
                        mImageIndex ++ ;
                        mImage.setImageResource(R.drawable.guide_img_2);
                        break;
                    case 2:
                        mImageIndex ++ ;
                        // From step 3, the next press finishes the activity instead of changing
                        // the image.
                        mGuideBtn.setText("Start Using");
                        mImage.setImageResource(R.drawable.guide_img_3);
                        break;
                    case 3:
                        finish();
                        break;
                }
                break;
            case R.id.done_btn:
                finish();
                break;
        }
    }
}
