/*
 * Drives the app's home screen: it binds the toolbar and feature tiles, sends tile and menu clicks
 * to the feature activities, and manages a smart-charge setting stored in the default
 * SharedPreferences under "smart_charge", with "cancel_smart_charge_dialog" recording that the
 * prompt was dismissed. onCreate sets up the views, and initData then posts the prompt after 1500
 * ms when neither key is true. initData also asks a Retrofit service for a switch that decides
 * whether a banner ad loads, and attaches the click listeners. onStart re-syncs the shaking
 * toolbar icon with the stored setting, onStop cancels a pending prompt, and onDestroy releases
 * the banner held in static fields.
 */
package com.brivanix.antivitus.antivitusapplication.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivanix.antivitus.antivitusapplication.Engine;
import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.antivirus.activity.MD5Activity;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.AppListActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.StartUpWizardActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BatteryMainActivity;
import com.brivanix.antivitus.antivitusapplication.call.blacker.activity.CallMainActivity;
import com.brivanix.antivitus.antivitusapplication.clean.memory.activity.CleanMemoryActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.PhotoVaultActivity;
import com.brivanix.antivitus.antivitusapplication.recommend.AsyncDownloadService;
import com.brivanix.antivitus.antivitusapplication.tintbrowser.activity.TintBrowserActivity;
import com.brivanix.antivitus.antivitusapplication.utils.Common;
import com.brivanix.antivitus.antivitusapplication.utils.OkDialogUtil;
import com.brivanix.antivitus.antivitusapplication.utils.ServiceUtils;
import com.brivanix.antivitus.antivitusapplication.utils.SharedPreferencesUtils;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.BottomMenu;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Implements both click interfaces itself, so onClick handles the feature tiles and
 * onMenuItemClick handles the ActionMenuView inside the toolbar.
 */
public class MainActivity extends UnLockActivity implements View.OnClickListener, ActionMenuView.OnMenuItemClickListener {
    private static final String TAG = "MainActivity";

    private static final String ACTION = "点击";
    private static final String CATEGORY = "主界面";
    /**
     * Request code whose result shows a toast that reports only whether the first permission in
     * the result was granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * Request code used by applyForPermission; its result may open the rationale dialog built by
     * dialog().
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;
    @BindView(R.id.app_bar)
    AppBarLayout mAppBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    private ActionMenuView mActionMenuView;
    @BindView(R.id.iv_clean)
    ImageView mIvClean;
    @BindView(R.id.tv_clean)
    TextView mTvClean;
    private RelativeLayout mRlClean;
    @BindView(R.id.iv_scan)
    ImageView mIvScan;
    @BindView(R.id.tv_scan)
    TextView mTvScan;
    @BindView(R.id.tv_last_scan_time)
    TextView mTvLastScanTime;
    private LinearLayout mIvStayBigRound;
    @BindView(R.id.iv_status_round)
    ImageView mIvStatusRound;
    @BindView(R.id.iv_private_image)
    ImageView mIvPrivateImage;
    @BindView(R.id.tv_private_image)
    TextView mTvPrivateImage;
    private RelativeLayout mRlPrivateImage;
    @BindView(R.id.iv_app_lock)
    ImageView mIvAppLock;
    @BindView(R.id.tv_app_lock)
    TextView mTvAppLock;
    private RelativeLayout mRlAppLock;
    @BindView(R.id.iv_battery_management)
    ImageView mIvBatteryManagement;
    @BindView(R.id.tv_battery_management)
    TextView mTvBatteryManagement;
    Engine engine;
    private RelativeLayout mRlBatteryManagement;
    private ImageView mIvRecommend;
    private DialogPlus mDialogPlus;

    /**
     * Used only to post the delayed smart-charge prompt; it is created with the activity on the
     * main thread, so the runnable runs there too.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Created once and then reused, so removeCallbacks in onStop finds the same instance that
     * initData posted.
     */
    private Runnable mRunnable;
    /**
     * Kept so an earlier dialog can be dismissed before a new one is built, and again in
     * onDestroy.
     */
    private Dialog mFiveDialog;

    /**
     * These three are static, so the banner belongs to the class rather than one instance;
     * getBanner and destroyBanner2 both work on them, and bannerContainer must be set by initData
     * before getBanner runs.
     */
    static ViewGroup bannerContainer;
    static UnifiedBannerView bannerView;
    static String banner2PosId;


    /**
     * ButterKnife.bind must come before setSupportActionBar because mToolbar is null until it is
     * bound. initView must come before initData because initListener attaches to views found
     * there. The dialog library's style and theme are set globally before any BottomMenu is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.theme = DialogSettings.THEME.LIGHT;
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        initView();
        initData();
    }

    private void initData() {
        SharedPreferences prefrences=PreferenceManager.getDefaultSharedPreferences(this);
        boolean isOpenSmartCharge = prefrences.getBoolean("smart_charge", false);
        boolean isOpenSmartChargeDialog = prefrences.getBoolean("cancel_smart_charge_dialog", false);

        // Both flags default to false, so on a fresh install the prompt is scheduled. If either
        // flag is true, for example after the user dismissed the sheet once, no prompt is posted.
        if (!isOpenSmartCharge && !isOpenSmartChargeDialog) {
            if(mRunnable == null){
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showOpenSmartChargeDialog();
                    }
                };
            }
            // The prompt opens 1500 ms later unless onStop removes the runnable first.
            mHandler.postDelayed(mRunnable, 1500);
        }

            // Assigned before the request is sent, so the response callback has a container to add
            // the banner to.
            bannerContainer = (RelativeLayout) this.findViewById(R.id.adcontent);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://api.example/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            engine = retrofit.create(Engine.class);
            // The banner is only loaded when the server switch returns "1"
            engine.getSwitch().enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A non-2xx response gives a null body, so only a successful body of exactly
                    // "1" loads the banner, and only while this activity is alive. Network failures
                    // and any other body leave the container empty.
                    String ret = response.body();
                    if (ret != null && "1".equals(ret) && !isDestroyed()) {
                        getBanner(MainActivity.this).loadAD();
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        initListener();
    }



    /**
     * Public and static so the banner can be released from outside an instance; setting the field
     * to null makes a later getBanner skip its removal step.
     */
    public static void destroyBanner2() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Replaces any existing banner: the old view is detached from the container and destroyed
     * before a new one is created, so this method leaves at most one banner in the container. The
     * returned view still needs loadAD to fetch content.
     */
    private static UnifiedBannerView getBanner(Activity activity) {

        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }


        banner2PosId = "YOUR_BANNER_POS_ID";
        bannerView = new UnifiedBannerView(activity, "YOUR_APP_ID", "YOUR_BANNER_POS_ID",
                new Banner2Listener());//Banner
        bannerContainer.addView(bannerView, getUnifiedBannerLayoutParams(activity));

        return bannerView;
    }

    /**
     * Full screen width, with a height of that width divided by 6.4 and rounded. On a screen 1080
     * px wide this gives 1080 by round(168.75) = 169 px.
     */
    private static FrameLayout.LayoutParams getUnifiedBannerLayoutParams(Activity activity) {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }


    /**
     * Looks up the views that ButterKnife does not bind, and fills the ActionMenuView from
     * main_action_menu, whose smart_charge item is later decorated by showAnimate and hideAnimate.
     */
    private void initView() {
        mActionMenuView = (ActionMenuView) findViewById(R.id.action_menu_view);
        getMenuInflater().inflate(R.menu.main_action_menu, mActionMenuView.getMenu());
        mActionMenuView.setOnMenuItemClickListener(this);
        mRlClean = ((RelativeLayout) findViewById(R.id.rl_clean));
        mIvStayBigRound = ((LinearLayout) findViewById(R.id.iv_stay_big_round));
        mRlAppLock = ((RelativeLayout) findViewById(R.id.rl_app_lock));
        mRlPrivateImage = ((RelativeLayout) findViewById(R.id.rl_private_image));
        mRlBatteryManagement = ((RelativeLayout) findViewById(R.id.rl_battery_management));
        mIvRecommend = (ImageView) findViewById(R.id.iv_recommend);
    }

    /**
     * The set checked by applyForPermission; only those not yet granted are requested.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECEIVE_SMS

    };

    List<String> mPermissionList = new ArrayList<>();


    /**
     * Rebuilds mPermissionList on each call from only the permissions not yet granted, so a call
     * with all four already granted makes no request. For example, if only READ_PHONE_STATE is
     * missing, a one-element array is requested under code 2.
     */
    private void applyForPermission() {
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), MY_PERMISSIONS_REQUEST_CALL_CAMERA);
        }
    }


    /**
     * Code 1 reports through a toast. Code 2 may open the rationale dialog. super is called last
     * for both codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "已申请", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "已拒绝", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA) {

            // Each denied permission whose rationale flag is still true shows its own dialog, so
            // two such denials open two dialogs. A false flag, as after the user asks not to be
            // asked again, shows nothing.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (showRationale) {
                        dialog().show();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Not cancelable, so it closes only through a button; the positive button sends the user to
     * this app's system settings page, where permissions can be granted by hand.
     */
    private Dialog dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限通知");
        builder.setMessage("请您开启相应的权限，避免部分功能不能正常使用");
        builder.setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startSystemPermissionActivity(MainActivity.this);
            }
        });
        builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Opens the system app-details screen for this package. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity Context start it. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen
     * out of the back stack and the recents list once the user leaves it.
     */
    public static void startSystemPermissionActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Replaces the menu item's icon with a shaking image view, shown while smart charge is off.
     * hideAnimate runs first, so any earlier action view stops animating before it is replaced.
     */
    private void showAnimate(MenuItem menuItem) {
        hideAnimate(menuItem);
        // Inflated without a parent because the menu item takes ownership of it through
        // setActionView below.
        final ImageView actionView = (ImageView) getLayoutInflater().inflate(R.layout.action_view, null);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking stops the shake and then opens the dialog that flips the stored
                // setting: the close dialog when it is on, the open dialog when it is off.
                hideAnimate(menuItem);
                SharedPreferences prefrences=PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                boolean isOpenSmartCharge = prefrences.getBoolean("smart_charge", false);
                if (isOpenSmartCharge) {
                    showCloseSmartChargeDialog();
                    //数据回显的时候状态
                    prefrences.edit().putBoolean("smart_charge", true).commit();
                } else {
                    showOpenSmartChargeDialog();
                    //数据回显的时候状态
                    prefrences.edit().putBoolean("smart_charge", false).commit();
                }
            }
        });
        actionView.setImageResource(R.drawable.main_smart);
        menuItem.setActionView(actionView);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.slow_shake);
        // REVERSE with an infinite repeat count makes the shake swing back and forth until
        // hideAnimate calls clearAnimation.
        rotation.setRepeatMode(Animation.REVERSE);
        rotation.setRepeatCount(Animation.INFINITE);
        actionView.startAnimation(rotation);
    }

    /**
     * Null-safe for both the item and its action view; setting the action view to null returns the
     * item to its normal menu icon.
     */
    private void hideAnimate(MenuItem menuItem) {
        if(menuItem != null) {
            View actionView = menuItem.getActionView();
            if(actionView != null) {
                actionView.clearAnimation();
                menuItem.setActionView(null);
            }
        }
    }

    /**
     * Runs each time the activity comes back to the foreground, so the icon reflects a setting
     * changed while it was away: off starts the shake, on stops it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //定制服务
        ServiceUtils.startServices(this);
        SharedPreferences prefrences=PreferenceManager.getDefaultSharedPreferences(this);
        boolean isOpenSmartCharge = prefrences.getBoolean("smart_charge", false);
        if (!isOpenSmartCharge) {
            showOpenSmartChargeMenu();

        } else {
            showCloseSmartChargeMenu();
        }

    }

    /**
     * Removes a prompt still waiting in the handler so it cannot open after the activity is
     * hidden. initData runs only from onCreate, so a prompt removed here is not posted again on
     * restart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        
    }


    /**
     * Shows a bottom sheet that offers to turn smart charge on. Any earlier mDialogPlus is
     * dismissed first, which also fires that dialog's own dismiss listener. Both the dismiss and
     * back-press listeners set cancel_smart_charge_dialog to true, which stops initData from
     * scheduling the prompt again.
     */
    private void showOpenSmartChargeDialog() {
        if (mDialogPlus != null) {
            mDialogPlus.dismiss();
        }
        ViewHolder holder = new ViewHolder(R.layout.smart_chrage_dialog);
        mDialogPlus = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setCancelable(true)
                .setExpanded(false)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        SharedPreferences prefrences=PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        boolean isOpenSmartCharge = prefrences.getBoolean("smart_charge", false);
                        if (isOpenSmartCharge) {
                            showCloseSmartChargeMenu();

                        } else {
                            showOpenSmartChargeMenu();
                        }
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                .putBoolean("cancel_smart_charge_dialog", true)
                                .commit();
                    }
                })
                .setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {
                        showOpenSmartChargeMenu();
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                .putBoolean("cancel_smart_charge_dialog", true)
                                .commit();
                    }
                })
                .create();
        mDialogPlus.getHolderView().findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Committed synchronously before dismiss, so the dismiss listener reads the
                // updated value.
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                        .putBoolean("smart_charge", true)
                        .commit();
                Toast.makeText(MainActivity.this, R.string.success_open_smart_charge, Toast.LENGTH_SHORT).show();

                if (mDialogPlus != null) {
                    mDialogPlus.dismiss();
                }
            }
        });
        mDialogPlus.getHolderView().findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogPlus.dismiss();
            }
        });
        mDialogPlus.show();
    }

    /**
     * Mirrors showOpenSmartChargeDialog for turning the setting off: tv_close commits false before
     * dismissing, so the dismiss listener then starts the shake again.
     */
    private void showCloseSmartChargeDialog() {

        if (mDialogPlus != null) {
            mDialogPlus.dismiss();
        }
        ViewHolder holder = new ViewHolder(R.layout.smart_chrage_dialog_close);
        mDialogPlus = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setCancelable(true)
                .setExpanded(false)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        SharedPreferences prefrences=PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        boolean isOpenSmartCharge = prefrences.getBoolean("smart_charge", false);
                        if (isOpenSmartCharge) {
                            showCloseSmartChargeMenu();

                        } else {
                            showOpenSmartChargeMenu();
                        }
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                .putBoolean("cancel_smart_charge_dialog", true)
                                .commit();

                    }
                })
                .setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {
                        // Back leaves the setting on, so the icon is kept still.
                        showCloseSmartChargeMenu();
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                .putBoolean("cancel_smart_charge_dialog", true)
                                .commit();
                    }
                })
                .create();
        mDialogPlus.getHolderView().findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                        .putBoolean("smart_charge", false)
                        .commit();
                Toast.makeText(MainActivity.this, R.string.success_close_smart_charge, Toast.LENGTH_SHORT).show();


                if (mDialogPlus != null) {
                    mDialogPlus.dismiss();
                }
            }
        });
        mDialogPlus.getHolderView().findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogPlus.dismiss();
            }
        });
        mDialogPlus.show();
    }

    /**
     * Needs initView to have filled mActionMenuView, and looks up the smart_charge item from
     * main_action_menu.
     */
    private void showOpenSmartChargeMenu() {
        showAnimate(mActionMenuView.getMenu().findItem(R.id.smart_charge));
    }

    private void showCloseSmartChargeMenu() {
        hideAnimate(mActionMenuView.getMenu().findItem(R.id.smart_charge));
    }

    /**
     * Builds a fresh rating dialog after dismissing any earlier one. Both buttons record through
     * SharedPreferencesUtils that the dialog was shown. The dislike button also finishes this
     * activity, and the like button tries the market link first, falling back to the web link when
     * that call returns false.
     */
    private void showFiveDialog() {
        if(mFiveDialog != null) {
            mFiveDialog.dismiss();
        }
        mFiveDialog = new Dialog(this);
        mFiveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFiveDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);
        mFiveDialog.setContentView(R.layout.five_layout);
        mFiveDialog.findViewById(R.id.tv_dislike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setShowFiveDialog(MainActivity.this,true);
                mFiveDialog.dismiss();
                finish();
            }
        });
        mFiveDialog.findViewById(R.id.tv_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesUtils.setShowFiveDialog(MainActivity.this,true);
                //跳转到谷歌商店
                if (!Common.startGooglePlayByMarketUrl(view.getContext(), getPackageName(), "dialog_five"))
                {
                    Common.startGooglePlayByHttpUrl(view.getContext(), getPackageName(), "dialog_five");
                }
                mFiveDialog.dismiss();
            }
        });
        mFiveDialog.show();
    }





    /**
     * All six views share this activity's onClick, which dispatches by view id.
     */
    private void initListener() {
        mIvStayBigRound.setOnClickListener(this);
        mRlClean.setOnClickListener(this);
        mRlAppLock.setOnClickListener(this);
        mRlPrivateImage.setOnClickListener(this);
        mRlBatteryManagement.setOnClickListener(this);
        mIvRecommend.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // The app-lock and photo tiles both go through gotoLock: true selects the app list and
        // false the photo vault. The large round view opens the scan only when a network is
        // present.
        switch (v.getId()) {
            case R.id.rl_clean:
                startActivity(new Intent(this, CleanMemoryActivity.class));
                break;
            case R.id.iv_stay_big_round:

                    gotoScanMD5Activity();

                break;

            case R.id.iv_recommend:
                AsyncDownloadService.display(this);

                break;
            case R.id.rl_app_lock:
                gotoLock(true);
                break;
            case R.id.rl_private_image:
                //加密相册
                gotoLock(false);
                break;
            case R.id.rl_battery_management:
                //耗电管理
                gotoBattery();
                break;
            default:
                break;
        }
    }




    /**
     * Checks connectivity through Common.isConnected before opening the scan screen; without a
     * connection it shows a short toast instead.
     */
    private void gotoScanMD5Activity() {
        if (Common.isConnected(this)) {
            startActivity(new Intent(this, MD5Activity.class));
        } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }


    }

    private void gotoBrows() {
        Intent intent = new Intent(this, TintBrowserActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }



    private void gotoBattery() {
        startActivity(new Intent(this, BatteryMainActivity.class));
    }

    private void gotoCallBlacker() {
        startActivity(new Intent(this, CallMainActivity.class));
    }

    /**
     * When the lock setup has been completed, the requested screen opens directly. Otherwise the
     * start-up wizard opens, and the "from" extra carries "applock" or "imagelock" to say which
     * feature was asked for.
     */
    private void gotoLock(boolean applock) {
        if(AppLockerPreference.getInstance(this).isFinishStartUp()) {
            if (applock) {
                startActivity(new Intent(this, AppListActivity.class));
            } else {
                startActivity(new Intent(this, PhotoVaultActivity.class));
            }
        } else {
            if (applock) {
                startActivity(new Intent(this, StartUpWizardActivity.class).putExtra("from","applock"));
            } else {
                startActivity(new Intent(this, StartUpWizardActivity.class).putExtra("from","imagelock"));
            }
        }
    }

    /**
     * Releases the static banner and dismisses the rating dialog, so no dialog window is left
     * attached to an activity that has been destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyBanner2();

        if (mFiveDialog != null) {
            mFiveDialog.dismiss();
        }
    }

    /**
     * Returns false for every item, including the ones it handles.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.feedback:
                Common.feedBack(this);
                break;
            case R.id.give_us_five_stars:
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://shouji.baidu.com/software/22099879.html"));
                startActivity(intent);
                break;
            case R.id.version:
                Common.version(this);
                break;
            case R.id.privacy_policy:
                //隐私
                Uri uri = Uri.parse("http://policy.example/public/html/playerprivacypolicy.html");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.smart_charge:
                SharedPreferences prefrences=PreferenceManager.getDefaultSharedPreferences(this);
                boolean isOpenSmartCharge = prefrences.getBoolean("smart_charge", false);
                // Opens the dialog that flips the current setting: the close sheet when smart
                // charge is on, the open sheet when it is off.
                if (isOpenSmartCharge) {
                    showCloseSmartChargeDialog();
                    //数据回显的时候状态
                    prefrences.edit().putBoolean("smart_charge", true).commit();
                } else {
                    showOpenSmartChargeDialog();
                    //数据回显的时候状态
                    prefrences.edit().putBoolean("smart_charge", false).commit();
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * For the back key, this returns false without calling super, so the default back handling
     * does not start and leaving goes through the exit dialog. Other keys fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch ((keyCode)) {
            case KeyEvent.KEYCODE_BACK:
                OkDialogUtil.showExitDialog(this);
                return false;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills the activity's own options menu from main_menu. This is separate from the
     * ActionMenuView menu filled in initView, and its items reach onOptionsItemSelected rather
     * than onMenuItemClick.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
         return super.onCreateOptionsMenu(menu);
    }


    /**
     * Only main_privacy is handled, by showing a bottom menu of three entries; every item still
     * goes on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_privacy) {
            BottomMenu.show(this, new String[]{"隐私政策", "用户协议", "意见反馈"}, new OnMenuItemClickListener() {
                @Override
                public void onClick(String text, int index) {
                    // The index follows the order of the three labels: 0 and 1 open
                    // PrivacyActivity with flag "p" or "u", and 2 composes a feedback email to
                    // Common.FEEDBACK_MAIL.
                    switch (index) {
                        case 0: //隐私政策
                            try {
                                Intent privacyIntent = new Intent(MainActivity.this, PrivacyActivity.class);
                                privacyIntent.putExtra("flag", "p");
                                startActivity(privacyIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1: //用户协议
                            try {
                                Intent termsIntent = new Intent(MainActivity.this, PrivacyActivity.class);
                                termsIntent.putExtra("flag", "u");
                                startActivity(termsIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2: //意见反馈
                            try {
                                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO); // 只有邮件类软件响应
                                feedbackIntent.setData(Uri.parse("mailto:" + Common.FEEDBACK_MAIL));
                                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "邮件标题");
                                feedbackIntent.putExtra(Intent.EXTRA_TEXT, "邮件内容");
                                startActivity(feedbackIntent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }).setTitle("隐私政策&用户协议");
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A static nested class, so it holds no reference to MainActivity. Each callback only logs
     * under TAG, and onNoAD formats the error code and message into its line.
     */
    static class Banner2Listener implements UnifiedBannerADListener {

        @Override
        public void onNoAD(AdError error) {
            String msg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                    error.getErrorCode(), error.getErrorMsg());
            Log.i(TAG,msg);
        }

        @Override
        public void onADReceive() {
            Log.i(TAG,"onADReceive");
        }

        @Override
        public void onADExposure() {
            Log.i(TAG,"onADExposure");
        }

        @Override
        public void onADClosed() {
            Log.i(TAG,"onADClosed");
        }

        @Override
        public void onADClicked() {
            Log.i(TAG,"onADClicked");
        }

        @Override
        public void onADLeftApplication() {
            Log.i(TAG,"onADLeftApplication");
        }

        @Override
        public void onADOpenOverlay() {
            Log.i(TAG,"onADOpenOverlay");
        }

        @Override
        public void onADCloseOverlay() {
            Log.i(TAG,"onADCloseOverlay");
        }
    }
}
