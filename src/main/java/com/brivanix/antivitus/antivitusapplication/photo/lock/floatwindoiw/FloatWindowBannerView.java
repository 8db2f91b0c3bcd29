package com.brivanix.antivitus.antivitusapplication.photo.lock.floatwindoiw;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.PhotoVaultActivity;
import com.bumptech.glide.Glide;

/**
 * Floating banner shown with the small window when a photo is added to the gallery: the photo and
 * an offer to lock it. A tap opens the photo vault on its recent tab; the close button only takes
 * the banner away.
 */
public class FloatWindowBannerView extends RelativeLayout {

    /**
     * Static so MyWindowManager can size the window from the inflated layout, as for
     * FloatWindowSmallView.
     */
    public static int mWindowViewWidth;
    public static int mWindowViewHeight;

    private ImageView mImageView;
    private WindowManager.LayoutParams mParams;

    public FloatWindowBannerView(Context context, String path) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.float_window_banner, this);
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_window);
        // Fixed sizes in the layout, read as the window size.
        mWindowViewWidth = bannerLayout.getLayoutParams().width;
        mWindowViewHeight = bannerLayout.getLayoutParams().height;
        mImageView = (ImageView) findViewById(R.id.banner_image);
        bannerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWindowManager.removeBannerWindow(getContext());
                MyWindowManager.removeSmallWindow(getContext());
                Intent intent = new Intent(getContext(), PhotoVaultActivity.class);
                intent.putExtra("from", PhotoVaultActivity.FROM_NEW_PHOTO);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.banner_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWindowManager.removeBannerWindow(getContext());
            }
        });
        updateContent(path);
    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * Shows another new photo in the banner.
     */
    public void updateContent(String path) {
        Glide.with(getContext())
                .load(path)
                .centerCrop()
                .placeholder(R.drawable.lock_white)
                .error(R.drawable.lock_white)
                .into(mImageView);
    }
}
