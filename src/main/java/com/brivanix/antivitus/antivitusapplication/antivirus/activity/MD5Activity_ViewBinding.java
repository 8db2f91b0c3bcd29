/*
 * Finds MD5Activity's nine @BindView views in a view tree and writes them into its fields, then
 * clears them on unbind. ButterKnife.bind(activity) calls the one-argument constructor, which
 * searches the window's decor view.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivanix.antivitus.antivitusapplication.R;

public class MD5Activity_ViewBinding implements Unbinder {
  private MD5Activity target;

  @UiThread
  public MD5Activity_ViewBinding(MD5Activity target) {
    // The decor view holds the whole window, so every id from the content layout can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MD5Activity_ViewBinding(MD5Activity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // goes into that error.
    target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'mIvLogo'", ImageView.class);
    target.mLv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'mLv'", ListView.class);
    target.mBtCancel = Utils.findRequiredViewAsType(source, R.id.bt_cancel, "field 'mBtCancel'", Button.class);
    target.mIvScanLine = Utils.findRequiredViewAsType(source, R.id.iv_scan_line, "field 'mIvScanLine'", ImageView.class);
    target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
    target.mBtOut = Utils.findRequiredViewAsType(source, R.id.bt_out, "field 'mBtOut'", Button.class);
    target.mBtManual = Utils.findRequiredViewAsType(source, R.id.bt_manual, "field 'mBtManual'", Button.class);
    target.mLlScanResult = Utils.findRequiredViewAsType(source, R.id.ll_scan_result, "field 'mLlScanResult'", LinearLayout.class);
    target.mFlBottom = Utils.findRequiredViewAsType(source, R.id.fl_bottom, "field 'mFlBottom'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MD5Activity target = this.target;
    // A second unbind throws instead of silently doing nothing, because target is nulled on the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.mIvLogo = null;
    target.mLv = null;
    target.mBtCancel = null;
    target.mIvScanLine = null;
    target.mRlTop = null;
    target.mBtOut = null;
    target.mBtManual = null;
    target.mLlScanResult = null;
    target.mFlBottom = null;
  }
}
