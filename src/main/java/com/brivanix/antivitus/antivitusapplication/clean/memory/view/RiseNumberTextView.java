/*
 * Shows an integer counting up from 0 to a set value. The count is driven by a ValueAnimator that
 * writes each animated value as the text.
 */
package com.brivanix.antivitus.antivitusapplication.clean.memory.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A number that counts up from 0 to its value.
 */
public class RiseNumberTextView extends TextView {

    /**
     * Target value set by withNumber. It stays 0 until then.
     */
    private int mNumber;
    /**
     * Animation length in milliseconds.
     */
    private long mDuration = 1500;
    private ValueAnimator mAnimator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns this so the calls can be chained, as in withNumber(n).setDuration(d).start().
     */
    public RiseNumberTextView withNumber(int number) {
        mNumber = number;
        return this;
    }

    public RiseNumberTextView setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public void start() {
        // Cancels any count already running, so two animators never write the text at the same
        // time.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The animation runs from 0 to the number. A negative number therefore counts down from 0.
        mAnimator = ValueAnimator.ofInt(0, mNumber);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the updates once the view has left its window.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
