/*
 * Shows the battery's charge, temperature and health with estimated hours of use left, next to
 * quick toggles for Wi-Fi, Bluetooth, brightness, GPS, airplane mode, mobile data, sound and
 * screen timeout. onCreate binds the views and runs initData, which fills the shared ConstantData
 * lookup tables and stores the screen size and device-size flag. onResume re-creates and registers
 * the battery, Wi-Fi, Bluetooth, airplane-mode and GPS receivers. Each battery broadcast writes
 * its readings into ConstantData.btInfo_Data, then baterrylevel redraws the charge icon and
 * layout_view_display refreshes the toggle icons and reattaches the click listeners. Each listener
 * reads the current system state, moves it one step on and writes it back or opens the matching
 * settings page.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.util.LruCache;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.data.ConstantData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fields here are shared by the lifecycle callbacks, the registered receivers and the click
 * listeners, which all run on the main thread and read and write the same state.
 */
public class BatteryMainActivity extends UnLockActivity {
    /**
     * Set in initData and again in onResume; onDestroy writes through it, so initData must have
     * run first.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private LocationManager locationManager;

    public NotificationManager notificationMgr;
    private BroadcastReceiver batteryInfoReceiver;
    /**
     * Public and static, and fetched again in initData and onResume, so it holds the most recent
     * ConnectivityManager this activity obtained.
     */
    public static ConnectivityManager connMgr = null;

    /**
     * Per-app heap limit in megabytes, as ActivityManager.getMemoryClass reports it; used only to
     * size the bitmap cache.
     */
    private int memClass;
    private int cacheSize;
    private int width;
    private int height;
    /**
     * Screen size bucket from isTablet: 1 small, 2 normal or undefined, 3 large, 4 extra large.
     * Values of 3 and up switch the sound toggle from ringer mode to music volume.
     */
    private int devicesize_flag;

    private boolean flightmode_enable;
    private boolean gps_enabled = false;
    private boolean mobiledata = false;

    /**
     * Raw extras from the last ACTION_BATTERY_CHANGED broadcast; any missing int extra defaults to
     * 0. Temperature is in tenths of a degree Celsius, as BatteryManager reports it.
     */
    private int health;
    private int icon_small;
    private int plugged;
    private boolean present;
    private String technology;
    private int temperature;
    private int voltage;
    private int level;
    private int status;
    private int scale;

    /**
     * Does two jobs: it holds the screen-off timeout in milliseconds after a settings read, and
     * the step index 0–5 after a timeout click computes the next step.
     */
    private int setTimeout = 0;
    private WindowManager.LayoutParams lp;
    private AudioManager audio_mngr;
    private int sound_mode;
    /**
     * System brightness on the 0–255 scale; 25 is the fallback when the setting cannot be read.
     */
    private int curBrightnessValue = 25;
    /**
     * Brightness step 0–5 that the next brightness click advances from; layout_for_options derives
     * it from curBrightnessValue.
     */
    private int brighnessvalue = 0;
    private Window window;

    private BluetoothAdapter mBluetoothAdapter;

    private WifiManager wifiManager;

    @BindView(R.id.appBarLayout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.iv_battery)
    ImageView mIvBattery;
    @BindView(R.id.progress_text)
    TextView mProgressText;
    @BindView(R.id.imgbtnwifi)
    ImageView mImgbtnwifi;
    @BindView(R.id.txtwifioption)
    TextView mTxtwifioption;
    @BindView(R.id.llwifi)
    LinearLayout mLlwifi;
    @BindView(R.id.imgbtnbluetooth)
    ImageView mImgbtnbluetooth;
    @BindView(R.id.txtbluetoothoption)
    TextView mTxtbluetoothoption;
    @BindView(R.id.llbluetooth)
    LinearLayout mLlbluetooth;
    @BindView(R.id.imgbtnbrightness)
    ImageView mImgbtnbrightness;
    @BindView(R.id.txtbrightnessoption)
    TextView mTxtbrightnessoption;
    @BindView(R.id.llbrightness)
    LinearLayout mLlbrightness;
    @BindView(R.id.imgbtngps)
    ImageView mImgbtngps;
    @BindView(R.id.txtgpsoption)
    TextView mTxtgpsoption;
    @BindView(R.id.llgps)
    LinearLayout mLlgps;
    @BindView(R.id.imgbtnFlightmode)
    ImageView mImgbtnFlightmode;
    @BindView(R.id.txtFlightmodeoption)
    TextView mTxtFlightmodeoption;
    @BindView(R.id.llFlightmode)
    LinearLayout mLlFlightmode;
    @BindView(R.id.imgbtnData)
    ImageView mImgbtnData;
    @BindView(R.id.txtData)
    TextView mTxtData;
    @BindView(R.id.llData)
    LinearLayout mLlData;
    @BindView(R.id.imgbtnSound)
    ImageView mImgbtnSound;
    @BindView(R.id.txtSound)
    TextView mTxtSound;
    @BindView(R.id.llSound)
    LinearLayout mLlSound;
    @BindView(R.id.imgbtnTimeout)
    ImageView mImgbtnTimeout;
    @BindView(R.id.txtTimeout)
    TextView mTxtTimeout;
    @BindView(R.id.llTimeout)
    LinearLayout mLlTimeout;
    @BindView(R.id.lblstandby)
    TextView mLblstandby;
    @BindView(R.id.txtstandby)
    TextView mTxtstandby;
    @BindView(R.id.llstandby)
    LinearLayout mLlstandby;
    @BindView(R.id.lblphone)
    TextView mLblphone;
    @BindView(R.id.txtphone)
    TextView mTxtphone;
    @BindView(R.id.llphone)
    LinearLayout mLlphone;
    @BindView(R.id.lblNetwork)
    TextView mLblNetwork;
    @BindView(R.id.txtNetwork)
    TextView mTxtNetwork;
    @BindView(R.id.llnetwork)
    LinearLayout mLlnetwork;
    @BindView(R.id.lblmusic)
    TextView mLblmusic;
    @BindView(R.id.txtMusic)
    TextView mTxtMusic;
    @BindView(R.id.llmusic)
    LinearLayout mLlmusic;
    @BindView(R.id.lblvideo)
    TextView mLblvideo;
    @BindView(R.id.txtVideo)
    TextView mTxtVideo;
    @BindView(R.id.llvideo)
    LinearLayout mLlvideo;
    @BindView(R.id.lbltemperature)
    TextView mLbltemperature;
    @BindView(R.id.lblhealth)
    TextView mLblhealth;

    /**
     * Charge as a whole percentage, recomputed from level and scale by the receiver and by
     * baterrylevel.
     */
    private int currentPercent = 0;

    /**
     * Holds the raw EXTRA_LEVEL value, which the usage estimates divide by 100.
     */
    private int intLevel;
    /**
     * Created in onResume only to check that some activity can handle the power usage summary
     * action; it is not started here.
     */
    private Intent intentBatteryUsage;

    /**
     * Byte-sized LRU cache: its capacity is cacheSize and sizeOf reports each bitmap's byte count.
     */
    private LruCache<String, Bitmap> bitmapCache;
    private BatteryWIFIReceiver wifireceiver;
    private BatteryBluetoothReceiver bluetoothreceiver;
    private BatteryFlightModeReceiver flightmodereceiver;
    private BatteryGPSModeReceiver gpsmodereceiver;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_main);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.battery_activity_name);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

        }
        initData();

    }

    /**
     * From API 24 on, opens the notification policy access page when this app has not been granted
     * Do Not Disturb access; below 24 it does nothing.
     */
    private void getDoNotDisturb() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if ((Build.VERSION.SDK_INT >= 24)) {//勿擾模式需手動開啟權限
            if (!notificationManager.isNotificationPolicyAccessGranted()) {//沒開權限顯示給使用者手動開啟
                Intent policyIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(policyIntent);
            }
        }
    }


    /**
     * Inflates the battery menu; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.battery_activtiy_main, menu);
        return true;
    }

    /**
     * The toolbar's up arrow closes this screen and the settings item opens
     * BatterySettingActivity. Every item, handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_setting:
                startActivity(new Intent(this, BatterySettingActivity.class));
                break;
        }
        return true;
    }


    /**
     * One-time setup run from onCreate: stores preference flags, sizes the bitmap cache, records
     * screen metrics and the size flag in ConstantData, fetches system services and fills the
     * battery code tables.
     */
    private void initData() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // connecting_plug is written true here and false in onDestroy, so it is true from creation
        // until onDestroy runs.
        editor.putBoolean("connecting_plug", true);
        editor.commit();

        memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
        // One tenth of the heap limit, in bytes; a memory class of 64 gives 1024 * 1024 * 64 / 10
        // = 6710886 bytes.
        cacheSize = 1024 * 1024 * memClass / 10;

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bytes per bitmap are rows times bytes per row; a 100 x 100 ARGB_8888 bitmap has
                // 400 bytes per row and counts as 40000.
                return bitmap.getHeight() * bitmap.getRowBytes();
            }
        };
        // 获取设备的屏幕分辨率
        Display display = getWindowManager().getDefaultDisplay();
        // Pixel size of the default display. Copied into ConstantData so layout_for_options can
        // hide the option labels on screens 480 pixels wide or narrower.
        width = display.getWidth();
        height = display.getHeight();

        ConstantData.screenwidth = width;
        ConstantData.screenheight = height;
        Log.e("width", "" + width);
        Log.e("height", "" + height);
        Log.e("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT + "");

        // The flag goes to ConstantData, which layout_for_options reads for text sizing, and to
        // preferences under devicesize_flag.
        devicesize_flag = isTablet(this);
        ConstantData.devicesize_flag = devicesize_flag;

        editor.putInt("devicesize_flag", devicesize_flag);
        editor.commit();
        locationManager = (LocationManager)getSystemService(this.LOCATION_SERVICE);
        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        audio_mngr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // startflag is written false on creation and true in onDestroy.
        editor.putBoolean("startflag", false);
        editor.commit();

        // 电池健康值
        ConstantData.bat_health_hashTable.put("0", "Unknown"); // "未知错误"
        // Keys are BatteryManager health codes written as strings, because layout_for_options
        // looks them up with getHealth() + ""; 2 is BATTERY_HEALTH_GOOD and 7 is
        // BATTERY_HEALTH_COLD.
        ConstantData.bat_health_hashTable.put("1", "Unknown"); // "未知"
        ConstantData.bat_health_hashTable.put("2", "Good"); // "良好"
        ConstantData.bat_health_hashTable.put("3", "Over Heat"); // "过热";
        ConstantData.bat_health_hashTable.put("4", "Dead"); // "没电";
        ConstantData.bat_health_hashTable.put("5", "Over Voltage"); // "过电压";
        ConstantData.bat_health_hashTable.put("6", "Unspecified Failure"); // "未知错误";
        ConstantData.bat_health_hashTable.put("7", "Cold"); // "温度过低"

        // 电池状态
        ConstantData.bat_status_hashTable.put("0", "Unknown"); // "未知"
        // Keys follow the BatteryManager status codes: 2 charging, 3 discharging, 4 not charging,
        // 5 full.
        ConstantData.bat_status_hashTable.put("1", "Unknown"); // "未知"
        ConstantData.bat_status_hashTable.put("2", "Charging"); // "充电中"
        ConstantData.bat_status_hashTable.put("3", "Discharging"); // "放电中"
        ConstantData.bat_status_hashTable.put("4", "Not Charging"); // "没充电"
        ConstantData.bat_status_hashTable.put("5", "Full"); // "充满"

        // 充电方式
        ConstantData.bat_plugged_hashTable.put("0", "Unknown"); // "没充电"
        // Keys follow the EXTRA_PLUGGED values: 1 AC, 2 USB, 4 wireless. 0 means no charger and 3
        // has no matching constant, so both read Unknown.
        ConstantData.bat_plugged_hashTable.put("1", "AC"); // "AC充电"
        ConstantData.bat_plugged_hashTable.put("2", "USB"); // "USB充电"
        ConstantData.bat_plugged_hashTable.put("3", "Unknown"); // "未知"
        ConstantData.bat_plugged_hashTable.put("4", "Wireless"); // "无线充电"
    }

    /**
     * Masks the size bits of screenLayout and maps them to 1 small, 2 normal, 3 large, 4 extra
     * large. At most one size matches, so the later checks override the earlier ones; an undefined
     * size (0) falls through to 2. The literal 4 compared for xlarge is the value of
     * Configuration.SCREENLAYOUT_SIZE_XLARGE.
     */
    @SuppressLint("NewApi")
    public int isTablet(Context mContext) {

        Log.e("screenLayout",
                "" + mContext.getResources().getConfiguration().screenLayout);
        Log.e("SCREENLAYOUT_SIZE_MASK", "" + Configuration.SCREENLAYOUT_SIZE_MASK);
        boolean xlarge = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean normaldevice = (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
        boolean smalldevice = (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;

        int flag;

        // Everything that is not small starts at 2, so an undefined size ends up as 2 unless large
        // or xlarge matches below.
        if (smalldevice) {
            flag = 1;
        } else {
            flag = 2;
        }
        if (normaldevice) {
            flag = 2;
        }
        if (large) {
            flag = 3;
        }
        if (xlarge) {
            flag = 4;
        }
        return flag;
    }

    /**
     * Runs on each return to the screen: redraws from cached battery data, then swaps every
     * receiver for a new instance so that only one of each stays registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Preferences and services are fetched again because onResume can run without a new
        // onCreate.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        locationManager = (LocationManager)getSystemService(this.LOCATION_SERVICE);

        // 调用界面
        if (ConstantData.btInfo_Data.getLevel() == 0
                || ConstantData.btInfo_Data.getScale() == 0) {
            // A zero level or scale leaves the charge icon untouched; baterrylevel makes the same
            // check, since it divides by scale.
            ;
        } else {
            baterrylevel(ConstantData.btInfo_Data.getLevel(),
                    ConstantData.btInfo_Data.getScale());
        }

        // Only shows a toast when no activity resolves ACTION_POWER_USAGE_SUMMARY; resolveActivity
        // returns null in that case.
        intentBatteryUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);

        if (getPackageManager().resolveActivity(intentBatteryUsage, 0) == null) {
            Toast.makeText(this, "Not Support!", Toast.LENGTH_LONG).show();
        }

        // Unregisters the previous receiver before creating a new one, so repeated onResume calls
        // do not stack registrations. unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered, and that exception is logged here.
        try {
            if (batteryInfoReceiver != null)
                unregisterReceiver(batteryInfoReceiver);
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        // Copies every battery extra into fields and into ConstantData.btInfo_Data, then redraws
        // the charge icon and the whole options layout from that shared copy.
        batteryInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL,
                        0);
                plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                present = intent.getExtras().getBoolean(
                        BatteryManager.EXTRA_PRESENT);
                technology = intent.getExtras().getString(
                        BatteryManager.EXTRA_TECHNOLOGY);
                temperature = intent.getIntExtra(
                        BatteryManager.EXTRA_TEMPERATURE, 0);
                voltage = intent
                        .getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

                // Integer percentage: level 45 of scale 100 gives 45, and level 90 of scale 200
                // also gives 45; level 1 of scale 3 truncates to 33.
                currentPercent = (level * 100) / scale;

                // Stored in the shared ConstantData object so onResume and the other receivers can
                // redraw without waiting for a new battery broadcast.
                ConstantData.btInfo_Data.setHealth(health);
                ConstantData.btInfo_Data.setLevel(level);
                ConstantData.btInfo_Data.setPlugged(plugged);
                ConstantData.btInfo_Data.setScale(scale);
                ConstantData.btInfo_Data.setStatus(status);
                ConstantData.btInfo_Data.setTechnology(technology);
                ConstantData.btInfo_Data.setTemperature(temperature);
                ConstantData.btInfo_Data.setVoltage(voltage);

                baterrylevel(ConstantData.btInfo_Data.getLevel(),
                        ConstantData.btInfo_Data.getScale());
                layout_view_display();
            }
        };
        ConstantData.connectToBatteryService(this);


        // Same cleanup as for the battery receiver, done before the new instances are created and
        // registered below.
        try {
            if (wifireceiver != null) {
                unregisterReceiver(wifireceiver);
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        try {
            if (bluetoothreceiver != null) {
                unregisterReceiver(bluetoothreceiver);
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        try {
            if (flightmodereceiver != null) {
                unregisterReceiver(flightmodereceiver);
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        try {
            if (gpsmodereceiver != null) {
                unregisterReceiver(gpsmodereceiver);
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }


        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away and the screen fills in without waiting for a change.
        registerReceiver(batteryInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        // Each of the four receivers is a new inner-class instance whose reference is kept so
        // onResume and onDestroy can unregister it.
        wifireceiver = new BatteryWIFIReceiver();
        // Register the broadcast receiver with the intent to get message about
        // wifi event
        IntentFilter filter = new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifireceiver, filter);

        bluetoothreceiver = new BatteryBluetoothReceiver();
        // Register the broadcast receiver with the intent to get message about
        // bluetooth event
        IntentFilter bluetoothFilter = new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothreceiver, bluetoothFilter);


        // An airplane-mode change redraws the layout, which updates the flight icon after a change
        // made in the system settings.
        flightmodereceiver = new BatteryFlightModeReceiver();
        registerReceiver(flightmodereceiver, new IntentFilter(
                Intent.ACTION_AIRPLANE_MODE_CHANGED));

        // Location provider changes redraw the layout, which is how the GPS icon catches up after
        // the location settings page returns.
        gpsmodereceiver = new BatteryGPSModeReceiver();
        registerReceiver(gpsmodereceiver, new IntentFilter(
                LocationManager.PROVIDERS_CHANGED_ACTION));

    }


    /**
     * Entry point used by the receivers to redraw the options; it runs layout_for_options in full.
     */
    public void layout_view_display() {
        layout_for_options();

    }

    /**
     * Reads battery data and system settings into the labels and toggle icons, then attaches click
     * listeners to each toggle row. It runs on every battery, Bluetooth, airplane-mode or GPS
     * broadcast, so each run replaces the listeners with new ones that share the activity's
     * fields.
     */
    @SuppressLint("NewApi")
    private void layout_for_options() {
        // Converts tenths of a degree Celsius to Fahrenheit: 305 becomes 30.5 * 1.8 + 32 = 86.9.
        Float ftemp = Float.parseFloat(ConstantData.btInfo_Data.getTemperature() + "") * 1.8f / 10.0f + 32;
        mLbltemperature.setText(ftemp+"℉");
        // The health code is turned into a string key for the table filled in initData.
        String bat_health = ConstantData.bat_health_hashTable.get(ConstantData.btInfo_Data.getHealth() + "");
        mLblhealth.setText(bat_health);

        // The estimates scale a full-charge figure in hours by the raw level as a percentage: a
        // standbytime of "300" with level 50 shows 300 * 50 / 100 = 150 h. Integer division drops
        // fractions, so 7 * 15 / 100 shows 1 h. Only standbytime is checked for null before all
        // five values are parsed.
        if (ConstantData.standbytime != null) {
            Log.e("ConstantData", ConstantData.standbytime +"");
            intLevel = ConstantData.btInfo_Data.getLevel();
            Log.e("intLevel",  intLevel + "");
            mTxtstandby.setText(Integer.parseInt(ConstantData.standbytime)
                    * intLevel / 100 + " h");

            mTxtphone.setText(Integer.parseInt(ConstantData.talktime) * intLevel
                    / 100 + " h");
            mTxtNetwork.setText(Integer.parseInt(ConstantData.internet) * intLevel
                    / 100 + " h");

            mTxtMusic.setText(Integer.parseInt(ConstantData.music) * intLevel / 100
                    + " h");

            // Video follows the same formula as the other estimates; its value is kept in a local
            // so it can be logged before it is shown.
            int video = Integer.parseInt(ConstantData.video) * intLevel / 100;
            Log.e("Videodisplay", ConstantData.video +"");
            Log.e("intLevel",  intLevel + "");
            mTxtVideo.setText(video + " h");
        }

        // Extra-large devices (flag 4) get the large text dimension on every option label. Smaller
        // devices keep the layout's sizes, and screens 480 pixels wide or narrower hide the labels
        // so that only the icons show.
        if (ConstantData.devicesize_flag > 3) {
            mTxtwifioption.setTextSize(getResources().getDimension(
                    R.dimen.textlargesize));
            mTxtbluetoothoption.setTextSize(getResources().getDimension(
                    R.dimen.textlargesize));
            mTxtbrightnessoption.setTextSize(getResources().getDimension(
                    R.dimen.textlargesize));
            mTxtgpsoption.setTextSize(getResources().getDimension(R.dimen.textlargesize));
            mTxtFlightmodeoption.setTextSize(getResources().getDimension(R.dimen.textlargesize));
            mTxtData.setTextSize(getResources().getDimension(R.dimen.textlargesize));
            mTxtSound.setTextSize(getResources().getDimension(R.dimen.textlargesize));
            mTxtTimeout.setTextSize(getResources().getDimension(R.dimen.textlargesize));

        } else {
            if (ConstantData.screenwidth <= 480) {
                mTxtwifioption.setVisibility(View.GONE);
                mTxtbluetoothoption.setVisibility(View.GONE);
                mTxtgpsoption.setVisibility(View.GONE);
                mTxtFlightmodeoption.setVisibility(View.GONE);
                mTxtbrightnessoption.setVisibility(View.GONE);
                mTxtData.setVisibility(View.GONE);
                mTxtSound.setVisibility(View.GONE);
                mTxtTimeout.setVisibility(View.GONE);
            }
        }

        // TimeOut
        setTimeout = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 0);

        // A missing timeout setting reads as 0 through the default argument passed to getInt.
        Log.e("getTimeout", setTimeout + "");
        // Only the six timeouts the toggle cycles through get their own icon; any other value,
        // including 0 and 45000, shows the 15-second icon.
        if (setTimeout == 15000L) {
            mImgbtnTimeout.setImageResource(R.drawable.timeout_15s36);
        } else if (setTimeout == 30000L) {
            mImgbtnTimeout.setImageResource(R.drawable.timeout_30s_36);
        } else if (setTimeout == 60000L) {
            mImgbtnTimeout.setImageResource(R.drawable.timeout_1m_36);
        } else if (setTimeout == 120000L) {
            mImgbtnTimeout.setImageResource(R.drawable.timeout_2m_36);
        } else if (setTimeout == 600000L) {
            mImgbtnTimeout.setImageResource(R.drawable.timeout_10m_36);
        } else if (setTimeout == 1800000L) {
            mImgbtnTimeout.setImageResource(R.drawable.timeout_30m_36);
        } else {
            mImgbtnTimeout.setImageResource(R.drawable.timeout_15s36);

        }

        // SoundMode
        if (devicesize_flag >= 3) {
            // Large and extra-large devices show music volume in bands: 0 or below is silent, 1–2
            // low, 3–6 medium, 7 and up high. Smaller devices show the ringer mode instead.
            sound_mode = audio_mngr
                    .getStreamVolume(AudioManager.STREAM_MUSIC);

            if (sound_mode <= 0) {
                mImgbtnSound.setImageResource(R.drawable.silent_32);
            } else if (sound_mode <= 2) {
                mImgbtnSound.setImageResource(R.drawable.sound_1_32);
            } else if (sound_mode >= 7) {
                mImgbtnSound.setImageResource(R.drawable.sound_3_32);
            } else {
                mImgbtnSound.setImageResource(R.drawable.sound_2_32);
            }

        } else {
            // Ringer modes other than silent, vibrate and normal leave the icon as it was.
            sound_mode = audio_mngr.getRingerMode();
            if (sound_mode == AudioManager.RINGER_MODE_SILENT) {
                mImgbtnSound.setImageResource(R.drawable.silent_32);
            } else if (sound_mode == AudioManager.RINGER_MODE_VIBRATE) {
                mImgbtnSound.setImageResource(R.drawable.vibrate_32);
            } else if (sound_mode == AudioManager.RINGER_MODE_NORMAL) {
                mImgbtnSound.setImageResource(R.drawable.sound_3_32);
            }
        }


        // brightness
        window = getWindow();
        // lp is the window's attribute object; the brightness listener changes lp.screenBrightness
        // and passes lp back to setAttributes to apply it.
        lp = window.getAttributes();

        try {
            // getInt without a default throws SettingNotFoundException when the setting is absent;
            // the catch then uses 25, which maps to step 1.
            curBrightnessValue = android.provider.Settings.System.getInt(
                    getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Log.e("curBrightnessValue", curBrightnessValue + "");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());

            curBrightnessValue = 25;
            Toast.makeText(
                    BatteryMainActivity.this,
                    getResources().getString(
                            R.string.battery_setting_not_found),
                    Toast.LENGTH_SHORT).show();

        }
        // Buckets the 0–255 system brightness into the step the next click will advance from. 1–25
        // is step 1, 26–63 is step 2, 64–127 is step 3, 128–191 is step 4, and 192–255 is step 0, so the next click
        // goes to step 1. A reading of 0 leaves the current step as it was.
        if (curBrightnessValue != 0) {
            if ((curBrightnessValue) <= 25) {

                brighnessvalue = 1;
                mImgbtnbrightness.setImageResource(R.drawable.brightness_1_36);

            } else if ((curBrightnessValue) <= 63) {

                brighnessvalue = 2;
                mImgbtnbrightness.setImageResource(R.drawable.brightness_2_36);

            } else if ((curBrightnessValue) <= 127) {
                brighnessvalue = 3;
                mImgbtnbrightness.setImageResource(R.drawable.brightness_3_36);
            } else if ((curBrightnessValue) <= 191) {
                brighnessvalue = 4;
                mImgbtnbrightness.setImageResource(R.drawable.brightness_4_36);
            } else if ((curBrightnessValue) <= 255) {
                brighnessvalue = 0;
                mImgbtnbrightness.setImageResource(R.drawable.brightness_5_36);

            }
        }

        //bluetooth
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, and the toast repeats on each
        // redraw. For an adapter that is turning on or off, neither branch matches and the icon
        // stays as it was.
        if (mBluetoothAdapter == null) {
            Toast.makeText(
                    BatteryMainActivity.this,
                    R.string.battery_device_does_not_support_bluetooth,
                    Toast.LENGTH_SHORT).show();
        } else {

            if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                mImgbtnbluetooth
                        .setImageResource(R.drawable.bluetooh_36);
            } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                mImgbtnbluetooth.setImageResource(R.drawable.bluetooh36);
            }

        }

        // WIFI
        wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        // Wi-Fi states that are not fully enabled, including turning on, show the off icon.
        if (wifiManager.isWifiEnabled()) {
            mImgbtnwifi.setImageResource(R.drawable.wifi_36);
        }else{
            mImgbtnwifi.setImageResource(R.drawable.wifi36);
        }

        //gps
        locationManager = (LocationManager)getSystemService(this.LOCATION_SERVICE);
        // Reads only the GPS provider; network location does not affect this icon.
        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.e("gps_enabled", gps_enabled+"");
        if (gps_enabled == true) {
            mImgbtngps.setImageResource(R.drawable.gps_36);
        }else{
            mImgbtngps.setImageResource(R.drawable.gps36);
        }

        //Flightmode
        try {
            // The airplane-mode flag lives in Settings.System before API 17 (JELLY_BEAN_MR1) and
            // in Settings.Global from then on; the default 0 counts as off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                flightmode_enable = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
            } else {
                flightmode_enable = Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
            }
            if (flightmode_enable == true) {
                mImgbtnFlightmode.setImageResource(R.drawable.flight_36);
            }else{
                mImgbtnFlightmode.setImageResource(R.drawable.flight36);
            }

            Log.e("flightmode_enable", flightmode_enable + "");
        }catch (Exception e){
            Toast.makeText(BatteryMainActivity.this,
                    getResources().getString(R.string.battery_setting_not_found),
                    Toast.LENGTH_SHORT).show();
        }

        // Read through reflection; any failure makes mobiledata_enable_disable return false, which
        // shows the off icon.
        mobiledata = mobiledata_enable_disable();
        if (mobiledata) {

            mImgbtnData.setImageResource(R.drawable.data_36);
        } else {
            mImgbtnData.setImageResource(R.drawable.data36);
        }

        //DATA
        mLlData.setOnClickListener(new View.OnClickListener() {
            // Reads the current data state and asks for the opposite. The icon changes only when
            // turnOnDataConnection returns true, so a failed reflective call leaves the old icon.
            public void onClick(View v) {
                mobiledata = mobiledata_enable_disable();
                if (mobiledata) {
                    if (turnOnDataConnection(false, BatteryMainActivity.this)) {
                        mImgbtnData.setImageResource(R.drawable.data36);
                    }
                } else {
                    if (turnOnDataConnection(true, BatteryMainActivity.this)) {
                        mImgbtnData.setImageResource(R.drawable.data_36);
                    }
                }
            }
        });


        //TimeOut
        mLlTimeout.setOnClickListener(new View.OnClickListener() {
            // Advances the timeout one step, 15s → 30s → 1m → 2m → 10m → 30m → 15s. setTimeout
            // takes the index of the next value: a current 60000 ms gives step 3, which
            // setTimeout_screen_off writes as 120000 ms. Unlisted values restart at step 0.
            public void onClick(View v) {

                setTimeout = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, 0);
                Log.e("setTimeout", setTimeout + "");

                if (setTimeout == 15000L) {
                    setTimeout = 1;
                    mImgbtnTimeout.setImageResource(R.drawable.timeout_30s_36);
                } else if (setTimeout == 30000L) {
                    setTimeout = 2;
                    mImgbtnTimeout.setImageResource(R.drawable.timeout_1m_36);
                } else if (setTimeout == 60000L) {
                    setTimeout = 3;
                    mImgbtnTimeout.setImageResource(R.drawable.timeout_2m_36);
                } else if (setTimeout == 120000L) {
                    setTimeout = 4;
                    mImgbtnTimeout.setImageResource(R.drawable.timeout_10m_36);
                } else if (setTimeout == 600000L) {
                    setTimeout = 5;
                    mImgbtnTimeout.setImageResource(R.drawable.timeout_30m_36);
                } else if (setTimeout == 1800000L) {
                    setTimeout = 0;
                    mImgbtnTimeout.setImageResource(R.drawable.timeout_15s36);
                } else {
                    setTimeout = 0;
                    mImgbtnTimeout.setImageResource(R.drawable.timeout_15s36);
                }
                // The icon is set before this write, so it shows the new step even when the write
                // fails and the permission page opens instead.
                setTimeout_screen_off(setTimeout);
            }
        });

        //SOUNDMODE
        mLlSound.setOnClickListener(new View.OnClickListener() {
            // On API 24 and later, the volume and ringer changes below need Do Not Disturb access,
            // so without it the click shows a toast, opens the access page and changes nothing.
            public void onClick(View v) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if ((Build.VERSION.SDK_INT >= 24)) {//勿擾模式需手動開啟權限
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {//沒開權限顯示給使用者手動開啟
                        Toast.makeText(BatteryMainActivity.this, "要使用此功能，需要授予"+getResources().getString(R.string.app_name)+"勿扰权限！",
                                Toast.LENGTH_LONG).show();
                        Intent policyIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivity(policyIntent);
                        return;
                    }
                }

                // Large devices cycle music volume, with notification volume set to the same
                // level: 7 or more → 0, 0 or less → 2, 1–2 → 4, 3–6 → 7. For example, volume 5
                // goes to 7 and the next click goes to 0. The last argument 0 passes no flags, so
                // no volume panel is shown.
                if (devicesize_flag >= 3) {

                    sound_mode = audio_mngr
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                    Log.e("sound_mode", sound_mode + "");
                    if (sound_mode >= 7) {
                        mImgbtnSound
                                .setImageResource(R.drawable.silent_32);

                        audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC,
                                0, 0);
                        audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                                0, 0);
                    } else if (sound_mode <= 0) {
                        mImgbtnSound
                                .setImageResource(R.drawable.sound_1_32);
                        audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC,
                                2, 0);
                        audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                                2, 0);
                    } else if (sound_mode <= 2) {
                        mImgbtnSound
                                .setImageResource(R.drawable.sound_2_32);
                        audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC,
                                4, 0);
                        audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                                4, 0);
                    } else if (sound_mode <= 4 && sound_mode >= 7) {
                        return;
                    } else {
                        mImgbtnSound
                                .setImageResource(R.drawable.sound_3_32);
                        audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC,
                                7, 0);
                        audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                                7, 0);
                    }

                } else {
                    // Smaller devices cycle the ringer normal → silent → vibrate → normal and keep
                    // the new mode in preferences under sound_mode. A mode outside these three
                    // leaves everything unchanged.
                    sound_mode = audio_mngr.getRingerMode();

                    if (sound_mode == AudioManager.RINGER_MODE_NORMAL) {
                        mImgbtnSound
                                .setImageResource(R.drawable.silent_32);

                        audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                        editor.putInt("sound_mode",
                                AudioManager.RINGER_MODE_SILENT);
                        editor.commit();

                    } else if (sound_mode == AudioManager.RINGER_MODE_SILENT) {
                        mImgbtnSound
                                .setImageResource(R.drawable.vibrate_32);
                        editor.putInt("sound_mode",
                                AudioManager.RINGER_MODE_VIBRATE);
                        editor.commit();
                        audio_mngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    } else if (sound_mode == AudioManager.RINGER_MODE_VIBRATE) {
                        mImgbtnSound
                                .setImageResource(R.drawable.sound_3_32);
                        editor.putInt("sound_mode",
                                AudioManager.RINGER_MODE_NORMAL);
                        editor.commit();
                        audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    }

                }

            }
        });

        //WIFI
        mLlwifi.setOnClickListener(new View.OnClickListener() {
            // Flips Wi-Fi from the current reading; the icon follows the requested state and is
            // not read back from the adapter.
            public void onClick(View v) {
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                    mImgbtnwifi.setImageResource(R.drawable.wifi36);
                } else {
                    wifiManager.setWifiEnabled(true);
                    mImgbtnwifi.setImageResource(R.drawable.wifi_36);
                }

            }

        });

        //Bluetooth
        mLlbluetooth.setOnClickListener(new View.OnClickListener() {
            // Re-reads the default adapter on each click. On switches off, off and turning-off
            // both switch on, and turning-on does nothing. Any exception is caught and ignored,
            // leaving the icon unchanged.
            public void onClick(View v) {
                try

                {

                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(
                                BatteryMainActivity.this,
                                getResources().getString(
                                        R.string.battery_device_does_not_support_bluetooth),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                            mBluetoothAdapter.disable();
                            mImgbtnbluetooth.setImageResource(R.drawable.bluetooh36);
                        } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                            mBluetoothAdapter.enable();
                            mImgbtnbluetooth.setImageResource(R.drawable.bluetooh_36);
                        } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
                            mBluetoothAdapter.enable();
                            mImgbtnbluetooth.setImageResource(R.drawable.bluetooh_36);
                        }
                    }
                } catch (Exception e)

                {
                }

            }

        });

        //GPS
        mLlgps.setOnClickListener(new View.OnClickListener() {
            // Both branches open the location settings page, the first with request code 0 and the
            // second with 1. The GPS receiver redraws the icon once the provider state really
            // changes.
            public void onClick(View v) {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gps_enabled) {
                    startActivityForResult(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                } else {
                    startActivityForResult(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                }

            }

        });



//FLIGHTMODE
        mLlFlightmode.setOnClickListener(new View.OnClickListener() {
            // Reads airplane mode from the store for this API level. Below API 17 the value is
            // written directly and the change is broadcast with a "state" extra. From API 17 on,
            // the airplane-mode settings page is opened instead, and the receiver redraws the icon
            // after the user changes it.
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    flightmode_enable = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
                } else {
                    flightmode_enable = Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
                }
                if (flightmode_enable) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // flightmode_enable is true in this branch, so this writes 0 and
                        // broadcasts state false.
                        Settings.System.putInt(getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, flightmode_enable ? 0 : 1);
                        mImgbtnFlightmode.setImageResource(R.drawable.flight36);
                        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                        intent.putExtra("state", !flightmode_enable);
                        BatteryMainActivity.this.sendBroadcast(intent);
                    } else {
                        startActivityForResult(new Intent(
                                        Settings.ACTION_AIRPLANE_MODE_SETTINGS), 1
                        );
                    }
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // flightmode_enable is false in this branch, so this writes 1 and
                        // broadcasts state true.
                        Settings.System.putInt(getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, flightmode_enable ? 0 : 1);
                        mImgbtnFlightmode.setImageResource(R.drawable.flight_36);
                        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                        intent.putExtra("state", !flightmode_enable);
                        BatteryMainActivity.this.sendBroadcast(intent);
                    } else {
                        try {
                            // If no activity handles the airplane-mode settings action, the
                            // general settings page is tried next, and a failure there is ignored.
                            startActivityForResult(new Intent(
                                    android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS), 1);
                        } catch (Exception e) {

                            try {
                                startActivityForResult(
                                        new Intent(Settings.ACTION_SETTINGS), 1);
                            } catch (Exception e3) {

                            }
                        }
                    }
                }


            }
        });

//BRIGHTNESS


        mLlbrightness.setOnClickListener(new View.OnClickListener() {
            // Cycles the brightness step 1 → 2 → 3 → 4 → 5, with step 5 resetting the counter to 0
            // so that the next click gives step 1 again. Window brightness goes 0.10, 0.25, 0.50,
            // 0.75, 1.0. The new value is applied to this window first and then written as the
            // system brightness.
            public void onClick(View v) {
                brighnessvalue = brighnessvalue + 1;
                // Because brighnessvalue is kept between 0 and 4 before the increment, one of the
                // five branches always matches and replaces this starting value.
                float brightness=0.1f;
                Log.e("brighnessvalue", brighnessvalue + "");
                if ((brighnessvalue) == 1) {
                    mImgbtnbrightness
                            .setImageResource(R.drawable.brightness_1_36);

                    brightness = 0.10f;
                    lp.screenBrightness = brightness;

                } else if (brighnessvalue == 2) {
                    lp.screenBrightness = 0.25f;

                    brightness = 0.25f;
                    mImgbtnbrightness
                            .setImageResource(R.drawable.brightness_2_36);
                } else if (brighnessvalue == 3) {
                    lp.screenBrightness = 0.50f;
                    brightness = 0.50f;
                    mImgbtnbrightness
                            .setImageResource(R.drawable.brightness_3_36);
                } else if (brighnessvalue == 4) {
                    lp.screenBrightness = 0.75f;
                    brightness = 0.75f;
                    mImgbtnbrightness
                            .setImageResource(R.drawable.brightness_4_36);
                } else if (brighnessvalue == 5) {
                    brighnessvalue = 0;
                    lp.screenBrightness = 1f;
                    brightness = 1f;
                    mImgbtnbrightness
                            .setImageResource(R.drawable.brightness_5_36);

                }
                Log.e("brightness", brightness + "");


                // Applies the brightness to this activity's window right away, even if the
                // system-wide write below fails.
                window.setAttributes(lp);

                // The window brightness fraction is mapped onto the 0–255 system range and
                // truncated: 0.10 → 25, 0.25 → 63, 0.50 → 127, 0.75 → 191, 1.0 → 255. These are the
                // upper bounds the brightness buckets in layout_for_options read back.
                int SysBackLightValue = (int) (brightness * 255);
                Log.e("SysBackLightValue", SysBackLightValue + "");
                try {
                    // Writing system settings needs the WRITE_SETTINGS grant; when the write
                    // throws, the catch opens the page where the user can grant it.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                            SysBackLightValue);
                } catch (Exception e) {
                    // The package: URI makes the write-settings page open on this app's own entry.
                    Uri selfChangeUri = Uri.parse("package:"
                            + getPackageName());
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            selfChangeUri);
                    BatteryMainActivity.this.startActivity(intent);
                }

            }
        });


    }


    /**
     * Maps a step index 0–5 to the screen-off timeout in milliseconds. Any other index leaves the
     * setting untouched, because timeoutMillis stays -1.
     */
    private void setTimeout_screen_off(int step) {
        long timeoutMillis = -1;
        switch (step) {
            case 0:
                timeoutMillis = 15000;
                break;
            case 1:
                timeoutMillis = 30000;
                break;
            case 2:
                timeoutMillis = 60000;
                break;
            case 3:
                timeoutMillis = 120000;
                break;
            case 4:
                timeoutMillis = 600000;
                break;
            case 5:
                timeoutMillis = 1800000;
                break;
        }
        if (timeoutMillis != -1) {
            try {
                // The largest step is 1800000 ms, so the cast to int keeps the value unchanged.
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, (int) timeoutMillis);
            } catch (Exception e) {
                // As for brightness: without the write-settings permission, open that page.
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName())));
            }
        }
    }


    /**
     * Switches mobile data through non-public methods found by reflection and returns whether the
     * call went through. On API level 8 it gets the telephony interface from TelephonyManager's
     * getITelephony and calls enableDataConnectivity or disableDataConnectivity. On every other
     * level it reads ConnectivityManager's mService field and calls setMobileDataEnabled(boolean).
     * Any exception returns false, and the data listener then leaves its icon as it was.
     */
    public static boolean turnOnDataConnection(boolean enable, Context context) {
        if (Build.VERSION.SDK_INT == 8) {
            try {
                final TelephonyManager telephonyService = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // getDeclaredMethod searches only the exact runtime class named here, not its
                // superclasses, so the method must be declared on that concrete class.
                final Method getITelephonyMethod = Class.forName(
                        telephonyService.getClass().getName()).getDeclaredMethod(
                        "getITelephony");
                // setAccessible lets invoke call the method even though it is not public.
                getITelephonyMethod.setAccessible(true);
                final Object telephonyInterface = getITelephonyMethod
                        .invoke(telephonyService);
                final Class<?> telephonyInterfaceClass = Class.forName(telephonyInterface
                        .getClass().getName());
                final Method enableMethod;
                if (enable)
                    enableMethod = telephonyInterfaceClass
                            .getDeclaredMethod("enableDataConnectivity");
                else
                    enableMethod = telephonyInterfaceClass
                            .getDeclaredMethod("disableDataConnectivity");
                enableMethod.setAccessible(true);
                enableMethod.invoke(telephonyInterface);
                return true;
            } catch (Exception exc) {
                return false;
            }
        } else {
            try {
                final ConnectivityManager dataService = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // The field is looked up on the concrete ConnectivityManager class and read as an
                // untyped Object holding the internal service.
                final Field serviceField = Class.forName(
                        dataService.getClass().getName()).getDeclaredField("mService");
                serviceField.setAccessible(true);
                final Object internalDataService = serviceField.get(dataService);
                final Method setDataEnabledMethod = Class.forName(
                        internalDataService.getClass().getName()).getDeclaredMethod(
                        "setMobileDataEnabled", new Class[]{Boolean.TYPE});
                setDataEnabledMethod.setAccessible(true);
                // invoke boxes enable into a Boolean and unboxes it for the primitive parameter.
                setDataEnabledMethod.invoke(internalDataService, enable);
                return true;
            } catch (Exception exc) {
                return false;
            }
        }

    }

    /**
     * Reads the mobile-data setting through ConnectivityManager's getMobileDataEnabled by
     * reflection. Any failure, such as the method being absent, keeps the default false.
     */
    public boolean mobiledata_enable_disable() {
        boolean mobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(cm);
            Log.e("mobileDataEnabled", mobileDataEnabled + "");
        } catch (Exception e) {
            // Some problem accessible private API
        }
        return mobileDataEnabled;
    }



    /**
     * Shows the percentage and picks one of five icons: up to 20, 21–40, 41–60, 61–80 and 81–100.
     * For example, level 55 of scale 100 shows battery_60. A zero level or scale returns at once,
     * which also keeps the division from running with a zero scale.
     */
    private void baterrylevel(int level, int scale) {

        if (level == 0 || scale == 0) {
            return;
        }



        // Same formula as the battery receiver; integer division truncates, so 199 of 200 shows
        // 99%.
        currentPercent = (level * 100) / scale;
        mProgressText.setText(currentPercent + "%");

        if (currentPercent <= 20) {
            mIvBattery.setImageResource(R.drawable.battery_20);
        } else if (currentPercent <= 40) {
            mIvBattery.setImageResource(R.drawable.battery_40);
        } else if (currentPercent <= 60) {
            mIvBattery.setImageResource(R.drawable.battery_60);
        } else if (currentPercent <= 80) {
            mIvBattery.setImageResource(R.drawable.battery_80);
        } else if (currentPercent <= 100) {
            mIvBattery.setImageResource(R.drawable.battery_100);
        }

    }


    /**
     * Writes startflag true and connecting_plug false, the reverse of initData. Each receiver is
     * unregistered in its own try block, so one failure does not skip the rest.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        editor.putBoolean("startflag", true);
        editor.commit();

        editor.putBoolean("connecting_plug", false);
        editor.commit();
        try {
            if (batteryInfoReceiver != null)
                unregisterReceiver(batteryInfoReceiver);
        } catch (Exception e) {

        }
        try {

            if (wifireceiver != null) {
                unregisterReceiver(wifireceiver);
            }
        } catch (Exception e) {
        }

        try {

            if (bluetoothreceiver != null) {
                unregisterReceiver(bluetoothreceiver);
            }
        } catch (Exception e) {
        }
        try {

            if (flightmodereceiver != null) {
                unregisterReceiver(flightmodereceiver);
            }
        } catch (Exception e) {
        }
        try {

            if (gpsmodereceiver != null) {
                unregisterReceiver(gpsmodereceiver);
            }
        } catch (Exception e) {
        }
        // Both calls only suggest a garbage collection to the runtime.
        System.gc();
        Runtime.getRuntime().gc();
    }


    /**
     * Registered for Wi-Fi state changes but does nothing when they arrive, so the Wi-Fi icon
     * changes only on a click or on a redraw triggered by another receiver.
     */
    public class BatteryWIFIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Logs the new Bluetooth state, then redraws the battery icon and options from the cached
     * ConstantData values.
     */
    public class BatteryBluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Bluetooth state changed

                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // EXTRA_STATE defaults to BluetoothAdapter.ERROR when missing, and that value goes
                // to the default branch.
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Log.e("Bluetooth state: ", "STATE_ON");

                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.e("Bluetooth state: ", "STATE_OFF");

                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.e("Bluetooth state: ", "STATE_TURNING_OFF");

                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.e("Bluetooth state: ", "STATE_TURNING_ON");
                        break;
                    default:
                        break;
                }

            }
            // The redraw sits outside the action check, so any intent this receiver gets redraws
            // the layout.
            baterrylevel(ConstantData.btInfo_Data.getLevel(),
                    ConstantData.btInfo_Data.getScale());
            layout_view_display();
        }

    }

    /**
     * Redraws the layout on each airplane-mode broadcast, including the ones this activity sends
     * itself below API 17.
     */
    public class BatteryFlightModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("AirplaneMode", "Service state changed");

            baterrylevel(ConstantData.btInfo_Data.getLevel(),
                    ConstantData.btInfo_Data.getScale());
            layout_view_display();
        }
    }

    /**
     * Redraws on each location-provider change, which lets the GPS icon catch up after the
     * location settings page.
     */
    public class BatteryGPSModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("GPSMode", "GPSMode state changed");

            baterrylevel(ConstantData.btInfo_Data.getLevel(),
                    ConstantData.btInfo_Data.getScale());
            layout_view_display();
        }
    }
}
