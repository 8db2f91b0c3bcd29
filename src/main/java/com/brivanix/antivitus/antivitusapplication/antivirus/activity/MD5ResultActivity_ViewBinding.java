/*
 * Connects MD5ResultActivity's view fields to the views in its layout and clears them again. The
 * constructor looks up each required id under the given root, casts the view to the field's type
 * and assigns it. The one-argument form uses the window's decor view as the root, so it only finds
 * views once the content view is set. unbind nulls its target reference first and then every
 * field, so a second call throws IllegalStateException.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivanix.antivitus.antivitusapplication.R;

public class MD5ResultActivity_ViewBinding implements Unbinder {
  private MD5ResultActivity target;

  @UiThread
  public MD5ResultActivity_ViewBinding(MD5ResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MD5ResultActivity_ViewBinding(MD5ResultActivity target, View source) {
    this.target = target;

    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mLv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'mLv'", ListView.class);
    target.mBtUninstall = Utils.findRequiredViewAsType(source, R.id.bt_uninstall, "field 'mBtUninstall'", Button.class);
    target.mTvSafe = Utils.findRequiredViewAsType(source, R.id.tv_safe, "field 'mTvSafe'", TextView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mNativeLayout = Utils.findRequiredViewAsType(source, R.id.native_layout, "field 'mNativeLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fields be cleared after the reference is dropped. The null check
    // stops a repeated unbind.
    MD5ResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvIcon = null;
    target.mLv = null;
    target.mBtUninstall = null;
    target.mTvSafe = null;
    target.mTvName = null;
    target.mNativeLayout = null;
  }
}
