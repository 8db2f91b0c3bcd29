/*
 * A wizard page that collects the security email for a check: the Next button is enabled only
 * while the field holds text, and pressing it passes the raw entered text to the host activity
 * when it implements OnValidateSecurityEmailListener. A rejected answer comes back through
 * onWrongSecurityAnswer, which shows a short Snackbar.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.WizardStepCallback;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.WrongSecurityAnswerCallback;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidateSecurityEmailListener;

public class WizardSecurityEmailCheckStepFragment extends Fragment implements WizardStepCallback, WrongSecurityAnswerCallback {
    private View mRootView;
    private int mStep;
    private int mWizardIndicatorVisibility;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.security_email_check_layout, group, false);
        setStep();
        final EditText securityEmailEditText = (EditText) mRootView.findViewById(R.id.security_email);
        final Button nextButton = (Button) mRootView.findViewById(R.id.security_next);
        // Re-checks the button when the field loses focus; whitespace counts as content because
        // nothing is trimmed here.
        securityEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String security_email = securityEmailEditText.getText().toString();
                    nextButton.setEnabled(!security_email.isEmpty());
                }
            }
        });

        securityEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so deleting the last character disables Next at once and
                // typing one enables it.
                nextButton.setEnabled(!s.toString().isEmpty());
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text again from the view; it is sent untrimmed, so leading or trailing
                // spaces reach the activity.
                String security_email = ((EditText) mRootView.findViewById(R.id.security_email)).getText().toString();
                FragmentActivity activity = getActivity();
                if (activity instanceof OnValidateSecurityEmailListener) {
                    ((OnValidateSecurityEmailListener) activity).onValidateSecurityEmail(security_email);
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onWrongSecurityAnswer() {
        // getView is the root inflated above, so the Snackbar needs that view to still exist.
        Snackbar.make(getView(), R.string.applock_error_wrong_security_email, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Accepted for WizardStepCallback; the step and indicator calls change nothing on this page.
     */
    @Override
    public void setStep(int step) {

    }

    private void setStep() {

    }

    public void setWizardIndicatorVisibility(int wizardIndicatorVisibility) {

    }
}
