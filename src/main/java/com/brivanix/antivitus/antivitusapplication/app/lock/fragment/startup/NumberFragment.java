/*
 * Runs the PIN step of the lock setup wizard. The keypad reports each finished entry to
 * onValidatePassword, which stores the first entry in mPassword and compares the next entry
 * against it. On a match, mPassword is cleared, the PIN is kept in mConfirmPassword and in the
 * arguments under "wizard:password", and a StartUp activity is told the step is done. On a
 * mismatch, the keypad shakes and the first entry is kept. Three image views show progress through
 * their selected state. setTile must run first, because the success branch and getTitle read the
 * arguments Bundle it creates.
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
import com.brivanix.antivitus.antivitusapplication.view.PasswordKeypadView;

public class NumberFragment extends Fragment implements PasswordStep, OnValidatePasswordListener, PasswordKeypadView.OnNumberListener {

    private static final String GA_SCREEN_NAME = "数字引导";

    private PasswordKeypadView mPasswordView;
    private TextView mPromptView;
    private Button mResetPasswordButton;

    private Button mSwitchPasswordButton;


    /**
     * Holds the first entry until it is confirmed or reset. Null means the keypad is collecting a
     * first entry, and both onValidatePassword and onNumberStart branch on that.
     */
    private String mPassword;
    /**
     * Set only after a matching confirmation. getPasswrod reads it before falling back to the
     * arguments.
     */
    private String mConfirmPassword;

    private ImageView mFirstImageView;
    private ImageView mSecondImageView;
    private ImageView mThreeImageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number, container, false);
        mPasswordView = (PasswordKeypadView) view.findViewById(R.id.password_view);
        mPromptView = (TextView) view.findViewById(R.id.password_prompt);
        mResetPasswordButton = (Button) view.findViewById(R.id.reset_password);
        mSwitchPasswordButton = (Button) view.findViewById(R.id.switch_password);

        mFirstImageView = (ImageView) view.findViewById(R.id.imgv_first);
        mSecondImageView = (ImageView) view.findViewById(R.id.imgv_second);
        mThreeImageView = (ImageView) view.findViewById(R.id.imgv_three);

        // These run after every view is looked up, because initPromptView and the listeners use
        // the image views and the prompt.
        initPasswordView();
        initPromptView();
        initResetPasswordButton();
        initSwitchPasswordButton();
        return view;
    }

    /**
     * Returns null if no PIN has been confirmed and the arguments hold no "wizard:password" entry.
     */
    @Override
    public String getPasswrod() {
        // A step restored on the back stack after a recreation has it only in its arguments.
        return mConfirmPassword != null ? mConfirmPassword : getArguments().getString("wizard:password");
    }

    /**
     * Replaces any existing arguments with a new Bundle, so calling it after a PIN was stored
     * drops "wizard:password".
     */
    @Override
    public void setTile(@StringRes int resId) {
        Bundle args = new Bundle();
        args.putInt("wizard:title", resId);
        setArguments(args);
    }

    /**
     * getInt yields 0 if the key is absent. Throws if setTile never created the arguments.
     */
    @Override
    public int getTitle() {
        return getArguments().getInt("wizard:title");
    }

    private void initPasswordView() {
        mPasswordView.setOnValidatePasswordListener(this);
        mPasswordView.setOnNumberListener(this);
    }

    /**
     * For a first entry, the entry is stored, the indicators move to the confirmation state, and
     * the prompt asks for confirmation. The keypad is cleared after a 200 ms delay rather than at
     * once.
     */
    @Override
    public void onValidatePassword(String passwrod) {
        if (this.mPassword == null) {
            this.mPassword = passwrod;
            mFirstImageView.setSelected(false);
            mSecondImageView.setSelected(false);
            mThreeImageView.setSelected(true);
            getView().postDelayed(new Runnable() {
                public void run() {
                    mPasswordView.clear();
                }
            }, 200L);
            mPromptView.setText(R.string.applock_confirm_pin);
        } else {
            // Example: a first entry of "1234" and a second of "1234". The prompt and indicators
            // reset, and mPassword returns to null so a later entry starts over. The PIN is saved
            // before the activity is notified.
            if (this.mPassword.equals(passwrod)) {
                initPromptView();
                getView().postDelayed(new Runnable() {
                    public void run() {
                        mPasswordView.clear();
                    }
                }, 200L);
                this.mPassword = null;
                mConfirmPassword = passwrod;
                // This needs the arguments Bundle from setTile; without it getArguments returns
                // null here.
                getArguments().putString("wizard:password", passwrod);
                FragmentActivity activity = getActivity();
                if (activity instanceof StartUp) {
                    ((StartUp) activity).onStepFinish(this);
                }
            } else {
                // Example: "1234" then "1243". mPassword still holds "1234", so the next entry is
                // compared against it again; only the reset button discards it.
                mPromptView.setText(R.string.applock_error_wrong_pin);
                wrong();
            }
        }
    }

    /**
     * First-entry state: the first image is unselected and the other two are selected.
     */
    private void initPromptView() {
        mFirstImageView.setSelected(false);
        mSecondImageView.setSelected(true);
        mThreeImageView.setSelected(true);
        mPromptView.setText(R.string.applock_first_pin);
    }

    /**
     * Shakes the keypad. Key input is blocked while the animation runs, and the entry is cleared
     * when it ends.
     */
    public void wrong() {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        shake.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                mPasswordView.enableKeyType(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPasswordView.enableKeyType(true);
                mPasswordView.clear();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mPasswordView.startAnimation(shake);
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
                // Swaps in the pattern step with the same step-1 title. commitAllowingStateLoss
                // lets the replace go through even after state is saved, but the change can then
                // be lost on restore.
                PatternFragment fragment = new PatternFragment();
                fragment.setTile(R.string.applock_wizard_step_1);
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when typing starts. It restores the prompt for the current phase, which replaces the
     * error text shown after a mismatch.
     */
    @Override
    public void onNumberStart() {
        if (this.mPassword == null) {
            mPromptView.setText(R.string.applock_first_pin);
        } else {
            mPromptView.setText(R.string.applock_confirm_pin);
        }
    }
}
