/*
 * Fills BatterySettingActivity's @BindView fields: the constructor looks up each id in the source
 * view, casts the view to the field's type and assigns it, and unbind later nulls every field. The
 * one-argument form searches the activity window's decor view, so it only works after
 * setContentView has inflated the layout. A lookup that finds no view, or a view of another type,
 * throws with the field name in the message. unbind works once; a second call throws
 * IllegalStateException because target has already been cleared.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivanix.antivitus.antivitusapplication.R;

public class BatterySettingActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the fields; it becomes null after unbind, which is how a repeat call
   * is detected.
   */
  private BatterySettingActivity target;

  @UiThread
  public BatterySettingActivity_ViewBinding(BatterySettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BatterySettingActivity_ViewBinding(BatterySettingActivity target, View source) {
    this.target = target;

    // Each id must exist in the inflated layout; the quoted text names the field in the error
    // raised when a view is missing or has the wrong class.
    target.mTvSmartCharge = Utils.findRequiredViewAsType(source, R.id.tv_smart_charge, "field 'mTvSmartCharge'", TextView.class);
    target.mTvWarnContent = Utils.findRequiredViewAsType(source, R.id.tv_warn_content, "field 'mTvWarnContent'", TextView.class);
    target.mCbSmartChage = Utils.findRequiredViewAsType(source, R.id.cb_smart_chage, "field 'mCbSmartChage'", CheckBox.class);
    target.mRlSmartCharge = Utils.findRequiredViewAsType(source, R.id.rl_smart_charge, "field 'mRlSmartCharge'", RelativeLayout.class);
    target.mTvWarnTitle = Utils.findRequiredViewAsType(source, R.id.tv_warn_title, "field 'mTvWarnTitle'", TextView.class);
    target.mCbWarn = Utils.findRequiredViewAsType(source, R.id.cb_warn, "field 'mCbWarn'", CheckBox.class);
    target.mRlWarn = Utils.findRequiredViewAsType(source, R.id.rl_warn, "field 'mRlWarn'", RelativeLayout.class);
    target.mTvSavingTitle = Utils.findRequiredViewAsType(source, R.id.tv_saving_title, "field 'mTvSavingTitle'", TextView.class);
    target.mCbSavingMode = Utils.findRequiredViewAsType(source, R.id.cb_saving_mode, "field 'mCbSavingMode'", CheckBox.class);
    target.mRlSavingMode = Utils.findRequiredViewAsType(source, R.id.rl_saving_mode, "field 'mRlSavingMode'", RelativeLayout.class);
    target.mTvSleepTitle = Utils.findRequiredViewAsType(source, R.id.tv_sleep_title, "field 'mTvSleepTitle'", TextView.class);
    target.mCbSleepMode = Utils.findRequiredViewAsType(source, R.id.cb_sleep_mode, "field 'mCbSleepMode'", CheckBox.class);
    target.mRlSleepMode = Utils.findRequiredViewAsType(source, R.id.rl_sleep_mode, "field 'mRlSleepMode'", RelativeLayout.class);
    target.mTvCustomizedTitle = Utils.findRequiredViewAsType(source, R.id.tv_customized_title, "field 'mTvCustomizedTitle'", TextView.class);
    target.mCbCustomizedMode = Utils.findRequiredViewAsType(source, R.id.cb_customized_mode, "field 'mCbCustomizedMode'", CheckBox.class);
    target.mRlCustomizedMode = Utils.findRequiredViewAsType(source, R.id.rl_customized_mode, "field 'mRlCustomizedMode'", RelativeLayout.class);
    target.mSettingContainer = Utils.findRequiredViewAsType(source, R.id.setting_container, "field 'mSettingContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BatterySettingActivity target = this.target;
    // Copying target to a local and clearing the field before any work makes a second unbind fail
    // at once instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the activity's views be collected even while this binder
    // object is still held.
    target.mTvSmartCharge = null;
    target.mTvWarnContent = null;
    target.mCbSmartChage = null;
    target.mRlSmartCharge = null;
    target.mTvWarnTitle = null;
    target.mCbWarn = null;
    target.mRlWarn = null;
    target.mTvSavingTitle = null;
    target.mCbSavingMode = null;
    target.mRlSavingMode = null;
    target.mTvSleepTitle = null;
    target.mCbSleepMode = null;
    target.mRlSleepMode = null;
    target.mTvCustomizedTitle = null;
    target.mCbCustomizedMode = null;
    target.mRlCustomizedMode = null;
    target.mSettingContainer = null;
  }
}
