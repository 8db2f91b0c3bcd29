/*
 * Fills ScreenActivity's view fields from its layout and empties them again. The constructor looks
 * up each id in the source view, checks that it exists and has the expected type, and stores it in
 * the matching field; unbind sets each of those fields back to null. The one-argument constructor
 * uses the activity's decor view as the source, so it must run after the content view is set.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.batterysaver.view.SildingFinishLayout;
import com.brivanix.antivitus.antivitusapplication.view.ColorfulRingProgressView;

/**
 * Binds the fields annotated in ScreenActivity to views in screen_layout. Field names and ids
 * here must stay in step with the annotations there.
 */
public class ScreenActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; null after unbind, which marks this binding as used up.
   */
  private ScreenActivity target;

  @UiThread
  public ScreenActivity_ViewBinding(ScreenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScreenActivity_ViewBinding(ScreenActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvData = Utils.findRequiredViewAsType(source, R.id.tv_data, "field 'mTvData'", TextView.class);
    target.mTvStorge = Utils.findRequiredViewAsType(source, R.id.tv_storge, "field 'mTvStorge'", TextView.class);
    target.mCrpvStorage = Utils.findRequiredViewAsType(source, R.id.crpv_storage, "field 'mCrpvStorage'", ColorfulRingProgressView.class);
    target.mTvRam = Utils.findRequiredViewAsType(source, R.id.tv_ram, "field 'mTvRam'", TextView.class);
    target.mCrpvRam = Utils.findRequiredViewAsType(source, R.id.crpv_ram, "field 'mCrpvRam'", ColorfulRingProgressView.class);
    target.mTvElectricity = Utils.findRequiredViewAsType(source, R.id.tv_electricity, "field 'mTvElectricity'", TextView.class);
    target.mCrpvElectricity = Utils.findRequiredViewAsType(source, R.id.crpv_electricity, "field 'mCrpvElectricity'", ColorfulRingProgressView.class);
    target.mSildingFinishLayout = Utils.findRequiredViewAsType(source, R.id.sildingFinishLayout, "field 'mSildingFinishLayout'", SildingFinishLayout.class);
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScreenActivity target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views once unbinding is done.
    target.mTvTime = null;
    target.mTvData = null;
    target.mTvStorge = null;
    target.mCrpvStorage = null;
    target.mTvRam = null;
    target.mCrpvRam = null;
    target.mTvElectricity = null;
    target.mCrpvElectricity = null;
    target.mSildingFinishLayout = null;
    target.mIvSetting = null;
  }
}
