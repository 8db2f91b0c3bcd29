/*
 * Watches which app is in the foreground and puts a lock screen over it, driven entirely by extras
 * on start intents. handleCommand acts on one command per intent: show or hide the overlay, clear
 * the relock timeout, or pause polling. A null intent or one with none of these extras starts
 * polling. MonitorlogThread polls every 100 ms and passes each package and class it finds to a
 * single ActivityStartingHandler that outlives thread restarts. The overlay view is added to the
 * WindowManager once and then shown or hidden by visibility, and LockScreenActivity is started
 * instead when it can't be drawn.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.LockScreenActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.receiver.StartupServiceReceiver;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.ActivityStartingHandler;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.ActivityStartingListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.LockScreenUtils;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.MIUIUtils;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.LockScreenView;

import java.io.BufferedReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Polls the foreground app every 100 ms and shows a full-screen lock overlay. While AutoRestart is
 * true, it restarts itself when destroyed.
 */
public class DetectorService extends Service {

    /**
     * Public and static, so every instance in the process shares it; onCreate resets it to true,
     * and onDestroy restarts the service only while it is true.
     */
    public static boolean AutoRestart = true;
    /**
     * This is the current polling thread; it is null after a screen-off STOP_THREAD until
     * startMonitorThread runs again.
     */
    private Thread mThread;
    /**
     * Created once by startMonitorThread and handed to every later thread, so its state carries
     * across screen off and on.
     */
    private ActivityStartingListener mListener;
    /**
     * Null until the first successful show, and still null after a failed addView, so the next
     * show request retries.
     */
    private LockScreenView mLockScreenView;
    /**
     * Chosen once in onCreate and used by both createScreenView and renewLockScreen.
     */
    private int mWindowType;
    /**
     * Intent extra keys; handleCommand tests show/hide first, then the relock reset, then stop
     * thread, so an intent carrying several acts only on the first one present.
     */
    public static final String SHOW_LOCK_SCREEN = "show_lock_screen";
    public static final String NO_NEED_ANIMATION = "hide_lock_screen_no_animation";
    public static final String STOP_THREAD = "stop_thread";
    public static final String RESET_RELOCK_TIMEOUT = "reset_relock_timeout";
    private BroadcastReceiver mScreenStateReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only driven through
        // startService.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // Screen on and off broadcasts reach StartupServiceReceiver through this runtime
        // registration, which lasts until onDestroy unregisters it.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenStateReceiver = new StartupServiceReceiver();
        registerReceiver(mScreenStateReceiver, intentFilter);
        if (MIUIUtils.isMIUI()) {
            mWindowType = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mWindowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Reset on every creation, so a false value set earlier in the process only lasts until
        // the service is next created.
        AutoRestart = true;
    }

    @Override
    public void onDestroy() {
        // The cast in the next step holds because mThread is only ever assigned a MonitorlogThread
        // or null.
        if (mThread != null) {
            mThread.interrupt();
            ((MonitorlogThread) mThread).stopListener();
        } else if (mListener != null) {
            // The thread was stopped (screen off), but the listener's receiver is still registered.
            mListener.unRegistReceiver();
        }
        if (mScreenStateReceiver != null) {
            unregisterReceiver(mScreenStateReceiver);
        }
        // The overlay window goes with the service; a restarted service adds its own.
        if (mLockScreenView != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mLockScreenView);
        }
        //Restart service
        if (AutoRestart) {
            // Started as everywhere else in the app (it targets API 25): this service never calls
            // startForeground, so a startForegroundService restart would get the app stopped.
            startService(new Intent(this, DetectorService.class));
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Because onStartCommand is overridden without calling super, the base onStartCommand that
        // would forward to onStart never runs; both paths share handleCommand.
        handleCommand(intent);
        System.out.println("DetectorService.onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        System.out.println("DetectorService.onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent, which handleCommand treats as a request to start polling.
        return START_STICKY;
    }

    private void handleCommand(Intent intent) {
        if (intent == null) {
            startMonitorThread();
        } else {
            if (intent.hasExtra(SHOW_LOCK_SCREEN)) {
                if (intent.getBooleanExtra(SHOW_LOCK_SCREEN, false)) {
                    String lockedPackageName = intent.getStringExtra(LockScreenUtils.BlockedPackageName);
                    String lockedActivityName = intent.getStringExtra(LockScreenUtils.BlockedActivityName);
                    String comeFrom = intent.getStringExtra("from");
                    // On API 23 and later, without overlay permission no window is attempted and
                    // LockScreenActivity takes over at once.
                    if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)){
                        startLockScreenActivity(lockedActivityName, lockedPackageName, comeFrom);
                        return;
                    }
                    // The view is built once; later show requests only update its target package,
                    // visibility and tag.
                    if (mLockScreenView == null) {
                        mLockScreenView = createScreenView(intent);
                    }
                    // The view is still null here when addView failed, and createScreenView has
                    // then already started LockScreenActivity.
                    if (mLockScreenView != null) {
                        mLockScreenView.setLockedPackageAndActivity(lockedPackageName, lockedActivityName);
                        mLockScreenView.setVisibility(View.VISIBLE);
                        mLockScreenView.setTag(R.id.applock_show_lock_view_from, comeFrom);
                    }
                } else if (mLockScreenView != null && mLockScreenView.isShown()) {
                    if (intent.getBooleanExtra(NO_NEED_ANIMATION, false)) {
                        mLockScreenView.setVisibility(View.GONE);
                    } else {
                        final AnimationSet set = new AnimationSet(true);
                        set.setInterpolator(new AccelerateDecelerateInterpolator());
                        // Fades from fully opaque to transparent over 500 ms.
                        set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                        set.setDuration(500);
                        set.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After the fade the view is hidden and its alpha is set back to
                                // 1, so the next show appears opaque.
                                mLockScreenView.setVisibility(View.GONE);
                                mLockScreenView.setAlpha(1.0f);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });

                        final LayoutAnimationController animationController =
                                new LayoutAnimationController(set);
                        mLockScreenView.setLayoutAnimation(animationController);
                        // A zero delay still defers the start to the view's message queue, after
                        // the layout animation has been set on it.
                        mLockScreenView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLockScreenView.startLayoutAnimation();
                            }
                        }, 0);
                        mLockScreenView.invalidate();
                    }
                }
            } else if (intent.hasExtra(RESET_RELOCK_TIMEOUT)) {
                // Needs both a true value and an existing listener; before the first monitor start
                // there is no timeout to clear.
                if (intent.getBooleanExtra(RESET_RELOCK_TIMEOUT, false) && (mListener != null)) {
                    mListener.clearRelockTimeout();
                }

            } else if (intent.hasExtra(STOP_THREAD)) {
                if (intent.getBooleanExtra(STOP_THREAD, false)) {
                    stopMonitorThread();
                    // relock_timeout is read as a string: "0" or "1000" clears the timeout on
                    // screen off, while any other value, including a missing key, keeps it.
                    String relock_timeout = PreferenceManager.getDefaultSharedPreferences(this)
                            .getString("relock_timeout", "");
                    if ((relock_timeout.equals("1000") || relock_timeout.equals("0"))
                            && (mListener != null)) {
                        mListener.clearRelockTimeout();
                    }
                }
            } else {
                // An intent with none of the known extras, such as the plain starts from both
                // receivers, restarts polling.
                startMonitorThread();
            }
        }
    }

    private void startMonitorThread() {
        // The old thread is interrupted, not joined; it exits at its next sleep or loop check.
        if (mThread != null) {
            mThread.interrupt();
        }
        // An existing handler is kept and only has reSetLastRunningPackage called on it, instead
        // of being replaced.
        if (mListener == null) {
            mListener = new ActivityStartingHandler(this);
        } else {
            ((ActivityStartingHandler)mListener).reSetLastRunningPackage();
        }
        mThread = new MonitorlogThread(mListener);
        mThread.start();
    }

    private void stopMonitorThread() {
        // Only the thread is dropped; mListener and its receiver stay registered, which is why
        // onDestroy unregisters through mListener when mThread is null.
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private LockScreenView createScreenView(Intent intent) {

        LockScreenView lockScreenView = null;
        // Full-screen transparent overlay of the type picked in onCreate; renewLockScreen builds
        // the same parameters.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                mWindowType,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT);
        // The overlay requests portrait orientation while it is attached.
        wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        wmParams.gravity = Gravity.CENTER;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        lockScreenView = new LockScreenView(this);
        try {
            wm.addView(lockScreenView, wmParams);
        } catch (Exception e) {
            e.printStackTrace();
            lockScreenView = null;
            String lockedActivityName = intent.getStringExtra(LockScreenUtils.BlockedActivityName);
            String lockedPackageName = intent.getStringExtra(LockScreenUtils.BlockedPackageName);
            startLockScreenActivity(lockedActivityName, lockedPackageName, intent.getStringExtra("from"));
        }
        return lockScreenView;
    }

    private void startLockScreenActivity(String lockedActivityName, String lockedPackageName, String comeFrom) {
        Intent lockscreenIntent = new Intent(this, LockScreenActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context.
        lockscreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // "from" is handed on so that a lock started from the notification stops the service there too.
        lockscreenIntent.putExtra(LockScreenUtils.BlockedActivityName, lockedActivityName).putExtra(LockScreenUtils.BlockedPackageName, lockedPackageName)
                .putExtra("from", comeFrom);
        startActivity(lockscreenIntent);
    }

    private void renewLockScreen() {
        if (mLockScreenView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // The view is detached before addView because a view can belong to only one window at
            // a time; a failed re-add is only printed and leaves the view detached.
            wm.removeView(mLockScreenView);
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    mWindowType,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSPARENT);
            wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            wmParams.gravity = Gravity.CENTER;
            try {
                wm.addView(mLockScreenView, wmParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MonitorlogThread extends Thread {

        /**
         * Used only as the value a process's reflected processState must equal for that process to
         * count as top.
         */
        final int PROCESS_STATE_TOP = 2;
        PackageManager packageManager = getPackageManager();
        ActivityStartingListener mListener;
        BufferedReader br;
        /**
         * Looked up once on API 21 and later; it stays null below 21 or when the field is missing,
         * and the process-list fallback is then skipped.
         */
        Field processStateField = null;

        public MonitorlogThread(ActivityStartingListener listener) {
            mListener = listener;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            while (true) {
                // An interrupt that arrives outside sleep is caught here, at the top of the next
                // pass.
                if (isInterrupted()) {
                    return;
                }
                try {
                    // Sleeping first sets the 100 ms polling period and is where most interrupts
                    // land.
                    sleep(100);
                    String pkgname = null;
                    String classname = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
                        // Below API 21, the top activity of the most recent task gives both the
                        // package and the class.
                        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                            pkgname = runningTaskInfos.get(0).topActivity.getPackageName();
                            classname = runningTaskInfos.get(0).topActivity.getClassName().toString();
                        }
                    } else {
                        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                        long currentTime = System.currentTimeMillis();
                        // Looks back 30 s (1000 * 30 ms) from now.
                        UsageEvents usageEvents = usageStatsManager.queryEvents(currentTime - 1000 * 30, currentTime);
                        SortedMap<Long, UsageEvents.Event> sortedMap = new TreeMap<>();
                        if (usageEvents != null && usageEvents.hasNextEvent()) {
                            do {
                                UsageEvents.Event event = new UsageEvents.Event();
                                usageEvents.getNextEvent(event);
                                if (UsageEvents.Event.MOVE_TO_FOREGROUND == event.getEventType()) {
                                    // Keyed by timestamp, so lastKey is the newest foreground
                                    // move, and of two events with equal timestamps only the later
                                    // one read is kept. For example, with foreground events at
                                    // now-20000 and now-5000, the app from the second is reported.
                                    sortedMap.put(event.getTimeStamp(), event);
                                }
                            } while (usageEvents.hasNextEvent());
                            // If events exist but none is a foreground move, nothing is reported
                            // this pass.
                            if (!sortedMap.isEmpty()) {
                                UsageEvents.Event event = sortedMap.get(sortedMap.lastKey());
                                if (event != null) {
                                    pkgname = event.getPackageName();
                                    classname = event.getClassName();
                                }
                            }
                        } else {
                            // No recent usage events: look for a launchable process in the top state instead
                            try {
                                if (processStateField != null) {
                                    List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                                    if (processes != null) {
                                        for (ActivityManager.RunningAppProcessInfo info: processes) {
                                            // A process qualifies with importance at or above
                                            // foreground, an unknown reason code, processState
                                            // equal to PROCESS_STATE_TOP, a uid outside 1000 to
                                            // 9999, no ':' in its name and a launch intent. The
                                            // first match wins, with an empty class name.
                                            if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                                    && info.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                                                if (processStateField.getInt(info) == PROCESS_STATE_TOP) {
                                                    if ((info.uid >= 1000 && info.uid <= 9999)
                                                            || info.processName.contains(":")) {
                                                        continue;
                                                    }
                                                    try {
                                                        if (packageManager.getLaunchIntentForPackage(info.processName) != null) {
                                                            pkgname = info.processName;
                                                            classname = "";
                                                            break;
                                                        }
                                                    } catch (Exception e) {
                                                        // A failed lookup is printed and the scan moves on
                                                        // to the next process.
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (IllegalAccessException e) {
                                // A reflective read failure ends the fallback for this pass only;
                                // polling continues.
                                e.printStackTrace();
                            }
                        }
                    }
                    // Nothing is sent unless both names were found; the fallback's empty class
                    // name still counts as found.
                    if (mListener != null && pkgname != null && classname != null) {
                        mListener.onActivityStarting(pkgname, classname);
                    }
                } catch (InterruptedException e) {
                    // If we have received the interrupt signal, restore our interrupt and exit.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        public void stopListener() {
            // Unregisters the shared listener's receiver; onDestroy calls this right after
            // interrupting the thread.
            mListener.unRegistReceiver();
        }
    }

}
