/*
 * Looks up the memory-clean screen's views by resource id inside a root view and stores each one
 * in a field of the activity, then clears them all again in unbind. One constructor uses the
 * window's decor view as the root, and the other takes any root view. Both fill the same twenty
 * fields, and unbind sets exactly those twenty fields back to null, once.
 */
package com.brivanix.antivitus.antivitusapplication.clean.memory.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.clean.memory.view.ProgressBarCircularIndeterminate;
import com.brivanix.antivitus.antivitusapplication.clean.memory.view.RiseNumberTextView;
import com.brivanix.antivitus.antivitusapplication.clean.memory.view.WaveView;

public class CleanMemoryActivity_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can reach the activity; unbind sets it to null, which also marks this
     * binding as spent.
     */
    private CleanMemoryActivity target;

    @UiThread
    public CleanMemoryActivity_ViewBinding(CleanMemoryActivity target) {
        // The decor view holds the whole window content, so this form works only after the
        // activity's layout is set; before that, the required lookups below find nothing and fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CleanMemoryActivity_ViewBinding(CleanMemoryActivity target, View source) {
        this.target = target;
        
        // Each lookup throws if the id is absent under source or if the view is not of the given
        // class; the quoted text names the field in that error.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mWv = Utils.findRequiredViewAsType(source, R.id.wv, "field 'mWv'", WaveView.class);
        target.mTvMemory = Utils.findRequiredViewAsType(source, R.id.tv_memory, "field 'mTvMemory'", RiseNumberTextView.class);
        target.mTvMemoryMessage = Utils.findRequiredViewAsType(source, R.id.tv_memory_message, "field 'mTvMemoryMessage'", TextView.class);
        target.mLlClean = Utils.findRequiredViewAsType(source, R.id.ll_clean, "field 'mLlClean'", LinearLayout.class);
        target.mLvProcess = Utils.findRequiredViewAsType(source, R.id.lv_process, "field 'mLvProcess'", ListView.class);
        target.mProcessPbLoading = Utils.findRequiredViewAsType(source, R.id.process_pb_loading, "field 'mProcessPbLoading'", ProgressBarCircularIndeterminate.class);
        target.mRlProcessLoading = Utils.findRequiredViewAsType(source, R.id.rl_process_loading, "field 'mRlProcessLoading'", RelativeLayout.class);
        target.mFlItemContent = Utils.findRequiredViewAsType(source, R.id.fl_item_content, "field 'mFlItemContent'", FrameLayout.class);
        target.mTvCleanUp = Utils.findRequiredViewAsType(source, R.id.tv_clean_up, "field 'mTvCleanUp'", TextView.class);
        target.mRlClean = Utils.findRequiredViewAsType(source, R.id.rl_clean, "field 'mRlClean'", RelativeLayout.class);
        target.mTvAdSuccess = Utils.findRequiredViewAsType(source, R.id.tv_ad_success, "field 'mTvAdSuccess'", TextView.class);
        target.mLlSecondInRocket = Utils.findRequiredViewAsType(source, R.id.ll_second_in_rocket, "field 'mLlSecondInRocket'", LinearLayout.class);
        target.mRlAdTop = Utils.findRequiredViewAsType(source, R.id.rl_ad_top, "field 'mRlAdTop'", RelativeLayout.class);
        // Fetched without a class argument, so unlike the others no type check is made on this
        // view.
        target.mAdView1 = Utils.findRequiredView(source, R.id.ad_view_1, "field 'mAdView1'");
        target.mTvFlashInstall = Utils.findRequiredViewAsType(source, R.id.tv_flash_install, "field 'mTvFlashInstall'", TextView.class);
        target.mLlFlashAd = Utils.findRequiredViewAsType(source, R.id.ll_flash_ad, "field 'mLlFlashAd'", LinearLayout.class);
        target.mLlAd = Utils.findRequiredViewAsType(source, R.id.ll_ad, "field 'mLlAd'", LinearLayout.class);
        target.mSvAd = Utils.findRequiredViewAsType(source, R.id.sv_ad, "field 'mSvAd'", RelativeLayout.class);
    }

    /**
     * Subclasses that override this must call it, so these fields are cleared too.
     */
    @Override
    @CallSuper
    public void unbind() {
        CleanMemoryActivity target = this.target;
        // A second call fails here, because the first call sets target to null before clearing the
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping every view reference lets the activity's view tree be collected even if this
        // binder object is still referenced.
        target.mToolbar = null;
        target.mAppBarLayout = null;
        target.mWv = null;
        target.mTvMemory = null;
        target.mTvMemoryMessage = null;
        target.mLlClean = null;
        target.mLvProcess = null;
        target.mProcessPbLoading = null;
        target.mRlProcessLoading = null;
        target.mFlItemContent = null;
        target.mTvCleanUp = null;
        target.mRlClean = null;
        target.mTvAdSuccess = null;
        target.mLlSecondInRocket = null;
        target.mRlAdTop = null;
        target.mAdView1 = null;
        target.mTvFlashInstall = null;
        target.mLlFlashAd = null;
        target.mLlAd = null;
        target.mSvAd = null;
    }
}
