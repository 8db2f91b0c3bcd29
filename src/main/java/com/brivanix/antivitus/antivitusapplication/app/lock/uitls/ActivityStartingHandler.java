/*
 * Decides, each time an activity comes to the front, whether to show the lock screen, hide it, or
 * let the app through. onActivityStarting compares the package with lastRunningPackage, then
 * checks the uninstall lock, the temporary allowance table and the locked list from
 * AppLockerPreference, in that order. mTimeReceiver adds a package to the allowance table when a
 * local broadcast reports that the app passed the lock. A Handler runnable drops that entry after
 * the relock timeout. The receiver registered in the constructor stays registered until
 * unRegistReceiver is called.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.uitls;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.LockScreenActivity;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * class used to handle when activity start
 */
public class ActivityStartingHandler implements ActivityStartingListener{

    private Context mContext;
    public static String RELOCK_ACTION = "relock_action";
    public static String PACKAGE_INSTALLER = "com.android.packageinstaller";
    public static String UNINSTALL_MAIN_ACTIVITY = "com.android.packageinstaller.UninstallerActivity";
    private List<String> mDesktopName;
    private Handler handler;
    /**
     * Maps each temporarily allowed package to the pending runnable that will remove it; the
     * runnable is kept so a fresh unlock can cancel the older one before posting a new one.
     */
    private Hashtable<String, Runnable> tempAllowedPackages = new Hashtable<String, Runnable>();
    private ActivityManager mAm;
    PackageManager packageManager;
    /**
     * Static, so every instance shares it; while true, a repeat start of the same package is
     * evaluated again instead of ignored, and onActivityStarting then resets it to false.
     */
    public static boolean mIsScreenOpen;
    /**
     * Package last seen in front; a repeat start of this package is skipped, so an app is not
     * checked again on each of its own activity changes.
     */
    private String lastRunningPackage;
    final int PROCESS_STATE_TOP = 2;
    /**
     * Read by reflection from RunningAppProcessInfo; it stays null if the field is missing, and
     * then the process-list fallback in getRunningPackage is skipped.
     */
    Field processStateField = null;

    public ActivityStartingHandler(Context context){
        this.mContext=context;
        // The Handler binds to the looper of the constructing thread, so the relock runnables run
        // there.
        handler = new Handler();
        mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            packageManager = mContext.getPackageManager();
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Seeds the last package so the app already in front when this object is built is not
        // treated as a new arrival on its next reported start, unless mIsScreenOpen is set.
        lastRunningPackage = getRunningPackage();
        mDesktopName = RunningUtil.getHomes(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LockScreenUtils.ACTION_APPLICATION_PASSED);
        intentFilter.addAction(RELOCK_ACTION);
        // ACTION_APPLICATION_PASSED starts a temporary allowance and RELOCK_ACTION shows a toast;
        // both reach mTimeReceiver until unRegistReceiver removes it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mTimeReceiver, intentFilter);

    }

    private void log() {
        String message = "temp allowed: ";
        Iterator it = tempAllowedPackages.keySet().iterator();
        while (it.hasNext()) {
            String packageName = (String)it.next();
            message += (packageName + ", ");
        }
    }

    /**
     * Returns the package now in front, or null when it can't be found: usage events on API 21 and
     * later, the top running task before that.
     */
    private String getRunningPackage() {
        String currentPackage = null;
        if (Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long endTime = System.currentTimeMillis();
            // Looks back 30 seconds; an app that came to the front earlier than that yields no
            // event here.
            long beginTime = endTime - 30000L;
            UsageEvents events = usageStatsManager.queryEvents(beginTime, endTime);
            // Keyed by timestamp so lastKey is the newest foreground move; two events with the
            // same timestamp keep only the later one read.
            SortedMap<Long, UsageEvents.Event> sortedMap = new TreeMap();
            UsageEvents.Event event;
            if(events != null && events.hasNextEvent()) {
                do {
                    event = new UsageEvents.Event();
                    events.getNextEvent(event);
                    if(UsageEvents.Event.MOVE_TO_FOREGROUND == event.getEventType()) {
                        sortedMap.put(event.getTimeStamp(), event);
                    }
                } while (events.hasNextEvent());
                // If events exist but none is MOVE_TO_FOREGROUND, the result stays null and the
                // process fallback below is not tried.
                if(!sortedMap.isEmpty()) {
                    currentPackage = sortedMap.get(sortedMap.lastKey()).getPackageName();
                }
            } else {
                // Reached only when the 30 second window holds no events at all.
                try {

                    if (processStateField != null){
                        ActivityManager am = (ActivityManager)
                                mContext.getSystemService(Context.ACTIVITY_SERVICE);
                        List processes = am.getRunningAppProcesses();
                        if (processes != null) {
                            for(Object object : processes){
                                ActivityManager.RunningAppProcessInfo process =
                                        (ActivityManager.RunningAppProcessInfo) object;
                                if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                        && process.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN){
                                    int state = processStateField.getInt(process);
                                    // Keeps a top-state process whose uid is outside 1000 to 9999,
                                    // whose name has no colon (a main process, not a named
                                    // sub-process) and whose name has a launch intent; the first
                                    // match in list order is returned.
                                    if (state == PROCESS_STATE_TOP &&
                                            (process.uid < 1000 || process.uid > 9999)
                                            && !process.processName.contains(":")
                                            && packageManager.getLaunchIntentForPackage(process.processName) != null){
                                        return process.processName;
                                    }

                                }
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            currentPackage = null;
            if (mAm == null) {
                mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            }
            // Asks for a single task, the top one; its top activity's package is the answer.
            List<ActivityManager.RunningTaskInfo> appTask = mAm.getRunningTasks(1);
            if (appTask.size() > 0) {
                ActivityManager.RunningTaskInfo task =  appTask.get(0);
                currentPackage = task.topActivity.getPackageName();
            }
        }
        return currentPackage;
    }

    @Override
    public void onActivityStarting(String pkgName, String activityName){
        // Serializes callbacks so lastRunningPackage and mIsScreenOpen are read and updated by one
        // call at a time.
        synchronized (this){
            AppLockerPreference appLockerPreference = AppLockerPreference.getInstance(mContext);
            String[] protectorList = appLockerPreference.getApplicationList();

            // Only remembered, so after any of this app's own screens, such as LockScreenActivity,
            // the next package counts as a change and is checked again.
            if(pkgName.equals(mContext.getPackageName())){
                lastRunningPackage = pkgName;
                return;
            }

            // Example: app A is reported twice with the flag false; the second call returns here.
            // With the flag true, A is evaluated again.
            if (pkgName.equals(lastRunningPackage) && !mIsScreenOpen){
                return;
            } else {
                mIsScreenOpen = false;
                lastRunningPackage = pkgName;
            }

            // Checked before the allowance table, so a temporary allowance for the installer
            // package does not get past the uninstall lock.
            if(appLockerPreference.isUninstallLockOn() && activityName.equals(UNINSTALL_MAIN_ACTIVITY)){
                blockActivity(pkgName, activityName);
                return;
            }
            if (appLockerPreference.getRelockTimeout() > 0) {
                // Inside its allowance window the app is let through without locking, and a
                // RELOCK_ACTION carrying the timeout is broadcast, which mTimeReceiver turns into
                // a toast.
                if (tempAllowedPackages.containsKey(pkgName)) {// package was unlocked recently and is still temporarily allowed
                    int timeout = appLockerPreference.getRelockTimeout();
                    Intent intent = new Intent(RELOCK_ACTION);
                    intent.putExtra(TIME_STRING, timeout);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    return;
                }
            }

            // Linear scan of the locked list; a package not found falls through to hiding the lock
            // screen.
            for (int i = 0; i < protectorList.length; ++i) {
                if (protectorList[i].equals(pkgName)) {// package is in the locked list, block it
                    blockActivity(pkgName, activityName);
                    return;
                }
            }
            //unblock the apps which not in the list
            LockScreenUtils.hideLockScreenByStartService(mContext);
        }
    }

    private void blockActivity(String pkgName, String activityName) {
        // From Android M the service path needs overlay permission; without it the lock is shown
        // as a full activity, with NEW_TASK because mContext need not be an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(mContext)) {
                LockScreenUtils.showLockScreenByStartService(mContext, pkgName, activityName);
            } else {
                Intent intent = new Intent(mContext, LockScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(LockScreenUtils.BlockedActivityName, activityName).putExtra(LockScreenUtils.BlockedPackageName, pkgName);
                mContext.startActivity(intent);
            }
        } else {
            LockScreenUtils.showLockScreenByStartService(mContext, pkgName, activityName);
        }
    }

    @Override
    public void unRegistReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTimeReceiver);
    }

    @Override
    public void clearRelockTimeout() {
        // The pending removals go too, so none of them cuts short a later allowance.
        handler.removeCallbacksAndMessages(null);
        tempAllowedPackages.clear();
        // Clearing it makes the next start of any package be evaluated, even the one last in
        // front.
        lastRunningPackage = null;
    }

    /**
     * Resamples the foreground package, so the app now in front is treated as already seen.
     */
    public void reSetLastRunningPackage(){
        lastRunningPackage = getRunningPackage();
    }

    final static String TIME_STRING = "time";
    /**
     * LocalBroadcastManager delivers to this receiver on the main thread.
     */
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A RELOCK_ACTION with zero or a negative time does not return here and falls through
            // to the package handling below.
            if (intent.getAction().equals(RELOCK_ACTION)) {
                int time = intent.getIntExtra(TIME_STRING, 0);
                if (time == 1000) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_lock), Toast.LENGTH_SHORT).show();
                    return;
                } else if (time > 0) {
                    Toast.makeText(mContext, String.format(mContext.getString(R.string.new_lock_time), time), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            String pkg = intent.getStringExtra(LockScreenUtils.EXTRA_PACKAGE_NAME);
            // Only a package other than this app's own starts an allowance, and only while the
            // relock timeout is above zero.
            if (pkg != null) {
                if (!pkg.equals(mContext.getPackageName())) {
                    AppLockerPreference appLockerPreference = AppLockerPreference.getInstance(mContext);
                    int relockTimeoutInMin = appLockerPreference.getRelockTimeout();
                    if (relockTimeoutInMin > 0) {
                        if (tempAllowedPackages.containsKey(pkg)) {
                            // Cancels the old pending removal, so an earlier unlock cannot end the
                            // new allowance early.
                            handler.removeCallbacks(tempAllowedPackages.get(pkg));
                        }
                        RemoveFromTempRunnable runnable = new RemoveFromTempRunnable(pkg);
                        tempAllowedPackages.put(pkg, runnable);
                        // The timeout is in minutes: 5 gives 5 * 1000 * 60 = 300000 ms before the
                        // package must be unlocked again.
                        handler.postDelayed(runnable, relockTimeoutInMin * 1000 * 60);
                        log();
                    }

                }
            }
        }
    };

    /**
     * Ends one package's allowance by removing its table entry when the delay expires.
     */
    private class RemoveFromTempRunnable implements Runnable {
        private String mPackageName;
        public RemoveFromTempRunnable(String packageName) {
            mPackageName = packageName;
        }
        @Override
        public void run() {
            tempAllowedPackages.remove(mPackageName);
        }
    }
}
