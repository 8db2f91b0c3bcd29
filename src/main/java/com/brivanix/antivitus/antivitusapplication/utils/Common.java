/*
 * Static, stateless helpers that wrap system services for the screens. Store links pass through
 * startView, which returns false instead of throwing when nothing can open them. The feedback and
 * version messages both use getVersionName. Every storage figure comes from StatFs as a block
 * count times the block size.
 */
package com.brivanix.antivitus.antivitusapplication.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.brivanix.antivitus.antivitusapplication.R;

import java.io.File;

/**
 * Small helpers shared by the screens: network, store pages, feedback, version, memory and storage sizes.
 */
public class Common {

    /**
     * Recipient of the mailto: link that feedBack builds.
     */
    public static final String FEEDBACK_MAIL = "feedback@mail.example";

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // With no active network the result is null, which counts as not connected. A network that
        // is still connecting also gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens the app's page in the store app; false when no store app could open it. */
    public static boolean startGooglePlayByMarketUrl(Context context, String packageName, String referrer) {
        // The referrer goes inside utm_source, with "=" already encoded as %3D, so a referrer
        // "menu" ends the link with "&referrer=utm_source%3Dmenu".
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3D" + referrer));
        return startView(context, intent);
    }

    /** Opens the app's store page in a web browser. */
    public static boolean startGooglePlayByHttpUrl(Context context, String packageName, String referrer) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3D" + referrer));
        return startView(context, intent);
    }

    private static boolean startView(Context context, Intent intent) {
        // Checking first turns a missing handler into a false result instead of an exception.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // The new-task flag is needed because callers may pass a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Writes a feedback e-mail to the app's feedback address. */
    public static void feedBack(Context context) {
        // ACTION_SENDTO with a mailto: URI limits the choice of apps to e-mail clients.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject,
                context.getString(R.string.app_name), getVersionName(context)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no e-mail app installed, a short toast says so instead of the app crashing.
            Toast.makeText(context, R.string.no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the app's version. */
    public static void version(Context context) {
        Toast.makeText(context, context.getString(R.string.current_version, getVersionName(context)),
                Toast.LENGTH_SHORT).show();
    }

    private static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string takes the version's place if the package lookup fails.
            return "";
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters here; the returned info is ignored.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Available RAM in bytes. */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Fills mi in place; availMem and totalMem are both in bytes.
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /** Total RAM in bytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem;
    }

    public static boolean externalMemoryAvailable() {
        // True only when external storage is mounted for reading and writing; read-only media
        // report a different state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableExternalMemorySize() {
        return getAvailableSize(Environment.getExternalStorageDirectory());
    }

    public static long getTotalExternalMemorySize() {
        return getTotalSize(Environment.getExternalStorageDirectory());
    }

    public static long getAvailableInternalMemorySize() {
        return getAvailableSize(Environment.getDataDirectory());
    }

    public static long getTotalInternalMemorySize() {
        return getTotalSize(Environment.getDataDirectory());
    }

    private static long getAvailableSize(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Free bytes the app can use: available blocks times block size, so 1000 blocks of 4096
        // bytes give 4,096,000. The long getters keep the product from overflowing on large
        // volumes.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    private static long getTotalSize(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Whole volume size, counting used blocks as well as free ones.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }
}
