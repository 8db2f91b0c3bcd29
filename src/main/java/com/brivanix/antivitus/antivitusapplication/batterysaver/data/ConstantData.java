package com.brivanix.antivitus.antivitusapplication.batterysaver.data;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BatteryMainActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.service.BatteryService;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Values shared by the battery saver screens and its service.
 */
public class ConstantData {
    public static int screenwidth;
    public static int screenheight;
    // 1 small, 2 normal, 3 large, 4 xlarge, as BatteryMainActivity.isTablet returns it.
    public static int devicesize_flag;
    public static int infocounter = 0;

    // Health, status and plug codes (as strings) to words; filled by BatteryMainActivity.
    public static Hashtable<String, String> bat_health_hashTable = new Hashtable<String, String>();
    public static Hashtable<String, String> bat_status_hashTable = new Hashtable<String, String>();
    public static Hashtable<String, String> bat_plugged_hashTable = new Hashtable<String, String>();

    public static BatteryInfo btInfo_Data = new BatteryInfo();

    // Hours each use lasts on a full charge. The dashboard scales them by the current level.
    public static String standbytime = "300";
    public static String talktime = "20";
    public static String internet = "10";
    public static String music = "50";
    public static String video = "12";

    /**
     * Starts the battery service, which opens the charging screen when a charger is connected
     * with smart charge on and warns when the level falls to the chosen threshold. Starting it
     * again while it runs does nothing more.
     */
    public static void connectToBatteryService(Context context) {
        context.startService(new Intent(context, BatteryService.class));
    }

    /**
     * BatteryMainActivity.turnOnDataConnection, for screens that are not that activity.
     */
    public static boolean turnOnDataConnection(boolean enable, Context context) {
        return BatteryMainActivity.turnOnDataConnection(enable, context);
    }

    /**
     * Same as BatteryMainActivity.mobiledata_enable_disable: reads the mobile data state through
     * a non-public method, false when the call fails.
     */
    public static boolean mobiledata_enable_disable(Context context) {
        boolean mobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean) method.invoke(cm);
            Log.e("mobileDataEnabled", mobileDataEnabled + "");
        } catch (Exception e) {
            // Some problem accessible private API
        }
        return mobileDataEnabled;
    }
}
