/*
 * Runs the pattern step of the lock setup wizard and mirrors the PIN step. LockPatternView hands
 * each finished pattern to onValidatePassword as a string. Strings shorter than four characters
 * are rejected, the first valid one is stored in mPassword, and the next is compared against it. A
 * match resets the prompt, keeps the pattern in mConfirmPassword and under "wizard:password" in
 * the arguments, and notifies a StartUp activity. A mismatch shakes the view and sets its wrong
 * display mode. setTile must run first, because the success branch and getTitle read the arguments
 * it creates.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.fragment.startup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.StartUp;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.LockPatternView;

import java.util.List;

public class PatternFragment extends Fragment implements PasswordStep, OnValidatePasswordListener {

    private static final String GA_SCREEN_NAME = "手势引导";

    private LockPatternView mPasswordView;

    private TextView mPromptView;
    private Button mResetPasswordButton;

    private Button mSwitchPasswordButton;

    /**
     * The first pattern awaiting confirmation. Null means the next pattern counts as a first
     * entry.
     */
    private String mPassword;
    private String mConfirmPassword;

    private ImageView mFirstImageView;
    private ImageView mSecondImageView;
    private ImageView mThreeImageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern, container, false);
        mPasswordView = (LockPatternView) view.findViewById(R.id.password_view);
        // Normal and highlight colours are both set from the same colour resource.
        mPasswordView.setNormalColor(getResources().getColor(R.color.normal_color));
        mPasswordView.setHightlightColor(getResources().getColor(R.color.normal_color));
        mPromptView = (TextView) view.findViewById(R.id.password_prompt);
        mResetPasswordButton = (Button) view.findViewById(R.id.reset_password);
        mSwitchPasswordButton = (Button) view.findViewById(R.id.switch_password);

        mFirstImageView = (ImageView) view.findViewById(R.id.imgv_first);
        mSecondImageView = (ImageView) view.findViewById(R.id.imgv_second);
        mThreeImageView = (ImageView) view.findViewById(R.id.imgv_three);

        initPasswordView();
        initPromptView();
        initResetPasswordButton();
        initSwitchPasswordButton();
        return view;
    }

    /**
     * Replaces any existing arguments with a new Bundle, so a stored "wizard:password" is dropped
     * if this runs afterward.
     */
    @Override
    public void setTile(@StringRes int resId) {
        Bundle args = new Bundle();
        args.putInt("wizard:title", resId);
        setArguments(args);
    }

    @Override
    public int getTitle() {
        return getArguments().getInt("wizard:title");
    }

    private void initPasswordView() {
        mPasswordView.setOnValidatePasswordListener(this);
        // Only the start of a pattern is handled. It switches the prompt to the release-finger
        // text, which also replaces error text left from a previous attempt.
        mPasswordView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                mPromptView.setText(R.string.applock_release_finger);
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
    }

    @Override
    public void onValidatePassword(String passwrod) {
        // This is checked before the phase branch, so a short pattern is refused in both phases.
        // Example: a three-character string triggers the shake and the at-least-4 message, and
        // mPassword is left as it was.
        if (passwrod.length() < 4) {
            wrong();
            mPromptView.setText(R.string.applock_error_at_least_4);
            return;
        }
        if (this.mPassword == null) {
            mPassword = passwrod;
            // Unlike the PIN step, the view is cleared at once rather than after a delay.
            mPasswordView.clear();
            mPromptView.setText(R.string.applock_confirm_pattern);
            mFirstImageView.setSelected(false);
            mSecondImageView.setSelected(false);
            mThreeImageView.setSelected(true);
        } else {
            // On a match, mPassword goes back to null so a later pattern starts a new entry, and
            // the result is stored before the activity is told.
            if (this.mPassword.equals(passwrod)) {
                initPromptView();
                mPasswordView.clear();
                this.mPassword = null;
                mConfirmPassword = passwrod;
                getArguments().putString("wizard:password", passwrod);
                FragmentActivity activity = getActivity();
                if (activity instanceof StartUp) {
                    ((StartUp) activity).onStepFinish(this);
                }
            } else {
                // mPassword is kept, so the next pattern is compared against the same first entry;
                // only the reset button discards it.
                wrong();
                mPromptView.setText(R.string.applock_try_again);
            }
        }
    }

    /**
     * First-entry state: the first image is unselected and the other two are selected.
     */
    private void initPromptView() {
        mPromptView.setText(R.string.applock_first_pattern);
        mFirstImageView.setSelected(false);
        mSecondImageView.setSelected(true);
        mThreeImageView.setSelected(true);
    }

    /**
     * The view is disabled while the shake runs and its pattern is cleared when the animation
     * ends. The wrong display mode is set right after the animation is started.
     */
    public void wrong() {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        shake.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                mPasswordView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPasswordView.setEnabled(true);
                mPasswordView.clearPattern();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mPasswordView.startAnimation(shake);
        mPasswordView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns null when nothing has been confirmed and the arguments hold no stored pattern.
     */
    @Override
    public String getPasswrod() {
        // A step restored on the back stack after a recreation has it only in its arguments.
        return mConfirmPassword != null ? mConfirmPassword : getArguments().getString("wizard:password");
    }

    private void initResetPasswordButton() {
        mResetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the first-entry state and leaves mConfirmPassword untouched.
                initPromptView();
                mPasswordView.clear();
                mPassword = null;
            }
        });
    }

    private void initSwitchPasswordButton() {
        mSwitchPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps in the PIN step with the same step-1 title, using the same
                // state-loss-tolerant commit as the reverse switch.
                NumberFragment fragment = new NumberFragment();
                fragment.setTile(R.string.applock_wizard_step_1);
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
            }
        });
    }
}
