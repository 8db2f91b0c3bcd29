/*
 * A setup-wizard page that asks for a password, hosting either the pattern or the number keypad
 * fragment inside its layout. onCreateView inflates the layout, gives the password container a
 * freshly generated id and places the chosen keypad fragment there by transaction; that id is how
 * the child is found again. The child reports its first touch through onTouchStart, which changes
 * the prompt, and wrong-password and clear requests are forwarded to whichever child the container
 * holds. Step, prompt, keypad type and indicator visibility live in fields, so setters work before
 * the view exists and the values survive recreation.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.WizardStepCallback;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.WrongPasswordCallback;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnTouchStartListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.StartUpWizardIndicatorView;

import java.util.concurrent.atomic.AtomicInteger;

public class WizardPasswordStepFragment extends Fragment implements WizardStepCallback, OnTouchStartListener, WrongPasswordCallback {
    private View mRootView;
    private int mStep;
    private int mPromptStringResourceId;
    /**
     * 1 selects the pattern fragment; any other value selects the number keypad.
     */
    private int mKeypadType = 1;
    private int mPasswordContainerId;
    /**
     * Defaults to 0, which is View.VISIBLE, so the indicator shows unless told otherwise.
     */
    private int mWizardIndicatorVisibility;

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Returns the current counter and advances it with one compareAndSet, retrying if another
     * thread moved it in between; with the counter at 0x00FFFFFF the call returns 0x00FFFFFF and
     * leaves 1.
     */
    private static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // Keep generated ids within 0x00FFFFFF.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    // A page restored after a recreation keeps the step, prompt, keypad and indicator it was given.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mStep = savedInstanceState.getInt("step");
            mPromptStringResourceId = savedInstanceState.getInt("prompt");
            mKeypadType = savedInstanceState.getInt("keypad_type");
            mWizardIndicatorVisibility = savedInstanceState.getInt("indicator_visibility");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate; the container id is not saved because
        // onCreateView generates a new one.
        outState.putInt("step", mStep);
        outState.putInt("prompt", mPromptStringResourceId);
        outState.putInt("keypad_type", mKeypadType);
        outState.putInt("indicator_visibility", mWizardIndicatorVisibility);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.wizard_password_step_layout, group, false);
        setStep();
        // View.generateViewId exists from API 17, so older releases use the local counter.
        if (Build.VERSION.SDK_INT > 16) {
            mPasswordContainerId = View.generateViewId();
        } else {
            mPasswordContainerId = generateViewId();
        }
        // The new id must be set before setKeypadType, whose transaction targets
        // mPasswordContainerId; after this the container can no longer be found by
        // R.id.password_container.
        mRootView.findViewById(R.id.password_container).setId(mPasswordContainerId);
        mRootView.findViewById(R.id.wizard_indicator).setVisibility(mWizardIndicatorVisibility);
        setKeypadType();
        setPrompt();

        return mRootView;
    }

    @Override
    public void setStep(int step) {
        mStep = step;
        if (mRootView != null) {
            setStep();
        }
    }

    private void setStep() {
        StartUpWizardIndicatorView indicatorView = (StartUpWizardIndicatorView) mRootView.findViewById(R.id.wizard_indicator);
        // Steps outside 0 up to but not including applock_max_step_length are ignored, so -1
        // leaves the indicator unchanged.
        if (mStep >= 0 && mStep < getResources().getInteger(R.integer.applock_max_step_length)) {
            indicatorView.setCurrentStep(mStep);
        }
    }

    public void setKeypadType(int keypadType) {
        mKeypadType = keypadType;
        if (mRootView != null) {
            setKeypadType();
        }
    }

    /**
     * Builds a new child on each call and registers this page as its touch-start listener; replace
     * swaps out any earlier child. With no FragmentManager nothing is placed, and
     * commitAllowingStateLoss lets the swap run even after state was saved.
     */
    private void setKeypadType() {
        LockFragment passwordFragment = null;
        if (mKeypadType == 1) {
            LockScreenGestureFragment lockScreenGestureFragment = new LockScreenGestureFragment();
            passwordFragment = lockScreenGestureFragment;
            lockScreenGestureFragment.setOnTouchStartListener(this);
        } else {
            LockScreenNumberFragment lockScreenNumberFragment = new LockScreenNumberFragment();
            passwordFragment = lockScreenNumberFragment;
            lockScreenNumberFragment.setOnTouchStartListener(this);
        }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(mPasswordContainerId, passwordFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public int getKeypadType() {
        return mKeypadType;
    }

    public void setPrompt(int stringResourceId) {
        mPromptStringResourceId = stringResourceId;
        if (mRootView != null) {
            setPrompt();
        }
    }

    private void setPrompt() {
        if (mRootView != null) {
            // Only positive ids are shown, so the unset value 0 keeps the layout's own text.
            if (mPromptStringResourceId > 0) {
                TextView promptTextView = (TextView) mRootView.findViewById(R.id.password_prompt);
                promptTextView.setText(mPromptStringResourceId);
            }
        }
    }

    @Override
    public void onTouchStart() {
        // While a pattern is drawn the prompt switches to the release-finger text; the number
        // keypad restores the stored prompt instead.
        if (mKeypadType == 1) {
            TextView promptTextView = (TextView) mRootView.findViewById(R.id.password_prompt);
            promptTextView.setText(R.string.applock_release_finger);
        } else {
            setPrompt();
        }
    }

    @Override
    public void onWrongPassword() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // Forwards only when the container's child implements WrongPasswordCallback; with no
            // child or no FragmentManager nothing happens.
            Fragment fragment = fragmentManager.findFragmentById(mPasswordContainerId);
            if (fragment instanceof WrongPasswordCallback) {
                ((WrongPasswordCallback) fragment).onWrongPassword();
            }
        }
    }

    public void clearPassword() {
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(mPasswordContainerId);
            // Dispatches on the concrete child type because the two keypads name their clear
            // methods differently.
            if (fragment instanceof LockScreenGestureFragment) {
                ((LockScreenGestureFragment) fragment).clearPattern();
            } else if (fragment instanceof LockScreenNumberFragment) {
                ((LockScreenNumberFragment) fragment).clearPassword();
            }
        }
    }

    public void setWizardIndicatorVisibility(int wizardIndicatorVisibility) {
        mWizardIndicatorVisibility = wizardIndicatorVisibility;
        if (mRootView != null) {
            mRootView.findViewById(R.id.wizard_indicator).setVisibility(mWizardIndicatorVisibility);
        }
    }
}
