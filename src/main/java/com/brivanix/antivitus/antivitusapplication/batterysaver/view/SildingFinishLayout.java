/*
 * Lets the user dismiss a screen by dragging this layout to the right. onInterceptTouchEvent
 * watches each gesture on its way to the children and takes over only a rightward, mainly
 * horizontal drag; onTouchEvent then moves the layout with the finger through its translation and,
 * on release, either animates it back to 0 or hands it to scrollOut, which animates it off the
 * right edge and calls the listener when that ends. downX, downY and isSilding hold the current
 * gesture for both handlers.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Layout that follows a finger sliding it to the right. Released past a third of its width it
 * slides out and calls OnSildingFinishListener.onSildingFinish; released before, it slides back.
 */
public class SildingFinishLayout extends RelativeLayout {
    private static final int ANIMATION_MILLIS = 250;

    private OnSildingFinishListener onSildingFinishListener;
    private final int mTouchSlop;
    /**
     * Start of the gesture in screen coordinates; raw values are used because the layout's own
     * translation would shift view-relative positions while it is dragged.
     */
    private float downX;
    private float downY;
    private boolean isSilding;

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener onSildingFinishListener) {
        this.onSildingFinishListener = onSildingFinishListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                isSilding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Children keep taps; a mainly horizontal move to the right becomes a slide.
                float dx = ev.getRawX() - downX;
                // With a slop of 16 px, a move of 40 px right and 10 px down is taken (40 > 16 and
                // 10 < 40), while 40 px right and 50 px down stays with the child.
                if (dx > mTouchSlop && Math.abs(ev.getRawY() - downY) < dx) {
                    isSilding = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Returning true keeps the rest of the gesture coming here when no child took the
                // down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                if (dx > mTouchSlop) {
                    isSilding = true;
                }
                if (isSilding) {
                    // Clamped at 0, so dragging back past the start never moves the layout to the
                    // left.
                    setTranslationX(Math.max(0, dx));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSilding) {
                    isSilding = false;
                    // With a width of 900 px the layout slides out when released at 300 px or
                    // more.
                    if (getTranslationX() >= getWidth() / 3f) {
                        scrollOut();
                    } else {
                        // Clearing the listener keeps one left by an earlier scrollOut from firing
                        // at the end of this slide back.
                        animate().translationX(0).setDuration(ANIMATION_MILLIS).setListener(null);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollOut() {
        animate().translationX(getWidth()).setDuration(ANIMATION_MILLIS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (onSildingFinishListener != null) {
                            onSildingFinishListener.onSildingFinish();
                        }
                    }
                });
    }

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }
}
