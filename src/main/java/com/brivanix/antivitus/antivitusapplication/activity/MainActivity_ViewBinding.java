/*
 * Assigns MainActivity's fourteen view fields from the inflated layout and nulls the same fourteen
 * on unbind, so the activity must not read them after unbinding. Every lookup is required: a
 * missing id or a view of the wrong type makes the whole construction fail rather than leaving one
 * field null.
 */
package com.brivanix.antivitus.antivitusapplication.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivanix.antivitus.antivitusapplication.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Delegates with the decor view as the source, so ids anywhere in the activity's window can be
    // found, including the toolbar and app bar.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Lookups run in field order; the first one that fails throws, and the fields after it stay
    // unassigned.
    target.mIvScan = Utils.findRequiredViewAsType(source, R.id.iv_scan, "field 'mIvScan'", ImageView.class);
    target.mIvStatusRound = Utils.findRequiredViewAsType(source, R.id.iv_status_round, "field 'mIvStatusRound'", ImageView.class);
    target.mIvClean = Utils.findRequiredViewAsType(source, R.id.iv_clean, "field 'mIvClean'", ImageView.class);
    target.mTvClean = Utils.findRequiredViewAsType(source, R.id.tv_clean, "field 'mTvClean'", TextView.class);
    target.mIvAppLock = Utils.findRequiredViewAsType(source, R.id.iv_app_lock, "field 'mIvAppLock'", ImageView.class);
    target.mTvAppLock = Utils.findRequiredViewAsType(source, R.id.tv_app_lock, "field 'mTvAppLock'", TextView.class);
    target.mIvPrivateImage = Utils.findRequiredViewAsType(source, R.id.iv_private_image, "field 'mIvPrivateImage'", ImageView.class);
    target.mTvPrivateImage = Utils.findRequiredViewAsType(source, R.id.tv_private_image, "field 'mTvPrivateImage'", TextView.class);
    target.mIvBatteryManagement = Utils.findRequiredViewAsType(source, R.id.iv_battery_management, "field 'mIvBatteryManagement'", ImageView.class);
    target.mTvBatteryManagement = Utils.findRequiredViewAsType(source, R.id.tv_battery_management, "field 'mTvBatteryManagement'", TextView.class);
    // Toolbar here is the support-library class, so the layout must use that widget or the type
    // check fails.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBar'", AppBarLayout.class);
    target.mTvScan = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'mTvScan'", TextView.class);
    target.mTvLastScanTime = Utils.findRequiredViewAsType(source, R.id.tv_last_scan_time, "field 'mTvLastScanTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Guards against a double unbind: target is cleared first, so a repeat call sees null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference means the binding no longer holds the activity once unbound.
    this.target = null;

    target.mIvScan = null;
    target.mIvStatusRound = null;
    target.mIvClean = null;
    target.mTvClean = null;
    target.mIvAppLock = null;
    target.mTvAppLock = null;
    target.mIvPrivateImage = null;
    target.mTvPrivateImage = null;
    target.mIvBatteryManagement = null;
    target.mTvBatteryManagement = null;
    target.mToolbar = null;
    target.mAppBar = null;
    target.mTvScan = null;
    target.mTvLastScanTime = null;
  }
}
