/*
 * Runs a paged setup wizard that has the user pick a pattern and a PIN, asking for each one twice
 * before accepting it. The intent chooses one of three adapters: startup (pattern, PIN, security
 * question page), change password (pattern, PIN) or reset password, whose step indices begin with
 * security answer and email checks. Each password fragment reports entries through
 * onValidatePassword. The activity keeps the first entry of each secret in a field until the
 * second entry matches, and then moves the pager forward. onBackPressed undoes one sub-step at a
 * time by clearing those fields. onWizardFinish saves both secrets through AppLockerPreference,
 * sets RESULT_OK and finishes.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.WizardPasswordStepFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.WizardSecurityQuestionStepFragment;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnKeypadChangeListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidateSecurityAnswerListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidateSecurityEmailListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnWizardFinishListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.LockScreenUtils;
import com.brivanix.antivitus.antivitusapplication.base.LockActivity;

import java.util.ArrayList;
import java.util.List;

public class ThreeStepWizardActivity extends LockActivity implements
        OnValidatePasswordListener,
        OnWizardFinishListener,
        OnKeypadChangeListener,
        OnValidateSecurityAnswerListener,
        OnValidateSecurityEmailListener{

    /**
     * Holds the first PIN entry while it waits for confirmation. Null means no first entry has
     * been accepted yet, so the next PIN entry becomes the first one rather than being compared.
     */
    private String mNumberPassword;
    /**
     * Holds the first pattern entry while it waits for confirmation, with the same null rule as
     * mNumberPassword. It is only set once an entry passes the length check in onValidatePassword.
     */
    private String mGesturePassword;

    public static final String CHANGE_KEYPAD = ".change_keypad";
    public static final String WIZARD_FINISH = ".wizard_finish";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_step_wizard);
        // Restores any pending first entries before the adapter is built. A recreation halfway
        // through confirming then still compares the next entry against the value typed before.
        if (savedInstanceState != null) {
            mNumberPassword = savedInstanceState.getString("number_password");
            mGesturePassword = savedInstanceState.getString("gesture_password");
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.wizard_pager);
        Intent intent = getIntent();
        AbstractWizardPagerAdapter pagerAdapter = null;
        if(intent == null){
            pagerAdapter = new StartupWizardPagerAdapter(getSupportFragmentManager());
        }else{
            // The extra's key is itself a string resource. If the extra is missing, the startup
            // wizard value is used as the default, so a plain launch behaves the same as a null
            // intent.
            int wizardType = intent.getIntExtra(getResources().getString(R.string.applock_wizard_type),getResources().getInteger(R.integer.applock_startup_wizard));
            if(wizardType == getResources().getInteger(R.integer.applock_startup_wizard)){
                pagerAdapter = new StartupWizardPagerAdapter(getSupportFragmentManager());
            }else if(wizardType == getResources().getInteger(R.integer.applock_change_password_wizard)){
                pagerAdapter = new ChangePasswordWizardPagerAdapter(getSupportFragmentManager());
            }else if(wizardType == getResources().getInteger(R.integer.applock_reset_password_wizard)){
                pagerAdapter = new ResetPasswordWizardPagerAdapter(getSupportFragmentManager());
            }
        }
        // The pager's adapter type is how every callback below tells which wizard flow is running.
        // Each of them re-reads it with instanceof checks instead of keeping it in a field.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                ViewPager viewPager = (ViewPager) findViewById(R.id.wizard_pager);
                FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
                if(pagerAdapter instanceof StartupWizardPagerAdapter){
                    switch(position){
                    default:
                        break;
                    }
                }else if(pagerAdapter instanceof ChangePasswordWizardPagerAdapter){
                    switch(position){
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the unconfirmed first entries under the same keys that onCreate reads back. Null
        // values are written as they are, so a step with no pending entry restores as null.
        outState.putString("number_password", mNumberPassword);
        outState.putString("gesture_password", mGesturePassword);
    }

    @Override
    public void onValidateSecurityAnswer(String answer) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.wizard_pager);
        int selected = viewPager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing stored answer comes back as the empty default. The isEmpty check then makes
        // any typed answer fail, instead of matching an empty input.
        String storedAnswer = sharedPreferences.getString("security_answer", "");
        if(storedAnswer != null && !storedAnswer.isEmpty() && answer.equals(storedAnswer)){
            // Index 2 is a literal. In the reset adapter's numbering it equals
            // STEP_3_GESTURE_PASSWORD, so a correct answer skips the email check.
            viewPager.setCurrentItem(2);
        }else{
            SpannableString spanString = new SpannableString(getResources().getString(R.string.applock_alert_wrong_security_answer));
            // Converts 18 scaled pixels to whole pixels, rounding to nearest by adding 0.5 before
            // the cast. For example, a scaledDensity of 2.0 gives 36.5, which becomes 36 px. The
            // result applies to the whole message.
            AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan((int) (18 * getResources().getDisplayMetrics().scaledDensity + 0.5f));
            spanString.setSpan(textSizeSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
            builder.setMessage(spanString);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming the dialog moves to page 1, which in the reset numbering is
                    // STEP_2_CHECK_SECURITY_EMAIL. Here the user can prove identity with the
                    // stored email instead.
                    viewPager.setCurrentItem(1);
                }
            });

            // Declining only closes the dialog and stays on the answer page, so the user can type
            // the answer again.
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    @Override
    public void onValidatePassword(String password) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.wizard_pager);
        int selected = viewPager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        // Each flow runs the same two-entry check, but with its own step constants and its own
        // next step. Only the page that is showing is handled; entries on any other index are
        // ignored.
        if(pagerAdapter instanceof StartupWizardPagerAdapter){
            if(selected == StartupWizardPagerAdapter.STEP_1_GESTURE_PASSWORD){
                // getItem returns the instance kept in mPagers, which instantiateItem keeps in
                // step with the fragment the pager actually shows. Prompts set here therefore
                // reach the visible page.
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(StartupWizardPagerAdapter.STEP_1_GESTURE_PASSWORD);
                // Entries shorter than the applock_max_password_length integer resource are
                // rejected before any comparison. Neither mGesturePassword nor the confirmation
                // state changes.
                if (password.length() < getResources().getInteger(R.integer.applock_max_password_length)){
                    fragment.onWrongPassword();
                    fragment.setPrompt(R.string.applock_error_at_least_4);
                }else {
                    // The first acceptable entry is stored and the input cleared. The prompt
                    // switches to confirm, so the next call takes the comparison branch.
                    if(mGesturePassword == null){
                        mGesturePassword = password;
                        fragment.clearPassword();
                        fragment.setPrompt(R.string.applock_confirm_pattern);
                    }else{
                        // On a mismatch the first entry is kept, so the user retries the
                        // confirmation only. Pressing back is the only way to clear
                        // mGesturePassword and pick a new pattern.
                        if(!mGesturePassword.equals(password)){
                            fragment.onWrongPassword();
                            fragment.setPrompt(R.string.applock_try_again);
                        }else{
                            // Both pattern entries matched. mGesturePassword stays set, and
                            // onWizardFinish later saves it.
                            viewPager.setCurrentItem(StartupWizardPagerAdapter.STEP_2_NUMBER_PASSWORD);
                        }
                    }
                }
            }else if(selected == StartupWizardPagerAdapter.STEP_2_NUMBER_PASSWORD){
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(StartupWizardPagerAdapter.STEP_2_NUMBER_PASSWORD);
                // Unlike the pattern step, the PIN step applies no length check. Any non-null
                // string is accepted as the first entry.
                if(mNumberPassword == null){
                    mNumberPassword = password;
                    fragment.clearPassword();
                    fragment.setPrompt(R.string.applock_confirm_pin);
                }else{
                    if(!mNumberPassword.equals(password)){
                        fragment.onWrongPassword();
                        fragment.setPrompt(R.string.applock_error_wrong_pin);
                    }else{
                        // In the startup flow a confirmed PIN leads to the security question page
                        // rather than finishing. Saving happens when that page calls
                        // onWizardFinish.
                        viewPager.setCurrentItem(StartupWizardPagerAdapter.STEP_3_SECURITY_QUESTION);
                    }
                }
            }
        }else if(pagerAdapter instanceof ChangePasswordWizardPagerAdapter){
            if(selected == ChangePasswordWizardPagerAdapter.STEP_1_GESTURE_PASSWORD){
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(ChangePasswordWizardPagerAdapter.STEP_1_GESTURE_PASSWORD);
                if (password.length() < getResources().getInteger(R.integer.applock_max_password_length)){
                    fragment.onWrongPassword();
                    fragment.setPrompt(R.string.applock_error_at_least_4);
                }else {
                    if(mGesturePassword == null){
                        mGesturePassword = password;
                        fragment.clearPassword();
                        fragment.setPrompt(R.string.applock_confirm_pattern);
                    }else{
                        if(!mGesturePassword.equals(password)){
                            fragment.onWrongPassword();
                            fragment.setPrompt(R.string.applock_try_again);
                        }else{
                            viewPager.setCurrentItem(ChangePasswordWizardPagerAdapter.STEP_2_NUMBER_PASSWORD);
                        }
                    }
                }
            }else if(selected == ChangePasswordWizardPagerAdapter.STEP_2_NUMBER_PASSWORD){
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(ChangePasswordWizardPagerAdapter.STEP_2_NUMBER_PASSWORD);
                if(mNumberPassword == null){
                    mNumberPassword = password;
                    fragment.clearPassword();
                    fragment.setPrompt(R.string.applock_confirm_pin);
                }else{
                    if(!mNumberPassword.equals(password)){
                        fragment.onWrongPassword();
                        fragment.setPrompt(R.string.applock_error_wrong_pin);
                    }else{
                        // The change flow has no further page, so a confirmed PIN finishes at
                        // once. The PIN fragment is passed as the finishing fragment.
                        onWizardFinish(fragment);
                    }
                }
            }
        }else if(pagerAdapter instanceof ResetPasswordWizardPagerAdapter){
            // The reset flow uses its own constants, so the pattern and PIN checks run at indices
            // 2 and 3 instead of 0 and 1.
            if(selected == ResetPasswordWizardPagerAdapter.STEP_3_GESTURE_PASSWORD){
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(ResetPasswordWizardPagerAdapter.STEP_3_GESTURE_PASSWORD);
                if (password.length() < getResources().getInteger(R.integer.applock_max_password_length)){
                    fragment.onWrongPassword();
                    fragment.setPrompt(R.string.applock_error_at_least_4);
                }else {
                    if(mGesturePassword == null){
                        mGesturePassword = password;
                        fragment.clearPassword();
                        fragment.setPrompt(R.string.applock_confirm_pattern);
                    }else{
                        if(!mGesturePassword.equals(password)){
                            fragment.onWrongPassword();
                            fragment.setPrompt(R.string.applock_try_again);
                        }else{
                            viewPager.setCurrentItem(ResetPasswordWizardPagerAdapter.STEP_4_NUMBER_PASSWORD);
                        }
                    }
                }
            }else if(selected == ResetPasswordWizardPagerAdapter.STEP_4_NUMBER_PASSWORD){
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(ResetPasswordWizardPagerAdapter.STEP_4_NUMBER_PASSWORD);
                if(mNumberPassword == null){
                    mNumberPassword = password;
                    fragment.clearPassword();
                    fragment.setPrompt(R.string.applock_confirm_pin);
                }else{
                    if(!mNumberPassword.equals(password)){
                        fragment.onWrongPassword();
                        fragment.setPrompt(R.string.applock_error_wrong_pin);
                    }else{
                        // A confirmed PIN ends the reset flow at once and saves both new secrets.
                        onWizardFinish(fragment);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.wizard_pager);
        int selected = viewPager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        // The showing page is fetched once up front. The branches below cast it to
        // WizardPasswordStepFragment only on steps that hold a password page.
        Fragment currentFragment = pagerAdapter.getItem(selected);
        if(pagerAdapter instanceof StartupWizardPagerAdapter){
            // Going back from the question page keeps mNumberPassword. The PIN page is reset to
            // its confirm prompt, so the next PIN entry is checked against the one already given.
            if(selected == StartupWizardPagerAdapter.STEP_3_SECURITY_QUESTION){
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(StartupWizardPagerAdapter.STEP_2_NUMBER_PASSWORD);
                fragment.setPrompt(R.string.applock_confirm_pin);
                fragment.clearPassword();
                viewPager.setCurrentItem(StartupWizardPagerAdapter.STEP_2_NUMBER_PASSWORD);
            }else if(selected == StartupWizardPagerAdapter.STEP_2_NUMBER_PASSWORD){
                // With a pending first PIN, back discards it and asks for a new first PIN on the
                // same page, instead of leaving the page.
                if(mNumberPassword != null){
                    mNumberPassword = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment)currentFragment;
                    fragment.setPrompt(R.string.applock_first_pin);
                    fragment.clearPassword();
                }else{
                    // With no pending PIN, back returns to the pattern page in confirm mode,
                    // because mGesturePassword is still held there.
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                            .getItem(StartupWizardPagerAdapter.STEP_1_GESTURE_PASSWORD);
                    fragment.setPrompt(R.string.applock_confirm_pattern);
                    fragment.clearPassword();
                    viewPager.setCurrentItem(StartupWizardPagerAdapter.STEP_1_GESTURE_PASSWORD);
                }
            }else if(selected == StartupWizardPagerAdapter.STEP_1_GESTURE_PASSWORD){
                // On the first page, back clears a pending pattern first. Only a second press with
                // nothing pending reaches the default handling, which closes the activity.
                if(mGesturePassword != null){
                    mGesturePassword = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment)currentFragment;
                    fragment.setPrompt(R.string.applock_first_pattern);
                    fragment.clearPassword();
                }else{
                    super.onBackPressed();
                }
            }
        }else if(pagerAdapter instanceof ChangePasswordWizardPagerAdapter){
            // The change flow walks back the same way as startup, minus the question page. Its
            // first page with nothing pending also leaves through super.onBackPressed.
            if(selected == ChangePasswordWizardPagerAdapter.STEP_2_NUMBER_PASSWORD){
                if(mNumberPassword != null){
                    mNumberPassword = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment)currentFragment;
                    fragment.setPrompt(R.string.applock_first_pin);
                    fragment.clearPassword();
                }else{
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                            .getItem(ChangePasswordWizardPagerAdapter.STEP_1_GESTURE_PASSWORD);
                    fragment.setPrompt(R.string.applock_confirm_pattern);
                    fragment.clearPassword();
                    viewPager.setCurrentItem(ChangePasswordWizardPagerAdapter.STEP_1_GESTURE_PASSWORD);
                }
            }else if(selected == ChangePasswordWizardPagerAdapter.STEP_1_GESTURE_PASSWORD){
                if(mGesturePassword != null){
                    mGesturePassword = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment)currentFragment;
                    fragment.setPrompt(R.string.applock_first_pattern);
                    fragment.clearPassword();
                }else{
                    super.onBackPressed();
                }
            }
        }else if(pagerAdapter instanceof ResetPasswordWizardPagerAdapter){
            if(selected == ResetPasswordWizardPagerAdapter.STEP_4_NUMBER_PASSWORD){
                if(mNumberPassword != null){
                    mNumberPassword = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment)currentFragment;
                    fragment.setPrompt(R.string.applock_first_pin);
                    fragment.clearPassword();
                }else{
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                            .getItem(ResetPasswordWizardPagerAdapter.STEP_3_GESTURE_PASSWORD);
                    fragment.setPrompt(R.string.applock_confirm_pattern);
                    fragment.clearPassword();
                    viewPager.setCurrentItem(ResetPasswordWizardPagerAdapter.STEP_3_GESTURE_PASSWORD);
                }
            }else if(selected == ResetPasswordWizardPagerAdapter.STEP_3_GESTURE_PASSWORD){
                if(mGesturePassword != null){
                    mGesturePassword = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment)currentFragment;
                    fragment.setPrompt(R.string.applock_first_pattern);
                    fragment.clearPassword();
                }else{
                    // With no pending pattern, the reset flow goes back to the security answer
                    // check rather than to the email page.
                    viewPager.setCurrentItem(ResetPasswordWizardPagerAdapter.STEP_1_CHECK_SECURITY_ANSWER);
                }
            }else if(selected == ResetPasswordWizardPagerAdapter.STEP_2_CHECK_SECURITY_EMAIL){
                // Back from the email check also returns to the answer check.
                viewPager.setCurrentItem(ResetPasswordWizardPagerAdapter.STEP_1_CHECK_SECURITY_ANSWER);
            }else if(selected == ResetPasswordWizardPagerAdapter.STEP_1_CHECK_SECURITY_ANSWER){
                // Leaving from the first reset step ends the activity through the default back
                // handling and then calls sendNeedLockScreenBroadcast.
                super.onBackPressed();
                sendNeedLockScreenBroadcast();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the background, not only on first
        // creation.
        LockScreenUtils.hideLockScreenByStartService(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.wizard_pager);
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        if(pagerAdapter instanceof StartupWizardPagerAdapter){
        }else if(pagerAdapter instanceof ChangePasswordWizardPagerAdapter){
        }else if(pagerAdapter instanceof ResetPasswordWizardPagerAdapter){
        }
    }

    @Override
    public void onWizardFinish(Fragment fragment) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.wizard_pager);
        int selected = viewPager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        if(pagerAdapter instanceof StartupWizardPagerAdapter){
            // The startup branch reads the email field from the fragment it was given. Its view
            // must contain R.id.security_email, or findViewById returns null and the getText call
            // throws.
            EditText securityEmail = (EditText) fragment.getView().findViewById(R.id.security_email);
            String securityEmailValue = securityEmail.getText().toString().trim();
            // Both fields are saved as they are. The flows above only call this method after each
            // secret was entered twice and matched.
            AppLockerPreference.getInstance(this).saveNumberPassword(mNumberPassword);
            AppLockerPreference.getInstance(this).saveGesturePassword(mGesturePassword);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // apply writes in the background. The trimmed email stored under security_email is the
            // value onValidateSecurityEmail later compares against.
            sharedPreferences.edit().putString("security_email", securityEmailValue).apply();
            setResult(Activity.RESULT_OK);
            finish();
            // finish only marks the activity to close, so the code after it still runs. The local
            // broadcast action is built from AppListActivity's simple name plus its NEED_REFRESH
            // suffix.
            Intent intent = new Intent();
            intent.setAction(AppListActivity.class.getSimpleName() + AppListActivity.NEED_REFRESH);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }else if(pagerAdapter instanceof ChangePasswordWizardPagerAdapter){
            // The change flow saves the same two secrets but stores no email and sends no
            // broadcast.
            AppLockerPreference.getInstance(this).saveNumberPassword(mNumberPassword);
            AppLockerPreference.getInstance(this).saveGesturePassword(mGesturePassword);
            setResult(Activity.RESULT_OK);
            finish();
        }else if(pagerAdapter instanceof ResetPasswordWizardPagerAdapter){
            // The reset flow saves the new secrets, finishes, and then calls
            // sendNeedLockScreenBroadcast, the same call used when leaving the reset flow with
            // back.
            AppLockerPreference.getInstance(this).saveNumberPassword(mNumberPassword);
            AppLockerPreference.getInstance(this).saveGesturePassword(mGesturePassword);
            setResult(Activity.RESULT_OK);
            finish();
            sendNeedLockScreenBroadcast();
        }
    }

    @Override
    public void onKeypadChange(Fragment fragment) {
        // Takes the keypad type from the fragment that changed and copies it to every password
        // page in the adapter. All password steps then end up with one shared type.
        if(fragment instanceof WizardPasswordStepFragment){
            int keypadType = ((WizardPasswordStepFragment)fragment).getKeypadType();
            ViewPager viewPager = (ViewPager) findViewById(R.id.wizard_pager);
            FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
            // Loops over every index up to getCount, not only pages the pager has created. Pages
            // that are not yet shown receive the type before their views exist.
            for(int i = 0; i < pagerAdapter.getCount(); i++){
                Fragment currentFragment = pagerAdapter.getItem(i);
                if(currentFragment instanceof WizardPasswordStepFragment){
                    ((WizardPasswordStepFragment) currentFragment).setKeypadType(keypadType);
                }
            }
        }
    }

    @Override
    public void onValidateSecurityEmail(String email) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.wizard_pager);
        int selected = viewPager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String storedEmail = sharedPreferences.getString("security_email", "");
        // The same non-empty rule applies as for the security answer. A match jumps to literal
        // index 2. A mismatch does nothing: no dialog, no prompt and no page change.
        if(storedEmail != null && !storedEmail.isEmpty() && email.equals(storedEmail)){
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void sendNeedLockScreenBroadcast(){
    }


    /**
     * Base for the wizard adapters. Pages are built once, in the constructor, into mPagers.
     * getItem hands back those same instances, which lets the activity reach a page by its step
     * index. After a recreation the pager shows the restored pages, which then replace them.
     */
    abstract static class AbstractWizardPagerAdapter extends FragmentPagerAdapter{
        /**
         * The lower-bounded wildcard lets subclasses add any Fragment subtype. Reads return
         * Object, which is why getItem casts.
         */
        protected List<? super Fragment> mPagers = new ArrayList<>();

        AbstractWizardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Null-tolerant count. The list is assigned at declaration, though, so in the shown
            // code the size is always returned.
            return mPagers != null ? mPagers.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than building a new page. An index outside the
            // list throws IndexOutOfBoundsException from List.get.
            return (Fragment) (mPagers != null ? mPagers.get(position) : null);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment page = (Fragment) super.instantiateItem(container, position);
            // FragmentPagerAdapter's instantiateItem first looks for a fragment already attached
            // under the pager's tag and calls getItem only when none is found. Storing the result
            // keeps later getItem calls pointing at the attached page.
            mPagers.set(position, page);
            return page;
        }
    }

    /**
     * Startup numbering: pattern at 0, PIN at 1, security question at 2. Only this adapter gives
     * its pages step numbers through setStep.
     */
    public static class StartupWizardPagerAdapter extends AbstractWizardPagerAdapter{
        public static final int STEP_1_GESTURE_PASSWORD = 0;
        public static final int STEP_2_NUMBER_PASSWORD = 1;
        public static final int STEP_3_SECURITY_QUESTION = 2;

        StartupWizardPagerAdapter(FragmentManager fm) {
            super(fm);
            WizardPasswordStepFragment password1Page = new WizardPasswordStepFragment();
            password1Page.setStep(STEP_1_GESTURE_PASSWORD);
            password1Page.setPrompt(R.string.applock_first_pattern);
            // The pattern page starts with keypad type 1 and the PIN page with type 0.
            // onKeypadChange can later overwrite both with one value.
            password1Page.setKeypadType(1);
            WizardPasswordStepFragment password2Page = new WizardPasswordStepFragment();
            password2Page.setPrompt(R.string.applock_new_pin);
            password2Page.setStep(STEP_2_NUMBER_PASSWORD);
            password2Page.setKeypadType(0);
            WizardSecurityQuestionStepFragment securityQuestionStepFragment = new WizardSecurityQuestionStepFragment();
            securityQuestionStepFragment.setStep(STEP_3_SECURITY_QUESTION);
            mPagers.add(password1Page);
            mPagers.add(password2Page);
            mPagers.add(securityQuestionStepFragment);
        }

        @Override
        public int getCount() {
            // Same as the base version, minus the null check that the base class keeps.
            return mPagers.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) mPagers.get(position);
        }
    }

    public static class ChangePasswordWizardPagerAdapter extends AbstractWizardPagerAdapter{
        public static final int STEP_1_GESTURE_PASSWORD = 0;
        public static final int STEP_2_NUMBER_PASSWORD = 1;

        /**
         * Builds a pattern page followed by a PIN page, with the wizard indicator hidden on both
         * and no step numbers set.
         */
        ChangePasswordWizardPagerAdapter(FragmentManager fm) {
            super(fm);
            WizardPasswordStepFragment password1Page = new WizardPasswordStepFragment();
            password1Page.setPrompt(R.string.applock_first_pattern);
            password1Page.setKeypadType(1);
            password1Page.setWizardIndicatorVisibility(View.GONE);
            WizardPasswordStepFragment password2Page = new WizardPasswordStepFragment();
            password2Page.setPrompt(R.string.applock_new_pin);
            password2Page.setKeypadType(0);
            password2Page.setWizardIndicatorVisibility(View.GONE);
            mPagers.add(password1Page);
            mPagers.add(password2Page);
        }
    }

    public static class ResetPasswordWizardPagerAdapter extends AbstractWizardPagerAdapter{
        public static final int STEP_1_CHECK_SECURITY_ANSWER = 0;
        public static final int STEP_2_CHECK_SECURITY_EMAIL = 1;
        public static final int STEP_3_GESTURE_PASSWORD = 2;
        public static final int STEP_4_NUMBER_PASSWORD = 3;

        /**
         * Builds a pattern page followed by a PIN page in mPagers, both with the wizard indicator
         * hidden and the same prompts and keypad types as the change flow.
         */
        ResetPasswordWizardPagerAdapter(FragmentManager fm) {
            super(fm);
            WizardPasswordStepFragment password1Page = new WizardPasswordStepFragment();
            password1Page.setPrompt(R.string.applock_first_pattern);
            password1Page.setKeypadType(1);
            password1Page.setWizardIndicatorVisibility(View.GONE);
            WizardPasswordStepFragment password2Page = new WizardPasswordStepFragment();
            password2Page.setPrompt(R.string.applock_new_pin);
            password2Page.setKeypadType(0);
            password2Page.setWizardIndicatorVisibility(View.GONE);
            mPagers.add(password1Page);
            mPagers.add(password2Page);
        }
    }

}
