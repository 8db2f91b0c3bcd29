/*
 * Connects BatteryMainActivity's view fields to the views of its inflated layout and releases them
 * again. Construction finds each view by id under a root view and writes it straight into the
 * activity's fields, so those fields cannot be private. unbind drops the activity reference and
 * nulls every field that construction set. The one-argument constructor searches the window's
 * decor view, so the activity's content must already be set. A binding is single-use: unbind works
 * once, and a second call throws.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivanix.antivitus.antivitusapplication.R;

public class BatteryMainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses the null value to detect a repeated call.
   */
  private BatteryMainActivity target;

  @UiThread
  public BatteryMainActivity_ViewBinding(BatteryMainActivity target) {
    // Delegates with the decor view as the search root, so every id below must exist somewhere in
    // the activity's current content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BatteryMainActivity_ViewBinding(BatteryMainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, when the id is absent or the view is
    // not of the requested class. A layout change that drops or retypes any of these views
    // therefore breaks construction instead of leaving a null field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mProgressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressText'", TextView.class);
    // Each switchable setting row (Wi-Fi, Bluetooth, GPS, airplane mode, data, sound, timeout,
    // brightness) binds three views in the same order: the icon, its option text, and the
    // enclosing layout.
    target.mImgbtnwifi = Utils.findRequiredViewAsType(source, R.id.imgbtnwifi, "field 'mImgbtnwifi'", ImageView.class);
    target.mTxtwifioption = Utils.findRequiredViewAsType(source, R.id.txtwifioption, "field 'mTxtwifioption'", TextView.class);
    target.mLlwifi = Utils.findRequiredViewAsType(source, R.id.llwifi, "field 'mLlwifi'", LinearLayout.class);
    target.mImgbtnbluetooth = Utils.findRequiredViewAsType(source, R.id.imgbtnbluetooth, "field 'mImgbtnbluetooth'", ImageView.class);
    target.mTxtbluetoothoption = Utils.findRequiredViewAsType(source, R.id.txtbluetoothoption, "field 'mTxtbluetoothoption'", TextView.class);
    target.mLlbluetooth = Utils.findRequiredViewAsType(source, R.id.llbluetooth, "field 'mLlbluetooth'", LinearLayout.class);
    target.mImgbtngps = Utils.findRequiredViewAsType(source, R.id.imgbtngps, "field 'mImgbtngps'", ImageView.class);
    target.mTxtgpsoption = Utils.findRequiredViewAsType(source, R.id.txtgpsoption, "field 'mTxtgpsoption'", TextView.class);
    target.mLlgps = Utils.findRequiredViewAsType(source, R.id.llgps, "field 'mLlgps'", LinearLayout.class);
    target.mImgbtnFlightmode = Utils.findRequiredViewAsType(source, R.id.imgbtnFlightmode, "field 'mImgbtnFlightmode'", ImageView.class);
    target.mTxtFlightmodeoption = Utils.findRequiredViewAsType(source, R.id.txtFlightmodeoption, "field 'mTxtFlightmodeoption'", TextView.class);
    target.mLlFlightmode = Utils.findRequiredViewAsType(source, R.id.llFlightmode, "field 'mLlFlightmode'", LinearLayout.class);
    target.mImgbtnData = Utils.findRequiredViewAsType(source, R.id.imgbtnData, "field 'mImgbtnData'", ImageView.class);
    target.mTxtData = Utils.findRequiredViewAsType(source, R.id.txtData, "field 'mTxtData'", TextView.class);
    target.mLlData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'mLlData'", LinearLayout.class);
    target.mImgbtnSound = Utils.findRequiredViewAsType(source, R.id.imgbtnSound, "field 'mImgbtnSound'", ImageView.class);
    target.mTxtSound = Utils.findRequiredViewAsType(source, R.id.txtSound, "field 'mTxtSound'", TextView.class);
    target.mLlSound = Utils.findRequiredViewAsType(source, R.id.llSound, "field 'mLlSound'", LinearLayout.class);
    target.mImgbtnTimeout = Utils.findRequiredViewAsType(source, R.id.imgbtnTimeout, "field 'mImgbtnTimeout'", ImageView.class);
    target.mTxtTimeout = Utils.findRequiredViewAsType(source, R.id.txtTimeout, "field 'mTxtTimeout'", TextView.class);
    target.mLlTimeout = Utils.findRequiredViewAsType(source, R.id.llTimeout, "field 'mLlTimeout'", LinearLayout.class);
    target.mImgbtnbrightness = Utils.findRequiredViewAsType(source, R.id.imgbtnbrightness, "field 'mImgbtnbrightness'", ImageView.class);
    target.mTxtbrightnessoption = Utils.findRequiredViewAsType(source, R.id.txtbrightnessoption, "field 'mTxtbrightnessoption'", TextView.class);
    target.mLlbrightness = Utils.findRequiredViewAsType(source, R.id.llbrightness, "field 'mLlbrightness'", LinearLayout.class);
    // From standby on, each info row binds a label, a value text and the enclosing layout, except
    // temperature and health, which bind only a label each.
    target.mLblstandby = Utils.findRequiredViewAsType(source, R.id.lblstandby, "field 'mLblstandby'", TextView.class);
    target.mTxtstandby = Utils.findRequiredViewAsType(source, R.id.txtstandby, "field 'mTxtstandby'", TextView.class);
    target.mLlstandby = Utils.findRequiredViewAsType(source, R.id.llstandby, "field 'mLlstandby'", LinearLayout.class);
    target.mLblphone = Utils.findRequiredViewAsType(source, R.id.lblphone, "field 'mLblphone'", TextView.class);
    target.mTxtphone = Utils.findRequiredViewAsType(source, R.id.txtphone, "field 'mTxtphone'", TextView.class);
    target.mLlphone = Utils.findRequiredViewAsType(source, R.id.llphone, "field 'mLlphone'", LinearLayout.class);
    target.mLblNetwork = Utils.findRequiredViewAsType(source, R.id.lblNetwork, "field 'mLblNetwork'", TextView.class);
    target.mTxtNetwork = Utils.findRequiredViewAsType(source, R.id.txtNetwork, "field 'mTxtNetwork'", TextView.class);
    target.mLlnetwork = Utils.findRequiredViewAsType(source, R.id.llnetwork, "field 'mLlnetwork'", LinearLayout.class);
    target.mLblmusic = Utils.findRequiredViewAsType(source, R.id.lblmusic, "field 'mLblmusic'", TextView.class);
    target.mTxtMusic = Utils.findRequiredViewAsType(source, R.id.txtMusic, "field 'mTxtMusic'", TextView.class);
    target.mLlmusic = Utils.findRequiredViewAsType(source, R.id.llmusic, "field 'mLlmusic'", LinearLayout.class);
    target.mLblvideo = Utils.findRequiredViewAsType(source, R.id.lblvideo, "field 'mLblvideo'", TextView.class);
    target.mTxtVideo = Utils.findRequiredViewAsType(source, R.id.txtVideo, "field 'mTxtVideo'", TextView.class);
    target.mLlvideo = Utils.findRequiredViewAsType(source, R.id.llvideo, "field 'mLlvideo'", LinearLayout.class);
    target.mLbltemperature = Utils.findRequiredViewAsType(source, R.id.lbltemperature, "field 'mLbltemperature'", TextView.class);
    target.mLblhealth = Utils.findRequiredViewAsType(source, R.id.lblhealth, "field 'mLblhealth'", TextView.class);
    // The battery image is the last binding; a new view needs both a line here and a matching null
    // assignment in unbind.
    target.mIvBattery = Utils.findRequiredViewAsType(source, R.id.iv_battery, "field 'mIvBattery'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is cleared before the views are nulled, so any later call hits the null check and
    // throws IllegalStateException.
    BatteryMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here in the same order, so the activity keeps
    // no view references after unbinding; a field left out would keep its view alive.
    target.mToolbar = null;
    target.mAppBarLayout = null;
    target.mProgressText = null;
    target.mImgbtnwifi = null;
    target.mTxtwifioption = null;
    target.mLlwifi = null;
    target.mImgbtnbluetooth = null;
    target.mTxtbluetoothoption = null;
    target.mLlbluetooth = null;
    target.mImgbtngps = null;
    target.mTxtgpsoption = null;
    target.mLlgps = null;
    target.mImgbtnFlightmode = null;
    target.mTxtFlightmodeoption = null;
    target.mLlFlightmode = null;
    target.mImgbtnData = null;
    target.mTxtData = null;
    target.mLlData = null;
    target.mImgbtnSound = null;
    target.mTxtSound = null;
    target.mLlSound = null;
    target.mImgbtnTimeout = null;
    target.mTxtTimeout = null;
    target.mLlTimeout = null;
    target.mImgbtnbrightness = null;
    target.mTxtbrightnessoption = null;
    target.mLlbrightness = null;
    target.mLblstandby = null;
    target.mTxtstandby = null;
    target.mLlstandby = null;
    target.mLblphone = null;
    target.mTxtphone = null;
    target.mLlphone = null;
    target.mLblNetwork = null;
    target.mTxtNetwork = null;
    target.mLlnetwork = null;
    target.mLblmusic = null;
    target.mTxtMusic = null;
    target.mLlmusic = null;
    target.mLblvideo = null;
    target.mTxtVideo = null;
    target.mLlvideo = null;
    // The label-only health field and the battery image close the list, mirroring the end of the
    // constructor.
    target.mLbltemperature = null;
    target.mLblhealth = null;
    target.mIvBattery = null;
  }
}
