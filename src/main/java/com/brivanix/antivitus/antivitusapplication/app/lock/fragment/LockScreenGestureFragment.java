/*
 * Hosts a pattern-drawing lock view as a fragment, built in code at 280dp square instead of
 * inflated from a layout. Colors set before the view exists are kept in fields and applied in
 * onCreateView, while later calls go straight to the view. Pattern checking is passed to the host
 * activity when it implements OnValidatePasswordListener, and the start of a drag goes to an
 * optional OnTouchStartListener. A wrong entry, signalled through onWrongPassword, shakes the
 * view, blocks input during the shake and then clears the pattern.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.fragment;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.WrongPasswordCallback;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnTouchStartListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.LockPatternView;

import java.util.List;

public class LockScreenGestureFragment extends LockFragment implements WrongPasswordCallback {
    private LockPatternView mLockPatternView;
    /**
     * Color resource ids for the view; 0 means none was given, so onCreateView leaves the view's
     * default.
     */
    private int mNormalColorResourceId;
    private int mHightlightColorResourceId;
    /**
     * Told when the user starts drawing; may be null, in which case the start is ignored.
     */
    private OnTouchStartListener mOnTouchStartListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // A new view is built on every call, so the colors and listeners below are applied again
        // each time the view is recreated.
        mLockPatternView = new LockPatternView(getActivity());
        if (mNormalColorResourceId != 0) {
            mLockPatternView.setNormalColorResourceId(mNormalColorResourceId);
        }
        if (mHightlightColorResourceId != 0) {
            mLockPatternView.setHightlightColorResourceId(mHightlightColorResourceId);
        }
        FragmentActivity activity = getActivity();
        // A host that does not implement the listener leaves the view with no validator.
        if (activity instanceof OnValidatePasswordListener) {
            mLockPatternView.setOnValidatePasswordListener((OnValidatePasswordListener) activity);
        }

        mLockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                if (mOnTouchStartListener != null) {
                    mOnTouchStartListener.onTouchStart();
                }
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {

            }
        });

        // Converts 280dp to pixels for both sides; at a density of 2.0 this gives 560 x 560 px,
        // and the cast drops any fraction.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int viewWidthInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280.0f, displayMetrics);
        int viewHeightInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280.0f, displayMetrics);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(viewWidthInPixel, viewHeightInPixel);
        mLockPatternView.setLayoutParams(layoutParams);

        // Runs after the stored colors, so a white theme overrides both; missing arguments or a
        // false flag keep the normal look.
        if (getArguments() != null && getArguments().getBoolean("white_theme")) {
            setWhiteTheme();
        }

        return mLockPatternView;
    }

    public void setOnTouchStartListener(OnTouchStartListener onTouchStartListener) {
        mOnTouchStartListener = onTouchStartListener;
    }

    /**
     * Uses mLockPatternView directly, so it needs onCreateView to have run; both colors become
     * white on a transparent background.
     */
    @Override
    public void setWhiteTheme() {
        mLockPatternView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mLockPatternView.setNormalColorResourceId(R.color.applock_white);
        mLockPatternView.setHightlightColorResourceId(R.color.applock_white);
    }

    public OnTouchStartListener getOnTouchStartListener() {
        return mOnTouchStartListener;
    }

    @Override
    public void onWrongPassword() {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        // Disabling on start and enabling on end keeps the user from drawing while the view
        // shakes; the pattern is cleared only at the end, so the rejected entry stays visible
        // until then.
        shake.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                mLockPatternView.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mLockPatternView.setEnabled(true);
                mLockPatternView.clearPattern();
            }
        });
        mLockPatternView.startAnimation(shake);
        // Set right after the shake starts, so the rejected pattern is drawn in Wrong mode during
        // the animation.
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
    }

    /**
     * Stores the id for the next onCreateView and applies it at once if the view exists; a stored
     * 0 is skipped by onCreateView.
     */
    public void setNormalColorResourceId(int color) {
        mNormalColorResourceId = color;

        if (mLockPatternView != null) {
            mLockPatternView.setNormalColorResourceId(mNormalColorResourceId);
        }
    }

    public void setHightlightColorResourceId(@ColorRes int color) {
        mHightlightColorResourceId = color;

        if (mLockPatternView != null) {
            mLockPatternView.setHightlightColorResourceId(mHightlightColorResourceId);
        }
    }

    /**
     * Needs the view to exist; WizardPasswordStepFragment.clearPassword calls it to reset entry.
     */
    public void clearPattern() {
        mLockPatternView.clearPattern();
    }
}
