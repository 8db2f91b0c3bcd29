/*
 * Shows a picture as a small circular bubble in its own overlay window and lets the user drag it,
 * snap it to a side edge and tap it. The constructor inflates the layout, publishes its size
 * through static fields and loads the picture with Glide. setParams then hands over the window
 * layout params, which onTouchEvent rewrites and pushes to the WindowManager through
 * updateFlotSmallView, both while the finger moves and on release. A tap with no drag removes the
 * window through MyWindowManager and opens PhotoVaultActivity. setParams must run before the first
 * touch, because every move and release writes into mParams.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.floatwindoiw;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.PhotoVaultActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.lang.reflect.Field;

public class FloatWindowSmallView extends RelativeLayout {

    private ImageView mImageView;
    private WindowManager mWindowManager;
    /**
     * Pointer position in screen coordinates with the status bar height taken off, refreshed on
     * every down and move event.
     */
    private float xInScreen;
    private float yInScreen;
    /**
     * Where the current gesture started, in the same coordinates; drag detection measures against
     * this point.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Touch offset inside the view at the down event, subtracted while dragging so the grabbed
     * spot stays under the finger.
     */
    private float xInView;
    private float yInView;

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Size declared on the inflated root layout and read in the constructor. MyWindowManager
     * copies these into the window params right after building the view, so the most recently
     * built view decides them.
     */
    public static int mWindowViewWidth;
    public static int mWindowViewHeight;
    /**
     * One cache shared by every instance. 0 means not read yet, so a failed lookup is tried again
     * on the next call.
     */
    private static int statusBarHeight;

    public static RelativeLayout mSmallWindowLayout;
    /**
     * Holds the very object passed to setParams, so positions written here stay in the params
     * MyWindowManager keeps and reuses for the next small window.
     */
    public static WindowManager.LayoutParams mParams;
    private Handler mHandler = new Handler();
    private boolean mIsDragged;
    private boolean mIsPressed;
    private AnimatorSet mAnimatorSet;
    private Runnable mRunnable;

    public FloatWindowSmallView(Context context, String path) {
        super(context);
        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Screen size is read once here and never refreshed; the edge snap on release uses this
        // stored width.
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        mImageView = (ImageView)findViewById(R.id.imgv_pic);
        mSmallWindowLayout = (RelativeLayout)findViewById(R.id.small_window);
        mWindowViewWidth = mSmallWindowLayout.getLayoutParams().width;
        mWindowViewHeight = mSmallWindowLayout.getLayoutParams().height;
        //利用Glide加载显示图片
        Glide.with(getContext())
                .load(path)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(mImageView) {
                    // Overriding setResource replaces the plain bitmap with a circular drawable,
                    // so the centre-cropped image is drawn as a circle inside the ImageView.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mImageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Loads a new picture into the existing bubble the same way the constructor does, with the
     * fade_in animation added; the window is not moved or resized.
     */
    public void updateContent(String path) {
        Glide.with(getContext())
                .load(path)
                .asBitmap()
                .centerCrop()
                .animate(R.anim.fade_in)
                .into(new BitmapImageViewTarget(mImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mImageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset for each gesture. True means the gesture turned into a drag, which
                // suppresses the click on release.
                mIsDragged = false;
                mIsPressed = true;
                // getX and getY are relative to this view, while the raw values are relative to
                // the screen; the raw values have the status bar height taken off before they are
                // stored.
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // The window moves once either axis differs from the down point by more than 8
                // px. A move of 5 px right and 5 px down is still treated as a tap.
                if (Math.abs(xDownInScreen - xInScreen) > 8 || Math.abs(yDownInScreen - yInScreen) > 8) {
                    updateViewPosition();
                    mIsDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsPressed = false;
                // Snaps to whichever side the window's left edge is nearer to. On a 1080 px
                // screen, a window at x 400 goes to 0, and one at x 700 goes to 1080 minus the
                // window width, so 930 for a 150 px window.
                if (mParams.x < mScreenWidth / 2){
                    mParams.x = 0;
                   updateFlotSmallView();
                }else{
                    mParams.x = mScreenWidth - mWindowViewWidth;
                    updateFlotSmallView();
                }

                // Keeps y between the status bar height and the screen height minus twice that,
                // or minus the window height when the window is taller. With a 60 px bar on a
                // 1920 px screen the range is 60..1800, and 60..1770 for a 150 px window.
                if (mParams.y < getStatusBarHeight()) {
                    mParams.y = getStatusBarHeight();
                    updateFlotSmallView();
                }

                if (mParams.y > (mScreenHeight - Math.max(getStatusBarHeight() * 2, mWindowViewHeight))) {
                    mParams.y = (mScreenHeight - Math.max(getStatusBarHeight() * 2, mWindowViewHeight));
                    updateFlotSmallView();
                }
                    // Clamping also runs on a tap, before onClick removes the window. Only a
                    // gesture that never passed the 8 px threshold counts as a click.
                    if (!mIsDragged) {
                        onClick();
                    }
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(event);
        }

        /**
         * Stores the reference itself, so later writes in this class change the caller's object
         * too.
         */
        public void setParams (WindowManager.LayoutParams params){
            mParams = params;
        }

        /**
         * Removes this window before starting the activity. FLAG_ACTIVITY_NEW_TASK lets the start
         * succeed when the view's context is not an Activity.
         */
        public void onClick () {
            MyWindowManager.removeSmallWindow(getContext());
            //open main page
            Intent intent = new Intent(getContext(), PhotoVaultActivity.class);
            intent.putExtra("from", PhotoVaultActivity.FROM_NEW_PHOTO);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }

        /**
         * Gets the status bar height from the internal dimen resource, cached after the first lookup
         *
         * @return the status bar height in pixels, or 0 if it can't be read
         */
        private int getStatusBarHeight () {
            // A successful lookup is kept in the static field. Any exception is only printed and
            // leaves 0, so the reflective lookup repeats on the next call.
            if (statusBarHeight == 0) {
                try {
                    Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                    Object dimens = dimenClass.newInstance();
                    Field field = dimenClass.getField("status_bar_height");
                    int resId = (Integer) field.get(dimens);
                    statusBarHeight = getResources().getDimensionPixelSize(resId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return statusBarHeight;
        }

        /**
         * Sets the left edge to the pointer minus the full horizontal grab offset, but subtracts
         * only half the vertical offset. Pointer y 800 with a 40 px offset gives a window y of
         * 780.
         */
        private void updateViewPosition () {
            mParams.x = (int) (xInScreen - xInView);
            mParams.y = (int) (yInScreen - yInView / 2);
            updateFlotSmallView();
        }

        /**
         * isAttachedToWindow exists only from KitKat on, so only there is an update for an already
         * removed view skipped; on older versions that call reaches the catch, which only logs.
         */
        public void updateFlotSmallView () {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (mWindowManager != null && isAttachedToWindow()) {
                        mWindowManager.updateViewLayout(this, mParams);
                    }
                } else {
                    if (mWindowManager != null) {
                        mWindowManager.updateViewLayout(this, mParams);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Removes a pending mRunnable from mHandler and cancels mAnimatorSet, each only when it is
         * non-null.
         */
        public void cancelAll () {
            if (null != mRunnable) {
                mHandler.removeCallbacks(mRunnable);
            }
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
            }
        }
    }
