/*
 * A three-page ViewPager wizard that resets the app-lock password. Page 0 checks an entered email
 * against the stored "security_email" preference, page 1 takes a new pattern or PIN, and page 2
 * asks for it again. The fragments report input through the two validate-listener callbacks, and
 * the activity moves the pager itself. The page-change listener re-applies the keypad type and
 * prompt and clears input whenever page 1 or 2 is shown. Two fields carry state across pages:
 * mNewKeypadType, flipped by the menu, and mPassword, which holds the first entry until page 2
 * matches it; the match is saved through AppLockerPreference and the activity finishes.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.WizardPasswordStepFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.WizardSecurityEmailCheckStepFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidateSecurityEmailListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.LockScreenUtils;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;

import java.util.ArrayList;
import java.util.List;

public class ResetPasswordActivity extends UnLockActivity implements OnValidateSecurityEmailListener, OnValidatePasswordListener {

    private static final String GA_SCREEN_NAME="重置密码引导";
    private ViewPager mWizardViewPager;
    private ResetPasswordWizardPagerAdapter mResetPasswordWizardPagerAdapter;
    // 1 = pattern, 0 = PIN
    private int mNewKeypadType;
    /**
     * First entry of the new password. Null means the next onValidatePassword call is a first
     * entry, not a confirmation; it is reset to null each time page 1 is selected.
     */
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);
        mWizardViewPager = (ViewPager) findViewById(R.id.wizard_pager);
        // The adapter builds all three fragments in its constructor and getItem hands back those
        // instances, which is why the activity can fetch a page by index, cast it and call into
        // it.
        mResetPasswordWizardPagerAdapter = new ResetPasswordWizardPagerAdapter(getSupportFragmentManager());
        mWizardViewPager.setAdapter(mResetPasswordWizardPagerAdapter);
        mWizardViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page reconfigures its fragment before the user types, so a keypad
                // switch made elsewhere takes effect here.
                Fragment fragment = mResetPasswordWizardPagerAdapter.getItem(position);
                if(position == ResetPasswordWizardPagerAdapter.STEP_3_RESET_PASSWORD){
                    WizardPasswordStepFragment wizardPasswordFragment = (WizardPasswordStepFragment) fragment;
                    checkKeypadType(wizardPasswordFragment);
                    // Clearing the stored first entry makes any return to page 1, by back or by a
                    // keypad switch, restart the enter-then-confirm sequence.
                    mPassword = null;
                }else if(position == ResetPasswordWizardPagerAdapter.STEP_4_CONFIRM_PASSWORD){
                    WizardPasswordStepFragment wizardPasswordFragment = (WizardPasswordStepFragment) fragment;
                    // The confirm page copies mNewKeypadType so the second entry uses the same
                    // keypad as the first; its prompt and input are reset the same way
                    // checkKeypadType does for page 1.
                    if(wizardPasswordFragment.getKeypadType() != mNewKeypadType){
                        wizardPasswordFragment.setKeypadType(mNewKeypadType);
                    }
                    if(mNewKeypadType == 1){
                        wizardPasswordFragment.setPrompt(R.string.applock_confirm_pattern);
                    }else{
                        wizardPasswordFragment.setPrompt(R.string.applock_confirm_pin);
                    }
                    wizardPasswordFragment.clearPassword();
                }

            }});
        // Pattern (1) is the starting type, matching the adapter, which creates both password
        // fragments with type 1.
        mNewKeypadType = 1;
    }

    /**
     * Aligns the new-password fragment with mNewKeypadType, sets the first-entry prompt for that
     * type and clears partial input. It is called when page 1 is selected and when the menu
     * switches type while page 1 is showing.
     */
    private void checkKeypadType(WizardPasswordStepFragment wizardPasswordFragment) {
        if(wizardPasswordFragment.getKeypadType() != mNewKeypadType){
            wizardPasswordFragment.setKeypadType(mNewKeypadType);
        }
        if(mNewKeypadType == 1){
            wizardPasswordFragment.setPrompt(R.string.applock_first_pattern);
        }else{
            wizardPasswordFragment.setPrompt(R.string.applock_first_pin);
        }
        wizardPasswordFragment.clearPassword();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_start_up, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the keypad type. Any item triggers it, since the item id is not checked. The
        // type is read from the page-1 fragment: 1 sets the title to the gesture-keypad string and
        // mNewKeypadType to 0; any other value sets the numeric-keypad string and 1.
        WizardPasswordStepFragment wizardPasswordFragment = (WizardPasswordStepFragment) mResetPasswordWizardPagerAdapter.getItem(ResetPasswordWizardPagerAdapter.STEP_3_RESET_PASSWORD);
        int type = wizardPasswordFragment.getKeypadType();
        if (type == 1) {
            item.setTitle(getResources().getString(R.string.applock_gesture_keypad));
        } else {
            item.setTitle(getResources().getString(R.string.applock_numeric_keypad));
        }

        mNewKeypadType = (type == 1) ? 0 : 1;

        // On page 1 the fragment is reconfigured in place. From page 2 the pager returns to page
        // 1, whose selection handler applies the new type and discards mPassword. On page 0 only
        // the field changes, and it is applied once page 1 is shown.
        if(mWizardViewPager.getCurrentItem() == ResetPasswordWizardPagerAdapter.STEP_3_RESET_PASSWORD){
            checkKeypadType(wizardPasswordFragment);
        }else if(mWizardViewPager.getCurrentItem() > ResetPasswordWizardPagerAdapter.STEP_3_RESET_PASSWORD){
            mWizardViewPager.setCurrentItem(ResetPasswordWizardPagerAdapter.STEP_3_RESET_PASSWORD);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onValidateSecurityEmail(String email) {
        // The input must equal the stored preference exactly. When no email is stored the default
        // is null, which never equals a non-null input, so the error dialog is shown.
        String emailString = PreferenceManager.getDefaultSharedPreferences(this).getString("security_email", null);
        if(email.equals(emailString)){
            // The soft keyboard opened for the email field is dismissed before the pager moves to
            // the keypad page.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mWizardViewPager.getWindowToken(), 0);
            mWizardViewPager.setCurrentItem(ResetPasswordWizardPagerAdapter.STEP_3_RESET_PASSWORD);
        }else{
            SpannableString spanString = new SpannableString(getResources().getString(R.string.applock_alert_wrong_security_email));
            // The message is sized to 18 scaled pixels, rounded to the nearest pixel. For example,
            // a scaledDensity of 2.0 gives 36 + 0.5, which truncates to 36 px. The span covers the
            // whole string.
            spanString.setSpan(new AbsoluteSizeSpan((int) ((getResources().getDisplayMetrics().scaledDensity * 18) + 0.5f)), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
            builder.setMessage(spanString);
            // The listener does nothing; the dialog's standard button click dismisses the dialog
            // and the user stays on the email page.
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back steps one page toward the start. Only from page 0 does the activity close, and then
        // it asks the lock-screen service to show the lock screen for this package and this class.
        int currentPos = mWizardViewPager.getCurrentItem();
        if (currentPos == ResetPasswordWizardPagerAdapter.STEP_4_CONFIRM_PASSWORD) {
            mWizardViewPager.setCurrentItem(ResetPasswordWizardPagerAdapter.STEP_3_RESET_PASSWORD);
        }else if(currentPos == ResetPasswordWizardPagerAdapter.STEP_3_RESET_PASSWORD){
            mWizardViewPager.setCurrentItem(ResetPasswordWizardPagerAdapter.STEP_1_CHECK_EMAIL);
        }else if(currentPos == ResetPasswordWizardPagerAdapter.STEP_1_CHECK_EMAIL){
            super.onBackPressed();
            LockScreenUtils.showLockScreenByStartService(this, this.getPackageName(), getClass().getCanonicalName());
        }
    }

    @Override
    public void onValidatePassword(String password) {
        // Entries shorter than the applock_max_password_length integer resource are rejected on
        // both pages with the same prompt, and mPassword is left unchanged. A valid first entry is
        // stored and the pager moves to page 2, whose selection handler clears that page's input.
        if(mPassword == null){
            WizardPasswordStepFragment wizardPasswordFragment = (WizardPasswordStepFragment) mResetPasswordWizardPagerAdapter.getItem(ResetPasswordWizardPagerAdapter.STEP_3_RESET_PASSWORD);
            if (password.length() < getResources().getInteger(R.integer.applock_max_password_length)) {
                wizardPasswordFragment.onWrongPassword();
                wizardPasswordFragment.setPrompt(R.string.applock_error_at_least_4);
            }else{
                mPassword = password;
                mWizardViewPager.setCurrentItem(ResetPasswordWizardPagerAdapter.STEP_4_CONFIRM_PASSWORD);
                wizardPasswordFragment.getKeypadType();
            }
        }else{
            WizardPasswordStepFragment wizardPasswordFragment = (WizardPasswordStepFragment) mResetPasswordWizardPagerAdapter.getItem(ResetPasswordWizardPagerAdapter.STEP_4_CONFIRM_PASSWORD);
            if (password.length() < getResources().getInteger(R.integer.applock_max_password_length)) {
                wizardPasswordFragment.onWrongPassword();
                wizardPasswordFragment.setPrompt(R.string.applock_error_at_least_4);
            } else if (password.equals(mPassword)) {
                // The confirm fragment's type was aligned with mNewKeypadType when the page was
                // selected. Type 1 is saved as the gesture password; any other value is saved as
                // the number password.
                int keypadType = wizardPasswordFragment.getKeypadType();
                switch (keypadType) {
                    case 1:
                        AppLockerPreference.getInstance(this).saveGesturePassword(mPassword);
                        break;
                    default:
                        AppLockerPreference.getInstance(this).saveNumberPassword(mPassword);
                        break;
                }

                finish();
            } else {
                // On a mismatch mPassword is kept, so the user can retry the confirmation without
                // re-entering the first password. The prompt depends on the keypad type.
                wizardPasswordFragment.onWrongPassword();
                if (wizardPasswordFragment.getKeypadType() == 1) {
                    wizardPasswordFragment.setPrompt(R.string.applock_try_again);
                } else {
                    wizardPasswordFragment.setPrompt(R.string.applock_error_wrong_pin);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the wizard's three fragments in a list filled once. The position constants must match
     * the order of the add calls at the end of the constructor.
     */
    static class ResetPasswordWizardPagerAdapter extends FragmentPagerAdapter {
        public static final int STEP_1_CHECK_EMAIL = 0;
        public static final int STEP_3_RESET_PASSWORD = 1;
        public static final int STEP_4_CONFIRM_PASSWORD = 2;

        private List<Fragment> mPagers = new ArrayList<Fragment>();

        ResetPasswordWizardPagerAdapter(FragmentManager fm) {
            super(fm);
            WizardSecurityEmailCheckStepFragment securityEmailStepFragment = new WizardSecurityEmailCheckStepFragment();
            WizardPasswordStepFragment passwordStepFragment = new WizardPasswordStepFragment();
            // Both password fragments start as pattern (type 1) with the wizard indicator hidden,
            // consistent with mNewKeypadType's initial value.
            passwordStepFragment.setPrompt(R.string.applock_first_pattern);
            passwordStepFragment.setWizardIndicatorVisibility(View.GONE);
            passwordStepFragment.setKeypadType(1);

            WizardPasswordStepFragment confirmPasswordStepStepFragment = new WizardPasswordStepFragment();
            confirmPasswordStepStepFragment.setPrompt(R.string.applock_confirm_pattern);
            confirmPasswordStepStepFragment.setWizardIndicatorVisibility(View.GONE);
            confirmPasswordStepStepFragment.setKeypadType(1);
            confirmPasswordStepStepFragment.setPrompt(R.string.applock_confirm_pattern);

            mPagers.add(securityEmailStepFragment);
            mPagers.add(passwordStepFragment);
            mPagers.add(confirmPasswordStepStepFragment);
        }


        @Override
        public Fragment getItem(int position) {
            Log.d("Adapter position", position + "");
            Log.d("mPagers size", mPagers.size() + "");
            // A position outside 0 to 2 makes the list lookup throw IndexOutOfBoundsException.
            return (mPagers != null) ? mPagers.get(position) : null;
        }

        @Override
        public int getCount() {
            return (mPagers != null) ? mPagers.size() : 0;
        }

    }

    abstract static class AbstractWizardPagerAdapter extends FragmentPagerAdapter {
        protected List<? super Fragment> mPagers = new ArrayList<Fragment>();

        AbstractWizardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return (mPagers != null) ? mPagers.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // The cast is needed because get on a List<? super Fragment> is typed as Object.
            return (mPagers != null) ? (Fragment) mPagers.get(position) : null;
        }

    }

}
