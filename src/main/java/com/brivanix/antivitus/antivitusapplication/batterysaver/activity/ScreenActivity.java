/*
 * Shows a full-screen status page with the clock, date, RAM use, free storage and battery charge;
 * each percentage appears as a text label and a ring. setData fills the clock, date, RAM and
 * storage once in onCreate and again on every time-tick broadcast, while battery-changed
 * broadcasts update only the battery pair. The receiver stays registered from onCreate until
 * onDestroy. Swiping the sliding layout or pressing home closes the page, the back key is
 * swallowed, and the settings icon opens the battery settings on top of the main and battery
 * screens.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.activity.MainActivity;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.view.SildingFinishLayout;
import com.brivanix.antivitus.antivitusapplication.utils.Common;
import com.brivanix.antivitus.antivitusapplication.utils.TimeUtils;
import com.brivanix.antivitus.antivitusapplication.view.ColorfulRingProgressView;

public class ScreenActivity extends UnLockActivity {
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_data)
    TextView mTvData;
    @BindView(R.id.tv_storge)
    TextView mTvStorge;
    @BindView(R.id.crpv_storage)
    ColorfulRingProgressView mCrpvStorage;
    @BindView(R.id.tv_ram)
    TextView mTvRam;
    @BindView(R.id.crpv_ram)
    ColorfulRingProgressView mCrpvRam;
    @BindView(R.id.tv_electricity)
    TextView mTvElectricity;
    @BindView(R.id.crpv_electricity)
    ColorfulRingProgressView mCrpvElectricity;
    @BindView(R.id.sildingFinishLayout)
    SildingFinishLayout mSildingFinishLayout;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;

    private int level;
    private int scale;
    private int currentBattery;
    private long mTotoalMem;
    private long mUsedMem;
    private long mAvailMem;
    private int mUsedPercent;
    private int mStoragePercent;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(Intent.ACTION_TIME_TICK)) {
                setData(context);
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                // Integer percent of charge, for example level 45 of scale 50 gives 45*100/50 =
                // 90, shown as "90%"; a fraction is truncated, so level 1 of scale 3 gives 33.
                currentBattery = level * 100 / scale;
                mTvElectricity.setText(currentBattery + "%");
                mCrpvElectricity.setPercent(currentBattery);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView or the framework throws;
        // FLAG_DISMISS_KEYGUARD lets the window appear over a non-secure lock screen and dismiss
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.screen_layout);
        ButterKnife.bind(this);
        mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);

        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                finish();
            }
        });

        // Fills the fields right away instead of waiting up to a minute for the first tick.
        setData(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Battery-changed is a sticky broadcast, so registering delivers the current battery state
        // at once and the battery ring is set without waiting for a change.
        registerReceiver(mReceiver, intentFilter);
        mIvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent[] intents = new Intent[3];
                intents[0] = new Intent(ScreenActivity.this, MainActivity.class);
                intents[1] = new Intent(ScreenActivity.this, BatteryMainActivity.class);
                intents[2] = new Intent(ScreenActivity.this, BatterySettingActivity.class);
                // startActivities stacks the three screens in order with settings on top, so going
                // back from settings reaches the battery screen and then the main screen.
                startActivities(intents);
            }
        });
    }

    private void setData(final Context context) {
        // set time texts
        mTvTime.setText(TimeUtils.getHHmm(System.currentTimeMillis()));
        mTvData.setText(TimeUtils.getWeekMMdd(context, System.currentTimeMillis(), true));

        // set Ram
        mAvailMem = Common.getAvailMemory(context);
        mTotoalMem = Common.getTotalMemory(context);
        // Used RAM is total minus available, and 100 is multiplied in before dividing so integer
        // math keeps whole percents: total 4000 and available 1000 give 100*3000/4000 = 75.
        mUsedMem = mTotoalMem - mAvailMem;
        mUsedPercent = (int) (100 * mUsedMem / mTotoalMem);
        mTvRam.setText(mUsedPercent + "%");
        mCrpvRam.setPercent(mUsedPercent);


        // set storage
        try {
            long externalStorageRemain = 0;
            long externalStorageTotal = 0;
            if (Common.externalMemoryAvailable()) {
                externalStorageRemain = Common.getAvailableExternalMemorySize();// 剩余存储空间大小
                externalStorageTotal = Common.getTotalExternalMemorySize();// 总空间
            }
            long internalStorageRemain = Common.getAvailableInternalMemorySize();// 剩余存储空间大小
            long internalStorageTotal = Common.getTotalInternalMemorySize();// 内部存储中总的大小
            // The ring shows free space, not used space: remaining over total across internal
            // storage plus external, which counts only when externalMemoryAvailable reports true.
            // For example, external 10 of 40 and internal 20 of 60 give 100*30/100 = 30. A zero
            // total throws ArithmeticException, and the catch then shows 0.
            mStoragePercent = (int) (100 * (externalStorageRemain + internalStorageRemain) / (externalStorageTotal + internalStorageTotal));
        } catch (Exception e) {
            mStoragePercent = 0;
            e.printStackTrace();
        }
        mTvStorge.setText(mStoragePercent + "%");
        mCrpvStorage.setPercent(mStoragePercent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps this page up; only the swipe or a home key event closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the destroyed activity would leak
        // the receiver.
        unregisterReceiver(mReceiver);
    }
}
