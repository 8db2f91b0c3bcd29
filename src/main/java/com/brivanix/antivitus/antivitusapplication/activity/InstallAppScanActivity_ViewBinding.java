/*
 * Wires InstallAppScanActivity's six annotated view fields to views found by id, and clears them
 * again on unbind. Construction fills all six at once, and unbind may be called only once.
 */
package com.brivanix.antivitus.antivitusapplication.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivanix.antivitus.antivitusapplication.R;

public class InstallAppScanActivity_ViewBinding implements Unbinder {
  private InstallAppScanActivity target;

  @UiThread
  public InstallAppScanActivity_ViewBinding(InstallAppScanActivity target) {
    // With only the activity given, the window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InstallAppScanActivity_ViewBinding(InstallAppScanActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class; the quoted text names the field in that error.
    target.mAppIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'mAppIcon'", ImageView.class);
    target.mAppName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'mAppName'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mOkBtn = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'mOkBtn'", AppCompatButton.class);
    target.mBtnLayout = Utils.findRequiredViewAsType(source, R.id.btn_layout, "field 'mBtnLayout'", LinearLayout.class);
    target.mResultText = Utils.findRequiredViewAsType(source, R.id.result_text, "field 'mResultText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstallAppScanActivity target = this.target;
    // A second unbind fails here, because the first call set target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppIcon = null;
    target.mAppName = null;
    target.mProgress = null;
    target.mOkBtn = null;
    target.mBtnLayout = null;
    target.mResultText = null;
  }
}
