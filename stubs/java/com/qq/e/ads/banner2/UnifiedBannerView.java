/*
 * Plain stand-in for the ad SDK's banner view (the SDK is not part of this build): an empty FrameLayout
 * that shows no ad; loading reports to the listener that no ad came.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    /** Error code reported when no ad is available. */
    public static final int NO_AD = 5004;

    private UnifiedBannerADListener mListener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mListener = listener;
    }

    public void loadAD() {
        if (mListener != null) {
            mListener.onNoAD(new AdError(NO_AD, "no ad service in this build"));
        }
    }

    public void destroy() {
        removeAllViews();
        mListener = null;
    }
}
