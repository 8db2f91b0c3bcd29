/*
 * Binds the views of MnualActivity's layout to its annotated fields and later clears them. The
 * constructor looks up each view by id under the given root and assigns it to the matching field,
 * and unbind sets the same fields to null. Each binding can be unbound once.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.clean.memory.view.ProgressBarCircularIndeterminate;
import com.brivanix.antivitus.antivitusapplication.view.NumberProgressBar;

public class MnualActivity_ViewBinding implements Unbinder {
  private MnualActivity target;

  @UiThread
  public MnualActivity_ViewBinding(MnualActivity target) {
    // When only the activity is given, its window's decor view is the root that is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MnualActivity_ViewBinding(MnualActivity target, View source) {
    this.target = target;

    // Each lookup requires a view with this id and type; the quoted text names the field in the
    // error raised when it is absent or of another type.
    target.mTvFile = Utils.findRequiredViewAsType(source, R.id.tv_file, "field 'mTvFile'", TextView.class);
    target.mTvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'mTvState'", TextView.class);
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
    target.mLv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'mLv'", ListView.class);
    target.mTvSafe = Utils.findRequiredViewAsType(source, R.id.tv_safe, "field 'mTvSafe'", TextView.class);
    target.mBtCancel = Utils.findRequiredViewAsType(source, R.id.bt_cancel, "field 'mBtCancel'", Button.class);
    target.mBtDelete = Utils.findRequiredViewAsType(source, R.id.bt_delete, "field 'mBtDelete'", Button.class);
    target.mFlBottom = Utils.findRequiredViewAsType(source, R.id.fl_bottom, "field 'mFlBottom'", LinearLayout.class);
    target.mNpb = Utils.findRequiredViewAsType(source, R.id.npb, "field 'mNpb'", NumberProgressBar.class);
    target.mPbci = Utils.findRequiredViewAsType(source, R.id.pbci, "field 'mPbci'", ProgressBarCircularIndeterminate.class);
    target.mBtBack = Utils.findRequiredViewAsType(source, R.id.bt_back, "field 'mBtBack'", Button.class);
    target.mBtTryAgain = Utils.findRequiredViewAsType(source, R.id.bt_try_again, "field 'mBtTryAgain'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MnualActivity target = this.target;
    // Since the first unbind clears target, a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set, so the activity no longer reaches these views after
    // unbinding.
    target.mTvFile = null;
    target.mTvState = null;
    target.mTvTip = null;
    target.mLv = null;
    target.mTvSafe = null;
    target.mBtCancel = null;
    target.mBtDelete = null;
    target.mFlBottom = null;
    target.mNpb = null;
    target.mPbci = null;
    target.mBtBack = null;
    target.mBtTryAgain = null;
  }
}
