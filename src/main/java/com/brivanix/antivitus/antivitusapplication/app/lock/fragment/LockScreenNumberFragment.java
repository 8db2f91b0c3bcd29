/*
 * Wraps a numeric keypad view as a lock-entry fragment, built in code on each onCreateView. The
 * hosting activity, when it implements OnValidatePasswordListener, receives the entered password
 * for checking; the fragment itself listens for the first key press and passes it on to an
 * optional OnTouchStartListener. A wrong entry shakes the keypad, disables its keys until the
 * shake ends and then clears the digits.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.WrongPasswordCallback;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnTouchStartListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;
import com.brivanix.antivitus.antivitusapplication.view.PasswordKeypadView;

public class LockScreenNumberFragment extends LockFragment implements WrongPasswordCallback, PasswordKeypadView.OnNumberListener {
    private PasswordKeypadView mPasswordKeypadView;
    private int mNormalColorResourceId;
    private int mHighlightColorResourceId;
    private OnTouchStartListener mOnTouchStartListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        mPasswordKeypadView = new PasswordKeypadView(getActivity());
        FragmentActivity activity = getActivity();
        if (activity instanceof OnValidatePasswordListener) {
            mPasswordKeypadView.setOnValidatePasswordListener(((OnValidatePasswordListener) activity));
        }
        // Registers this fragment so onNumberStart below runs when entry begins.
        mPasswordKeypadView.setOnNumberListener(this);
        // Applied last, so the white text and delete-icon colors replace the keypad's defaults;
        // missing arguments or a false flag keep them.
        if (getArguments() != null && getArguments().getBoolean("white_theme")) {
            setWhiteTheme();
        }

        return mPasswordKeypadView;
    }

    @Override
    public void setWhiteTheme() {
        mPasswordKeypadView.setLLBack(getResources().getColor(android.R.color.transparent));
        mPasswordKeypadView.setTextColor(getResources().getColor(R.color.applock_white));
        mPasswordKeypadView.setDeleteImageViewColor(getResources().getColor(R.color.applock_white));
    }
    public void setOnTouchStartListener(OnTouchStartListener onTouchStartListener) {
        mOnTouchStartListener = onTouchStartListener;
    }

    public OnTouchStartListener getOnTouchStartListener() {
        return mOnTouchStartListener;
    }

    @Override
    public void onWrongPassword() {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        // Keys go off when the shake starts and back on when it ends, and only then are the digits
        // cleared, so no key press lands mid-animation.
        shake.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                mPasswordKeypadView.enableKeyType(false);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mPasswordKeypadView.enableKeyType(true);
                clearPassword();
            }
        });
        mPasswordKeypadView.startAnimation(shake);
    }

    /**
     * Needs the keypad view to exist; WizardPasswordStepFragment calls it to reset entry.
     */
    public void clearPassword() {
        mPasswordKeypadView.clear();
    }

    /**
     * The listener is optional (LockScreenActivity sets none).
     */
    @Override
    public void onNumberStart() {
        if (mOnTouchStartListener != null) {
            mOnTouchStartListener.onTouchStart();
        }
    }
}
