/*
 * A lock overlay view that builds either a pattern keypad or a numeric keypad inside a container
 * layout. It checks what the user enters against the stored gesture or number password, and hides
 * itself with an animation when they match. createPasswordView is the single place that swaps the
 * keypad: it clears the container, tries a JSON theme, falls back to the plain keypad, records the
 * chosen type under default_keypad_type and wires this view in as the keypad's validation
 * listener. Entered input comes back through onValidatePassword, which on success sends
 * ACTION_APPLICATION_PASSED as a local broadcast carrying the package set by
 * setLockedPackageAndActivity. Two receivers are tied to the view's lifecycle: one hides the
 * overlay on certain close-system-dialogs broadcasts, the other applies keypad settings and themes
 * sent by local broadcast. When the view goes GONE it rebuilds its keypad from preferences, so the
 * next showing starts fresh.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.AntiVirusApplication;
import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.ResetPasswordActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.NumberKeypad;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.PasswordKeypad;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.PatternKeypad;
import com.brivanix.antivitus.antivitusapplication.app.lock.entity.NumberEntity;
import com.brivanix.antivitus.antivitusapplication.app.lock.entity.PatternEntity;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.service.DetectorService;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.LockScreenUtils;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.MIUIUtils;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.NotificationUtil;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.ThemeUtil;
import com.brivanix.antivitus.antivitusapplication.view.PasswordKeypadView;
import com.brivanix.antivitus.antivitusapplication.view.ThemeLockPatternView;
import com.brivanix.antivitus.antivitusapplication.view.ThemePasswordKeypadView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared between the menu, the keypad and the receivers is mPasswordView plus the
 * default_keypad_type preference, where 1 means pattern and 0 means numeric; every read of that
 * preference here defaults to 1.
 */
@SuppressWarnings ("ResourceType")
@SuppressLint("ViewConstructor")
public class LockScreenView extends RelativeLayout implements OnValidatePasswordListener {

    private static final String GA_SCREEN_NAME = "解锁";
    private static final String GA_GESTURE_KEYPAD = "手势";
    private static final String GA_NUMBER_KEYPAD = "数字";
    // Passed to registerReceiver for the close-system-dialogs receiver, so only senders holding
    // this permission can deliver to it.
    private static final String PERMISSION_CLOSE_SYSTEM_DIALOGS = "android.permission.BROADCAST_CLOSE_SYSTEM_DIALOGS";
    // Package of the guarded app, stored by setLockedPackageAndActivity and sent as
    // EXTRA_PACKAGE_NAME when the password passes; it is null if that setter was never called.
    private String mPackageName;
    private String mActivityName;

    // Fade-out set (alpha 1 to 0 over 500 ms) built in init; its end listener restores alpha and
    // sets this view GONE.
    AnimationSet mAnimationSet = null;
    // Layout animation wrapping mAnimationSet; hideLockScreenViewWithAnimation runs it on the
    // children whenever it is non-null.
    LayoutAnimationController mController = null;

    // Non-null only while registered; both register and unregister check it, so repeated attach or
    // VISIBLE events never register a second receiver.
    private HomeWatcherReceiver mHomeKeyReceiver = null;

    // Local-broadcast receiver for keypad settings, registered on attach and set back to null on
    // detach.
    private KeypadPropertyReceiver mKeypadPropertyReceiver;

    // Keypad currently on screen; after createPasswordView it is also the container's first and
    // only child, and KeypadPropertyReceiver applies setting changes to it.
    private View mPasswordView;
    // Popup menu holding the forget-password and change-keypad entries, opened and closed from the
    // more button.
    private LinearLayout mMeunLayout;


    // Everything is built in init, so the view is complete as soon as it is constructed; only this
    // Context constructor exists.
    public LockScreenView(Context context) {
        super(context);
        init();
    }

    // Inflates the layout, builds the keypad for the stored type and theme, sets up the more menu
    // and the tap-to-close handler, and prepares the fade-out used by
    // hideLockScreenViewWithAnimation.
    private void init() {
        final Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lock_screen_layout, this);
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.container);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int defaultKeypadType = sp.getInt("default_keypad_type", 1);
        // The theme matching the stored type is chosen: num_theme for 0, pattern_theme for any
        // other value; a null theme yields the plain keypad.
        String theme = defaultKeypadType == 0 ? sp.getString("num_theme", null) : sp.getString("pattern_theme", null);
        createPasswordView(context, containerLayout, theme, defaultKeypadType);
        
        // The menu starts GONE, so the first tap on more opens it.
        mMeunLayout = (LinearLayout) findViewById(R.id.menu);
        mMeunLayout.setVisibility(View.GONE);
        String securityEmail = sp.getString("security_email", null);
        String gestruePassword = AppLockerPreference.getInstance(context).getGesturePassword();
        String numberPassword = AppLockerPreference.getInstance(context).getNumberPassword();
        // The more button is hidden only when no security email is set and at least one password
        // is empty. For example, an empty email, number password 1234 and empty gesture password
        // hide it, while any non-empty email shows it whatever the passwords are.
        if(TextUtils.isEmpty(securityEmail)&&(TextUtils.isEmpty(numberPassword)||TextUtils.isEmpty(gestruePassword))) {
            findViewById(R.id.more).setVisibility(View.GONE);
            System.out.println("不显示----------------");
        } else {
            System.out.println("显示----------------");
            findViewById(R.id.more).setVisibility(View.VISIBLE);
        }
        // Preferences and passwords are read again on every tap, so the menu entries follow
        // changes made after init.
        findViewById(R.id.more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                String securityAnswer = sp.getString("security_answer", null);
                String securityEmail = sp.getString("security_email", null);
                String gestruePassword = AppLockerPreference.getInstance(context).getGesturePassword();
                String numberPassword = AppLockerPreference.getInstance(context).getNumberPassword();

                // Closing shrinks both axes from 1 to 0 over 200 ms and sets GONE only when the
                // animation ends, so the menu stays drawn while it shrinks.
                if (mMeunLayout.isShown()) {
                    PropertyValuesHolder propertyValuesHolder_scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
                    PropertyValuesHolder propertyValuesHolder_scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mMeunLayout, propertyValuesHolder_scaleY, propertyValuesHolder_scaleX);
                    animator.setDuration(200);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mMeunLayout.setVisibility(View.GONE);
                        }
                    });
                    animator.start();
                } else {
                    // Opening sets VISIBLE in onAnimationStart, before the menu grows from scale 0
                    // to 1, because a GONE view would not be drawn during the animation.
                    PropertyValuesHolder propertyValuesHolder_scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
                    PropertyValuesHolder propertyValuesHolder_scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mMeunLayout, propertyValuesHolder_scaleY, propertyValuesHolder_scaleX);
                    animator.setDuration(200);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mMeunLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    animator.start();
                }
                // Forget password is offered when either a security answer or a security email is
                // non-empty.
                if ((securityAnswer != null && !securityAnswer.isEmpty()) || (securityEmail != null && !securityEmail.isEmpty())) {
                    findViewById(R.id.forget_password).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.forget_password).setVisibility(View.GONE);
                }
                // change_keypad is offered only when both the number and the gesture password are
                // non-empty, since switching needs a password for each keypad type.
                if (numberPassword != null && !numberPassword.isEmpty() && gestruePassword != null && !gestruePassword.isEmpty()) {
                    findViewById(R.id.change_keypad).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.change_keypad).setVisibility(View.GONE);
                }
                // The label names the keypad the user would switch to: numeric while a pattern
                // keypad is shown, gesture otherwise.
                if (((LinearLayout) findViewById(R.id.container)).getChildAt(0) instanceof PatternKeypad) {
                    ((TextView)findViewById(R.id.change_keypad)).setText(R.string.applock_numeric_keypad);
                } else {
                    ((TextView)findViewById(R.id.change_keypad)).setText(R.string.applock_gesture_keypad);
                }
                // These click listeners are set again on every tap of more, replacing the previous
                // ones.
                findViewById(R.id.forget_password).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity
                        // context; the menu and the whole lock view are hidden while the reset
                        // screen opens.
                        Intent intent = new Intent(context, ResetPasswordActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        findViewById(R.id.menu).setVisibility(View.GONE);
                        LockScreenView.this.setVisibility(View.GONE);
                    }
                });
                findViewById(R.id.change_keypad).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored type, not the visible view, decides the switch: 0 (numeric)
                        // becomes pattern with pattern_theme, any other value becomes numeric with
                        // num_theme, and createPasswordView then stores the new type.
                        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.container);
                        int defaultKeypadType = sp.getInt("default_keypad_type", 1);
                        if (defaultKeypadType == 0) {
                            String patternTheme = sp.getString("pattern_theme", null);
                            createPasswordView(context, containerLayout, patternTheme, 1);
                        } else {
                            String numberTheme = sp.getString("num_theme", null);
                            createPasswordView(context, containerLayout, numberTheme, 0);
                        }
                        findViewById(R.id.menu).setVisibility(View.GONE);
                    }
                });

            }
        });
        // A tap on the overlay itself closes an open menu with the same 200 ms shrink; when the
        // menu is hidden the tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMeunLayout.isShown()) {
                    PropertyValuesHolder propertyValuesHolder_scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
                    PropertyValuesHolder propertyValuesHolder_scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mMeunLayout, propertyValuesHolder_scaleY, propertyValuesHolder_scaleX);
                    animator.setDuration(200);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mMeunLayout.setVisibility(View.GONE);
                        }
                    });
                    animator.start();
                }
            }
        });

        // Passing true makes the child animations share this set's interpolator.
        mAnimationSet = new AnimationSet(true);
        mAnimationSet.addAnimation(new AlphaAnimation(1f, 0f));
        mAnimationSet.setDuration(500);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Alpha is reset to 1 so the view is fully opaque the next time it is shown.
                setAlpha(1f);
                setVisibility(View.GONE);
            }
        });

        // The controller applies mAnimationSet to each child of this layout when
        // startLayoutAnimation runs.
        mController = new LayoutAnimationController(mAnimationSet);
    }

    // Replaces the container's content with a new keypad of passwordType (1 for pattern, any other
    // value for numeric). A non-null theme is tried first; if it fails to apply, that type's theme
    // preference is cleared and the plain keypad is created instead. The type is then stored as
    // default_keypad_type, the keypad gets its listener and settings, and the change-keypad label
    // is refreshed.
    private void createPasswordView(Context context, LinearLayout containerLayout, String theme, int passwordType) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Removing first keeps the new keypad as the container's only child, which
        // onValidatePassword and the menu rely on when they read child 0.
        containerLayout.removeAllViews();
        if (passwordType == 1) { // pattern keypad
            if(theme != null) {
                mPasswordView = createThemeLockPatternView(containerLayout, context);
                boolean succeed = setThemeLockPatternProperty((ThemeLockPatternView) mPasswordView, theme);
                if (!succeed) {
                    // This null write uses the same editor as the putInt below, so the apply there
                    // commits both values.
                    editor.putString("pattern_theme", null);
                    mPasswordView = null;
                    mPasswordView = createLockPatternView(containerLayout, context);
                }
            }else{
                mPasswordView = createLockPatternView(containerLayout, context);
            }
            editor.putInt("default_keypad_type", 1).apply();
            // The cast needs both pattern view classes to implement PatternKeypad;
            // setPatternKeypadProperty registers this view as the validation listener.
            setPatternKeypadProperty(context, (PatternKeypad) mPasswordView);
        } else { // numeric keypad
            if(theme != null) {
                mPasswordView = createThemeNumberView(containerLayout, context);
                boolean succeed = setThemePasswordKeypadView((ThemePasswordKeypadView) mPasswordView, theme);
                if (!succeed) {
                    editor.putString("num_theme", null);
                    mPasswordView = null;
                    mPasswordView = createPasswordKeypadView(containerLayout, context);
                }
            }else{
                mPasswordView = createPasswordKeypadView(containerLayout, context);
            }
            editor.putInt("default_keypad_type", 0).apply();
            // As with the pattern branch, the cast needs both numeric views to implement
            // NumberKeypad before the listener and settings are applied.
            setPasswordKeypadProperty(context, (NumberKeypad) mPasswordView);
        }
        containerLayout.addView(mPasswordView);
        updateChangeKeypadViewText();

    }

    // Sets the change_keypad label from mPasswordView rather than from the container's child,
    // naming the opposite keypad type; the returned TextView is not used by current callers.
    @NonNull
    private TextView updateChangeKeypadViewText() {
        TextView changeKeyPad = (TextView) findViewById(R.id.change_keypad);
        if(mPasswordView instanceof PatternKeypad){
            changeKeyPad.setText(R.string.applock_numeric_keypad);
        }else{
            changeKeyPad.setText(R.string.applock_gesture_keypad);
        }
        return changeKeyPad;
    }

    // The themed numeric keypad spans the container width, so padding is removed; its background
    // and images are applied afterwards by setThemePasswordKeypadView.
    private View createThemeNumberView(LinearLayout containerLayout, Context context) {
        ThemePasswordKeypadView themePasswordKeypadView = new ThemePasswordKeypadView(context);
        containerLayout.setPadding(0,0,0,0);
        return themePasswordKeypadView;
    }

    // Wires validation and applies the vibration_feedback and random_keyboard preferences, both
    // false by default; shuffling is requested only when random_keyboard is true. Returning the
    // NumberKeypad as a PasswordKeypad compiles only because NumberKeypad is a subtype of it.
    private PasswordKeypad setPasswordKeypadProperty(Context context, NumberKeypad keypadView) {
        // set property
        keypadView.setOnValidatePasswordListener(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean vibration = sp.getBoolean("vibration_feedback", false);
        keypadView.setTactileFeedbackEnabled(vibration);
        boolean randomButtons = sp.getBoolean("random_keyboard", false);
        if (randomButtons) {
            keypadView.shuffleKeyNumber(randomButtons);
        }
        return keypadView;
    }

    // Builds the plain pattern view. It resets the shared background to the default image, which
    // also replaces any themed background set earlier, uses normal_color for both normal and
    // highlighted states, and centres a 280 dp grid by padding the container. On a 1080 px wide
    // screen at density 3, 280 dp is 840 px, which leaves 120 px on each side.
    @NonNull
    private View createLockPatternView(LinearLayout containerLayout, Context context) {
        findViewById(R.id.background).setBackground(getResources().getDrawable(R.drawable.lock_background));
        LockPatternView lockPatternView = new LockPatternView(context);
        lockPatternView.setNormalColorResourceId(R.color.normal_color);
        lockPatternView.setHightlightColorResourceId(R.color.normal_color);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int gridWidth =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, dm);
        int padding = (dm.widthPixels-gridWidth)/2;
        containerLayout.setPadding(padding,0,padding,0);
        return lockPatternView;
    }

    // pattern_visible defaults to true, so stealth mode stays off unless that preference is false;
    // vibration defaults to false.
    private PatternKeypad setPatternKeypadProperty(Context context, PatternKeypad keypadView) {
        // set property
        keypadView.setOnValidatePasswordListener(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean patternVisible = sp.getBoolean("pattern_visible", true);
        keypadView.setInStealthMode(!patternVisible);
        boolean vibration = sp.getBoolean("vibration_feedback", false);
        keypadView.setTactileFeedbackEnabled(vibration);
        return keypadView;
    }

    // Builds the plain numeric keypad with a transparent backing and normal_color digits and
    // delete icon. It restores the default background and removes padding so the keypad spans the
    // width.
    @NonNull
    private View createPasswordKeypadView(LinearLayout containerLayout, Context context) {
        findViewById(R.id.background).setBackground(getResources().getDrawable(R.drawable.lock_background));
        PasswordKeypadView passwordKeypadView = new PasswordKeypadView(context);
        passwordKeypadView.setLLBack(getResources().getColor(android.R.color.transparent));
        passwordKeypadView.setTextColor(getResources().getColor(R.color.normal_color));
        passwordKeypadView.setDeleteImageViewColor(getResources().getColor(R.color.normal_color));

        containerLayout.setPadding(0,0,0,0);
        return passwordKeypadView;
    }

    // Hides the lock view on ACTION_CLOSE_SYSTEM_DIALOGS for the home key and voice interaction,
    // and for the recent-apps key when the MIUIUtils.isMIUI() flag is false. The lock, assist and
    // global-actions reasons are ignored. The view passed in must be a LockScreenView, because
    // onReceive casts it.
    public static class HomeWatcherReceiver extends BroadcastReceiver {

        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_GLOBAL_ACTION = "globalactions";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
        private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
        private static final String SYSTEM_DIALOG_REASON_VOICE_INTER_ACTION = "voiceinteraction";
        private View mRootView;
        /**
         * Read once in the constructor, so each receiver keeps the value it was created with.
         */
        private boolean mIsMIUI;

        HomeWatcherReceiver(View lockScreenView) {
            mRootView = lockScreenView;

            mIsMIUI = MIUIUtils.isMIUI();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A reason that is null or unknown matches none of the constants, so nothing happens.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    // home key pressed
                    ((LockScreenView) mRootView).hideLockScreenViewWithAnimation(mRootView);
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    // recent apps button clicked
                    if (!mIsMIUI) {
                        ((LockScreenView) mRootView).hideLockScreenViewWithAnimation(mRootView);
                    }
                } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                    // lock device
                } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    // long press home key or activate search
                } else if (SYSTEM_DIALOG_REASON_VOICE_INTER_ACTION.equals(reason)) {
                    // voice interaction service
                    ((LockScreenView) mRootView).hideLockScreenViewWithAnimation(mRootView);
                } else if (SYSTEM_DIALOG_REASON_GLOBAL_ACTION.equals(reason)) {
                    // power off button long press
                }
            }
        }
    }

    // Hides the overlay after a 100 ms delay. With mController set, the children fade out over 500
    // ms and the listener from init then sets GONE; without it, alpha is simply restored and the
    // view set GONE.
    public void hideLockScreenViewWithAnimation(final View rootView) {
        if (mController != null) {
            // The controller is assigned on every call because onValidatePassword replaces the
            // layout animation with its own scale-and-fade controller.
            setLayoutAnimation(mController);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLayoutAnimation();
                }
            }, 100);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAlpha(1f);
                    setVisibility(GONE);
                }
            }, 100);
        }

    }

    // Registers on this context with PERMISSION_CLOSE_SYSTEM_DIALOGS, so only broadcasters holding
    // that permission reach the receiver.
    private void registerHomeKeyReceiver(Context context) {
        if (mHomeKeyReceiver == null) {
            mHomeKeyReceiver = new HomeWatcherReceiver(this);
            final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(mHomeKeyReceiver, homeFilter, PERMISSION_CLOSE_SYSTEM_DIALOGS, null);
        }
    }

    // unregisterReceiver throws IllegalArgumentException when the receiver is not registered on
    // this context; the exception is logged and the field is still cleared, so a later register
    // starts fresh.
    private void unregisterHomeKeyReceiver(Context context) {
        if (null != mHomeKeyReceiver) {
            try {
                context.unregisterReceiver(mHomeKeyReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mHomeKeyReceiver = null;
        }
    }

    // Both receivers are registered from attach to detach; the home receiver is also dropped while
    // the view is GONE and added back when it becomes VISIBLE.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerHomeKeyReceiver(getContext());
        registerKeypadPropertyReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterHomeKeyReceiver(getContext());
        unregisterKeypadPropertyReceiver();
        super.onDetachedFromWindow();
    }

    // Android also calls this when an ancestor's visibility changes, so changedView may be a
    // different view. Going GONE unregisters the home receiver and rebuilds the keypad of the
    // stored type, which discards any half-entered input before the next showing. INVISIBLE
    // matches neither branch.
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == VISIBLE) {
            registerHomeKeyReceiver(getContext());
        } else if (visibility == GONE) {
            unregisterHomeKeyReceiver(getContext());
            LinearLayout containerLayout = (LinearLayout) findViewById(R.id.container);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            int defaultKeypadType = sp.getInt("default_keypad_type", 1);
            if(defaultKeypadType == 0){
                String numberTheme = sp.getString("num_theme", null);
                createPasswordView(getContext(), containerLayout, numberTheme, 0);
            } else {
                String patternTheme = sp.getString("pattern_theme", null);
                createPasswordView(getContext(), containerLayout, patternTheme, 1);
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    // Every key event is consumed, since true is returned for all of them, so no key reaches the
    // children. Back acts only on key up, once per press: it asks the application to kill the lock
    // activity, opens the home screen in a new task and hides the lock screen through
    // LockScreenUtils.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Context context = getContext();
            ((AntiVirusApplication)getContext().getApplicationContext()).killLockActivity();
            // use the home screen as back
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            LockScreenUtils.hideLockScreenByStartService(getContext());
        }
        // return true to handle this event
        return true;
    }

    // Called by the keypad with the entered text. The container's first child decides which stored
    // password is compared: the gesture password for a PatternKeypad, the number password
    // otherwise. A match plays a 500 ms zoom-and-fade on the children, sends the pass broadcast,
    // stores the keypad type that succeeded and clears the keypad; a mismatch shakes it.
    @Override
    public void onValidatePassword(String password) {
        View keypadView = ((LinearLayout) findViewById(R.id.container)).getChildAt(0);
        final Context context = getContext();
        AppLockerPreference pref = AppLockerPreference.getInstance(context);
        boolean isPatternKeypad = keypadView instanceof PatternKeypad;
        String passwordFromPref = isPatternKeypad ? pref.getGesturePassword() : pref.getNumberPassword();
        PasswordKeypad passwordKeypad = keypadView instanceof PasswordKeypad? (PasswordKeypad) keypadView : null;
        // A stored password that is null never equals the entered text, so no unlock happens when
        // none is configured.
        if (password.equals(passwordFromPref)) { // unlock
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            // Each child scales from 1 to 2 on both axes around its own centre while its alpha
            // goes from 1 to 0.
            Animation scale = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animationSet.addAnimation(scale);
            Animation alpha = new AlphaAnimation(1f, 0f);
            animationSet.addAnimation(alpha);
            animationSet.setDuration(500);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only if the view is still shown, so a view already hidden
                    // another way, such as by the home key, is left as it is; alpha is restored in
                    // either case.
                    if (isShown()) {
                        setVisibility(GONE);
                    }
                    setAlpha(1f);
                }
            });
            // This replaces mController as the layout animation, which is why
            // hideLockScreenViewWithAnimation sets its own controller back each time it runs.
            setLayoutAnimation(new LayoutAnimationController(animationSet));
            startLayoutAnimation();
            // 解锁
            Intent intent = new Intent().setAction(LockScreenUtils.ACTION_APPLICATION_PASSED)
                    .putExtra(LockScreenUtils.EXTRA_PACKAGE_NAME,  mPackageName);
            // Sent through LocalBroadcastManager, so only receivers registered in this process get
            // it; the package extra is null if setLockedPackageAndActivity was never called.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            // Stores the keypad type that just succeeded, so when onVisibilityChanged rebuilds the
            // view, the next showing opens with the same type.
            if (isPatternKeypad) {
                editor.putInt("default_keypad_type", 1);
            } else {
                editor.putInt("default_keypad_type", 0);
            }
            editor.apply();
            // For notification showing lockscreen
            String showViewFrom = (String) getTag(R.id.applock_show_lock_view_from);
            // A notification tag means the view was shown from a notification; unlocking then
            // turns the detector service off by clearing AutoRestart, saving the enabled flag as
            // false and stopping the service. It then posts the unlock notification and clears the
            // tag, so later unlocks take the normal path.
            if(showViewFrom != null && showViewFrom.equals("notification")) {
                System.out.println("停止了服务,并且显示解锁的notification--------》");
                DetectorService.AutoRestart = false;
                AppLockerPreference.getInstance(context).saveServiceEnabled(false);
                Intent serviceIntent = new Intent(context, DetectorService.class);
                context.stopService(serviceIntent);
                NotificationUtil.showUnLockNotification(context);
                setTag(R.id.applock_show_lock_view_from, null);
            }
            // Clearing on success resets the keypad's input for the next showing.
            passwordKeypad.clear();
        } else { // password incorrect
            // A wrong entry only shakes the keypad; no state in this view changes.
            passwordKeypad.shakeAnimation();
        }
    }

    // Records the guarded package, which onValidatePassword later broadcasts, together with the
    // activity name.
    public void setLockedPackageAndActivity(String lockedPackage, String activity) {
        this.mPackageName = lockedPackage;
        this.mActivityName = activity;
    }

    // Overwrites the orientation of the incoming configuration with portrait before passing it on,
    // so super always receives a portrait configuration.
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        super.onConfigurationChanged(newConfig);
    }

    // Applies settings changed elsewhere to the keypad on screen. Each action has the same name as
    // its preference key and extra. A change is applied only when mPasswordView is of a type that
    // supports it, so a pattern-only setting is skipped while a numeric keypad is shown.
    class KeypadPropertyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("pattern_visible")) {
                // Missing extras read as false, so a pattern_visible broadcast without the extra
                // turns stealth mode on.
                boolean visible = intent.getBooleanExtra("pattern_visible", false);
                if (mPasswordView instanceof PatternKeypad) {
                    ((PatternKeypad) mPasswordView).setInStealthMode(!visible);
                }
            } else if (action.equals("vibration_feedback")) {
                boolean vibration = intent.getBooleanExtra("vibration_feedback", false);
                // The numeric branch here checks for the PasswordKeypadView class, while the
                // random-keyboard branch below checks for the NumberKeypad type.
                if (mPasswordView instanceof PatternKeypad) {
                    ((PatternKeypad) mPasswordView).setTactileFeedbackEnabled(vibration);
                } else if (mPasswordView instanceof PasswordKeypadView) {
                    ((PasswordKeypadView) mPasswordView).setTactileFeedbackEnabled(vibration);
                }
            } else if (action.equals("random_keyboard")) {
                boolean randomButton = intent.getBooleanExtra("random_keyboard", false);
                if (mPasswordView instanceof NumberKeypad) {
                    ((NumberKeypad) mPasswordView).shuffleKeyNumber(randomButton);
                }
            } else if (action.equals("theme")) {
                String numberTheme = intent.getStringExtra("num_theme");
                String patternTheme = intent.getStringExtra("pattern_theme");
                // Used only by the fallback branch, which rebuilds a plain keypad of the stored
                // type; createPasswordView then stores that type again.
                int defaultKeypadType = PreferenceManager.getDefaultSharedPreferences(context).getInt("default_keypad_type", 1);
                LinearLayout containerLayout = (LinearLayout) findViewById(R.id.container);

                // A pattern theme takes precedence over a number theme. Each one is applied to its
                // own keypad type. When both are missing or empty, the plain keypad of the type
                // currently stored is rebuilt.
                if (patternTheme != null && !patternTheme.isEmpty()) {
                    createPasswordView(context, containerLayout, patternTheme, 1);
                }else if(numberTheme != null && !numberTheme.isEmpty()){
                    createPasswordView(context, containerLayout, numberTheme, 0);
                } else {
                    createPasswordView(context, containerLayout, null, defaultKeypadType);
                }
                updateChangeKeypadViewText();
            }
        }
    }

    // Creates a themed pattern view and centres it with the same 280 dp padding rule as the plain
    // pattern view; setThemeLockPatternProperty then supplies its images and line style.
    private ThemeLockPatternView createThemeLockPatternView(LinearLayout containerLayout, Context context) {
        ThemeLockPatternView themeLockPatternView = new ThemeLockPatternView(context);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int gridWidth =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, dm);
        int padding = (dm.widthPixels-gridWidth)/2;
        containerLayout.setPadding(padding,0,padding,0);
        return themeLockPatternView;
    }

    // Parses theme as a PatternEntity JSON string and applies its background, its normal and
    // selected node images, its line colour and its line size. Returns false when theme is null,
    // the JSON cannot be read, or any of the three images fails to load; the caller then falls
    // back to the plain pattern view.
    private boolean setThemeLockPatternProperty(ThemeLockPatternView lockPatternView, String theme) {
        if(theme != null) {
            try {
                Context context = getContext();
                Gson gson = new Gson();
                PatternEntity patternEntity = gson.fromJson(theme,
                        new TypeToken<PatternEntity>(){}.getType());

                Drawable backgroundDrawable = ThemeUtil.getImageDrawable(context, patternEntity.getThemeId(), patternEntity.getBgImagePath());
                Drawable normalDrawable = ThemeUtil.getImageDrawable(context, patternEntity.getThemeId(), patternEntity.getNumberInfo().getDefaultbgfilePath());
                Drawable selectedDrawable = ThemeUtil.getImageDrawable(context, patternEntity.getThemeId(), patternEntity.getNumberInfo().getSelectedbgfilePath());
                // A missing image aborts before the background or the view is touched, so no
                // partial theme appears.
                if (backgroundDrawable == null || normalDrawable == null || selectedDrawable == null) {
                    if(backgroundDrawable != null)backgroundDrawable.setCallback(null);
                    if(normalDrawable != null)normalDrawable.setCallback(null);
                    if(selectedDrawable != null)selectedDrawable.setCallback(null);
                    return false;
                }

                findViewById(R.id.background).setBackground(backgroundDrawable);

                lockPatternView.setNormalDrawable(normalDrawable);
                lockPatternView.setSelectedDrawable(selectedDrawable);

                // Components go to Color.argb in alpha, red, green, blue order; for example alpha
                // 255, r 255, g 0, b 0 gives opaque red, 0xFFFF0000.
                int r = patternEntity.getDrawlineColor().getR();
                int b = patternEntity.getDrawlineColor().getB();
                int g = patternEntity.getDrawlineColor().getG();
                int color = Color.argb(patternEntity.getDrawlineColor().getAlpha(),r,g,b);
                lockPatternView.setPathColor(color);
                lockPatternView.setPathSize(patternEntity.getDrawLineSize());

                return true;

            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return false; // 异常也不中断，保证PasswordView始终能显示
            }
        }
        return false;
    }

    // Parses theme as a NumberEntity JSON string and loads the background and the delete key's
    // normal and pressed images, then a normal/selected pair for each indicator and for each
    // number key. Each pair becomes a ThemeImageStateInfo, and the lists keep the JSON order. A
    // missing image returns false, so the caller builds the plain keypad.
    private boolean setThemePasswordKeypadView(ThemePasswordKeypadView passwordKeypadView, String theme) {
        if(theme != null) {
            try {
                Context context = getContext();
                Gson gson = new Gson();
                NumberEntity numberEntity = gson.fromJson(theme,
                        new TypeToken<NumberEntity>(){}.getType());
                Drawable backgroundDrawable = ThemeUtil.getImageDrawable(context, numberEntity.getThemeId(), numberEntity.getBgImagePath());

                Drawable deleteDefaultDrawable = ThemeUtil.getImageDrawable(context, numberEntity.getThemeId(), numberEntity.getNumberInfo().getCancelNormalfilePath());
                Drawable deletePressedDrawable = ThemeUtil.getImageDrawable(context, numberEntity.getThemeId(), numberEntity.getNumberInfo().getCancelPressfilePath());

                if (backgroundDrawable == null || deleteDefaultDrawable == null || deletePressedDrawable == null) {
                    if(backgroundDrawable != null)backgroundDrawable.setCallback(null);
                    if(deleteDefaultDrawable != null)deleteDefaultDrawable.setCallback(null);
                    if(deletePressedDrawable != null)deletePressedDrawable.setCallback(null);
                    return false;
                }

                // From here images are applied as they load, so a missing indicator or number
                // image later on returns false after the background and delete image are already
                // set; the caller's fallback through createPasswordKeypadView then resets the
                // background.
                findViewById(R.id.background).setBackground(backgroundDrawable);
                ThemeUtil.ThemeImageStateInfo deleteImageStateInfo = ThemeUtil.createThemeImageStateInfo(deleteDefaultDrawable, deletePressedDrawable);
                passwordKeypadView.setDeleteImage(deleteImageStateInfo);

                // An empty indicatorInfos list skips the loop and sets an empty image list.
                List<ThemeUtil.ThemeImageStateInfo> indicatorImages = new ArrayList<ThemeUtil.ThemeImageStateInfo>();
                List<NumberEntity.NumberInfoBean.IndicatorInfosBean> indicatorInfos = numberEntity.getNumberInfo().getIndicatorInfos();
                for(NumberEntity.NumberInfoBean.IndicatorInfosBean indicatorInfo:indicatorInfos){
                    Drawable indicatorDefaultDrawable = ThemeUtil.getImageDrawable(context, numberEntity.getThemeId(), indicatorInfo.getDefaultbgfilePath());
                    Drawable indicatorSelectedDrawable = ThemeUtil.getImageDrawable(context, numberEntity.getThemeId(), indicatorInfo.getSelectedbgfilePath());
                    if(indicatorDefaultDrawable == null || indicatorSelectedDrawable == null) {
                        if(indicatorDefaultDrawable != null)indicatorDefaultDrawable.setCallback(null);
                        if(indicatorSelectedDrawable != null)indicatorSelectedDrawable.setCallback(null);
                        return false;
                    }
                    ThemeUtil.ThemeImageStateInfo indicatorImageStateInfo = ThemeUtil.createThemeImageStateInfo(indicatorDefaultDrawable, indicatorSelectedDrawable);
                    indicatorImages.add(indicatorImageStateInfo);
                }
                passwordKeypadView.setPasswordImages(indicatorImages);

                List<ThemeUtil.ThemeImageStateInfo> numberImages = new ArrayList<ThemeUtil.ThemeImageStateInfo>();
                List<NumberEntity.NumberInfoBean.NumberInfosBean> numberInfos = numberEntity.getNumberInfo().getNumberInfos();
                // Number images are collected in the order of numberInfos, and any failed pair
                // aborts the whole theme.
                for(NumberEntity.NumberInfoBean.NumberInfosBean numberInfo:numberInfos){
                    Drawable numberDefaultDrawable = ThemeUtil.getImageDrawable(context, numberEntity.getThemeId(), numberInfo.getDefaultbgfilePath());
                    Drawable numberSelectedDrawable = ThemeUtil.getImageDrawable(context, numberEntity.getThemeId(), numberInfo.getSelectedbgfilePath());
                    if(numberDefaultDrawable == null || numberSelectedDrawable == null) {
                        if(numberDefaultDrawable != null)numberDefaultDrawable.setCallback(null);
                        if(numberSelectedDrawable != null)numberSelectedDrawable.setCallback(null);
                        return false;
                    }
                    ThemeUtil.ThemeImageStateInfo numberImageStateInfo = ThemeUtil.createThemeImageStateInfo(numberDefaultDrawable, numberSelectedDrawable);
                    numberImages.add(numberImageStateInfo);
                }
                passwordKeypadView.setNumberImages(numberImages);

                return true;

            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return false; // 异常也不中断，保证PasswordView始终能显示
            }
        }
        return false;
    }

    // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process reach
    // it; the four actions match the branches in KeypadPropertyReceiver.
    private void registerKeypadPropertyReceiver() {
        if (mKeypadPropertyReceiver == null) {
            mKeypadPropertyReceiver = new KeypadPropertyReceiver();
            IntentFilter keypadPropertyIntentFilter = new IntentFilter();
            keypadPropertyIntentFilter.addAction("pattern_visible");
            keypadPropertyIntentFilter.addAction("vibration_feedback");
            keypadPropertyIntentFilter.addAction("random_keyboard");
            keypadPropertyIntentFilter.addAction("theme");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.registerReceiver(mKeypadPropertyReceiver, keypadPropertyIntentFilter);
        }
    }

    // Clearing the field lets the next attach register a new receiver.
    private void unregisterKeypadPropertyReceiver() {
        if (mKeypadPropertyReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.unregisterReceiver(mKeypadPropertyReceiver);
            mKeypadPropertyReceiver = null;
        }
    }

}
