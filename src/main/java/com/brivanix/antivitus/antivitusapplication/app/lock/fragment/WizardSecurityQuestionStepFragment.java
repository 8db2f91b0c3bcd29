/*
 * A wizard page where the user enters a security email and finishes setup. The Finish button
 * follows the trimmed field content through a text watcher and a focus listener, and a click
 * checks the text against Android's email pattern before telling the host activity, if it
 * implements OnWizardFinishListener, that the wizard is done, passing this fragment. Errors appear
 * both as a Snackbar and as the field's inline error, and the step indicator is driven by setStep
 * and setWizardIndicatorVisibility, which store values until the view exists.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.WizardStepCallback;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnWizardFinishListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.StartUpWizardIndicatorView;

public class WizardSecurityQuestionStepFragment extends Fragment implements WizardStepCallback {
    private View mRootView;
    private int mStep;
    private int mWizardIndicatorVisibility;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.security_settings_layout, group, false);
        setStep();
        mRootView.findViewById(R.id.wizard_indicator).setVisibility(mWizardIndicatorVisibility);

        final EditText securityEmailEditText = (EditText) mRootView.findViewById(R.id.security_email);
        final Button finishButton = (Button) mRootView.findViewById(R.id.wizard_finish);
        // On focus loss the trimmed text is written back, which also fires the watcher below; an
        // empty result shows the empty-input message and disables Finish, otherwise Finish is
        // enabled. Three spaces, for example, become an empty field and turn the button off.
        securityEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(v instanceof EditText) {
                    EditText editText = (EditText) v;
                    String input = editText.getText().toString().trim();
                    if (!hasFocus) {
                        editText.setText(input);
                        // Equal to input here, since setText above already put the trimmed value
                        // in the field.
                        String security_email = securityEmailEditText.getText().toString().trim();
                        if (input.isEmpty()) {
                            if (editText == securityEmailEditText) {
                                Resources resources = getResources();
                                // Fills the template's placeholder with the field's label to name
                                // the empty input.
                                String errorMessage = String.format(resources.getString(R.string.applock_error_empyt_input), resources.getString(R.string.applock_security_email));
                                Snackbar.make(v, errorMessage, Snackbar.LENGTH_SHORT).show();
                                finishButton.setEnabled(false);
                                finishButton.setEnabled(false);
                            }
                        } else if (!security_email.isEmpty()) {
                            finishButton.setEnabled(true);
                        }
                    }
                }
            }
        });

        // A named local class so it can hold the field whose inline error it clears on each
        // change.
        class ValidationWatcher implements TextWatcher {
            private EditText mEditText;

            ValidationWatcher(EditText editText) {
                mEditText = editText;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit removes the inline error left by a failed Finish click.
                mEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String security_email = securityEmailEditText.getText().toString().trim();
                // Spaces alone trim to nothing, so typing only spaces keeps Finish disabled.
                finishButton.setEnabled(!security_email.isEmpty());
            }
        }

        securityEmailEditText.addTextChangedListener(new ValidationWatcher(securityEmailEditText));

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty, then no match for Patterns.EMAIL_ADDRESS, then
                // finish; the finish call is reached only by non-empty text that matches the
                // pattern.
                String security_email = securityEmailEditText.getText().toString().trim();

                Resources resources = getResources();
                if (security_email.isEmpty()) {
                    String errorMessage = String.format(resources.getString(R.string.applock_error_empyt_input), resources.getString(R.string.applock_security_email));
                    securityEmailEditText.setError(errorMessage);
                    Snackbar.make(v, errorMessage, Snackbar.LENGTH_SHORT).show();
                    finishButton.setEnabled(false);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(security_email).matches()) {
                    Snackbar.make(v, getResources().getString(R.string.applock_error_invalid_email), Snackbar.LENGTH_SHORT).show();
                    securityEmailEditText.setError(getResources().getString(R.string.applock_error_invalid_email));
                    finishButton.setEnabled(false);
                } else if (!security_email.isEmpty()) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof OnWizardFinishListener) {
                        ((OnWizardFinishListener) activity).onWizardFinish(WizardSecurityQuestionStepFragment.this);
                    }
                }
            }
        });

        return mRootView;
    }

    @Override
    public void setStep(int step) {
        mStep = step;
        if(mRootView != null) {
            setStep();
        }
    }

    private void setStep() {
        StartUpWizardIndicatorView indicatorView = (StartUpWizardIndicatorView) mRootView.findViewById(R.id.wizard_indicator);
        // Steps outside 0 up to applock_max_step_length are skipped, leaving the indicator as it
        // was.
        if (mStep >= 0 && mStep < getResources().getInteger(R.integer.applock_max_step_length)) {
            indicatorView.setCurrentStep(mStep);
        }
    }

    /**
     * Any value other than View.VISIBLE hides the indicator with GONE, so it takes no space;
     * onCreateView applies the stored value directly.
     */
    public void setWizardIndicatorVisibility(int wizardIndicatorVisibility) {
        mWizardIndicatorVisibility = wizardIndicatorVisibility;
        if (mRootView != null) {
            mRootView.findViewById(R.id.wizard_indicator).setVisibility(mWizardIndicatorVisibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }
}
