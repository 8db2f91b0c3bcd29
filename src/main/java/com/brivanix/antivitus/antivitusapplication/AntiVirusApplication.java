package com.brivanix.antivitus.antivitusapplication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.brivanix.antivitus.antivitusapplication.base.LockActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the app-wide flags the screens and services read.
 */
public class AntiVirusApplication extends Application {

    /** True while one of the app's own screens is in the foreground. */
    public static boolean mInApp = false;

    /** Whether the app-lock screen is to be shown when a locked screen comes to the front. */
    private boolean mIsNeedOpenLockScreen = true;

    private final List<Activity> mActivities = new ArrayList<>();
    private int mResumed = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mResumed++;
                mInApp = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                mResumed--;
                mInApp = mResumed > 0;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }
        });
    }

    public void setIsNeedOpenLockScreen(boolean isNeedOpenLockScreen) {
        mIsNeedOpenLockScreen = isNeedOpenLockScreen;
    }

    public boolean isNeedOpenLockScreen() {
        return mIsNeedOpenLockScreen;
    }

    /** Finishes the app's locked screens (Back on the lock overlay leaves them for the home screen). */
    public void killLockActivity() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity instanceof LockActivity && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
