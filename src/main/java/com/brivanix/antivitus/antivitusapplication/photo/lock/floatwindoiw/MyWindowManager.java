package com.brivanix.antivitus.antivitusapplication.photo.lock.floatwindoiw;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 管理floating窗口的创建和remove
 */

public class MyWindowManager {
    /**
     * At most one banner and one small window exist at a time. A null field means that window is
     * not added.
     */
    private static FloatWindowBannerView mBannerWindow;
    private static FloatWindowSmallView mSmallView;
    private static WindowManager.LayoutParams mBannerWindowParams;
    private static WindowManager.LayoutParams mSmallViewParams;
    private static WindowManager mWindowManager;



    /**
     * Does nothing while a banner exists. Its params are built once and reused, so every later
     * banner gets the same settings.
     */
    public static void createBannerWindow(Context context, String path) {
        WindowManager windowManager = getWindowManager(context);
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        if(mBannerWindow == null) {
            mBannerWindow = new FloatWindowBannerView(context, path);
            if (mBannerWindowParams == null) {
                mBannerWindowParams = new WindowManager.LayoutParams();
                mBannerWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                mBannerWindowParams.format = PixelFormat.RGBA_8888;
                // NOT_FOCUSABLE leaves key input to the window below. NOT_TOUCH_MODAL lets touches
                // outside the window reach other windows.
                mBannerWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                mBannerWindowParams.gravity = Gravity.START | Gravity.TOP;
                mBannerWindowParams.width = FloatWindowBannerView.mWindowViewWidth;
                mBannerWindowParams.height = FloatWindowBannerView.mWindowViewHeight;
                // Centred horizontally, at a ninth of the height. A 400 px banner on a 1080x1920
                // screen gets x=340, y=213.
                mBannerWindowParams.x = screenWidth / 2 - FloatWindowBannerView.mWindowViewWidth /2;
                mBannerWindowParams.y = screenHeight / 9;
            }
            mBannerWindow.setParams(mBannerWindowParams);
            try {
                // A failed addView is only logged; mBannerWindow is cleared, so no window is
                // recorded that was never added and a later create call tries again.
                windowManager.addView(mBannerWindow, mBannerWindowParams);
            }catch(Exception e){
                e.printStackTrace();
                mBannerWindow = null;
            }
        }
    }
    /**
     * remove the floating window of the banner
     * @param context
     */
    public static void removeBannerWindow(Context context) {
        if (mBannerWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            // Clearing the field afterwards lets a later create add a new window.
            windowManager.removeView(mBannerWindow);
            mBannerWindow = null;
        }
    }



    /**
     * Create small floating window
     *
     * @param context current Activity's context
     */
    public static void createSmallWindow(Context context,String path) {
        // Does nothing while a small window exists.
        WindowManager windowManager = getWindowManager(context);
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (mSmallView == null) {
            mSmallView = new FloatWindowSmallView(context,path);
            if (mSmallViewParams == null) {
                mSmallViewParams = new WindowManager.LayoutParams();
                mSmallViewParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                mSmallViewParams.format = PixelFormat.RGBA_8888;
                mSmallViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                mSmallViewParams.gravity = Gravity.START | Gravity.TOP;
                // Read after constructing the view, whose constructor fills these statics from its
                // layout.
                mSmallViewParams.width = FloatWindowSmallView.mWindowViewWidth;
                mSmallViewParams.height = FloatWindowSmallView.mWindowViewHeight;
                mSmallViewParams.x = 0;
                // Starts at the left edge, a quarter down the screen: y=480 on a 1920 px screen.
                mSmallViewParams.y = screenHeight / 4;
            }
            // The view keeps this same params object and mutates it while dragging. A later small
            // window therefore reappears where the last one was left.
            mSmallView.setParams(mSmallViewParams);
            try {
                windowManager.addView(mSmallView, mSmallViewParams);
            }catch (Exception e){
                e.printStackTrace();
                mSmallView = null;
            }
        }
    }

    /**
     * Remove small floating window
     *
     * @param context
     */
    public static void removeSmallWindow(Context context) {
        if (mSmallView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(mSmallView);
            mSmallView = null;
        }
    }

    /**
     * update the banner window
     *
     * @param context      context
     * @param path  the path of the image to show
     */
    public static void updateBannerWindow(Context context, String path) {
        if (mBannerWindow != null) {
            mBannerWindow.updateContent(path);
        }
    }

    /**
     * judge whether the banner window is showing or not
     *
     * @return True for showing
     */
    public static boolean isBannerWindowShowing() {
        if (mBannerWindow != null) {
            // isShown is true only while the view is attached and visible.
            return mBannerWindow.isShown();
        }
        return false;
    }

    /**
     * update the small float window
     *
     * @param context
     * @param path  the path of the image to show
     */
    public static void updateSmallFloatWindow(Context context, String path) {
        if (mSmallView != null) {
            mSmallView.updateContent(path);
        }
    }

    /**
     * judge whether the small window is showing or not
     *
     * @return True for showing
     */
    public static boolean isSmallWindowShowing() {
        if (mSmallView != null) {
            return mSmallView.isShown();
        }
        return false;
    }

    /**
     * get the windowManager
     *
     * @param context
     * @return the global instance of the windowManager
     */
    public static WindowManager getWindowManager(Context context) {
        // Cached from the first context passed; contexts given on later calls are ignored.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

}
