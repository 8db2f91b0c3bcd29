/*
 * Shows a themed PIN entry widget whose digit keys are ImageButtons drawn with theme-supplied
 * state drawables instead of text. Each key's tag holds a digit index as a string. That index
 * picks the key's background from mNumberDrawables and the digit it enters, (index + 1) % 10. A
 * press fills the next indicator, stores the pressed button as its tag and briefly selects the
 * button; when the last indicator fills, the digits are built from the tags and sent to the
 * validate listener. Callers supply images through setNumberImages, setPasswordImages and
 * setDeleteImage, and setNumberImages must run before shuffleKeyNumber because both use
 * mNumberDrawables.
 */
package com.brivanix.antivitus.antivitusapplication.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.NumberKeypad;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.ThemeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ThemePasswordKeypadView extends LinearLayout implements View.OnClickListener, NumberKeypad {

    private boolean mEnableHapticFeedback;
    private OnValidatePasswordListener mOnValidatePasswordListener;
    /**
     * Index of the last filled indicator, -1 when empty. onClick lets it rise to
     * mPasswordImageViews.size() - 1.
     */
    private int mPasswordSelectedIndex;
    private ArrayList<ImageView> mPasswordImageViews;
    public ThemePasswordKeypadView(Context context) {
        super(context);
        init(null, 0);
    }

    public ThemePasswordKeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ThemePasswordKeypadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Each constructor calls this, and attrs and defStyle are not read. Inflation comes first
     * because every lookup below searches the inflated children.
     */
    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.theme_number_keypad_layout,this);
        final ViewGroup touchKeypad = (ViewGroup) findViewById(R.id.touch_keypad);
        int childCount = touchKeypad.getChildCount();
        mNumberKeyImageViews = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = touchKeypad.getChildAt(i);
            // Every ImageView child except the delete key is cast to ImageButton, so the layout's
            // digit keys must be ImageButtons or the cast fails.
            if(child instanceof ImageView && child.getId()!=R.id.touch_key_delete){
                mNumberKeyImageViews.add((ImageButton) child);
            }
        }
        mIsEnableKeyType = true;
        for (int i = 0; i < mNumberKeyImageViews.size(); i++){
            // Tags are plain indices as strings, from 0 to the key count minus one. They are
            // parsed later both to pick drawables and to form digits, so they must stay numeric.
            String number =String.valueOf((i));
            ImageButton view = mNumberKeyImageViews.get(i);
            view.setTag(number);
            view.setOnClickListener(this);
        }

        final ViewGroup passwordList = (ViewGroup) findViewById(R.id.password_list);
        childCount = passwordList.getChildCount();
        mPasswordImageViews = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = passwordList.getChildAt(i);
            if(child instanceof ImageView){
                mPasswordImageViews.add((ImageView) child);
            }
        }
        touchKeypad.findViewById(R.id.touch_key_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears the last filled indicator and steps the index back; for example, index 3
                // clears indicator 3 and leaves 2. The delete key is selected for 200 ms as press
                // feedback, but only when something was removed.
                if(mPasswordSelectedIndex>-1){
                    ImageView imageView = mPasswordImageViews.get(mPasswordSelectedIndex--);
                    imageView.setSelected(false);
                    imageView.setTag(null);
                    v.setSelected(true);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setSelected(false);

                        }
                    }, 200);

                }
                if(mEnableHapticFeedback) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            }
        });
        mPasswordSelectedIndex=-1;
    }


    @Override
    public void setOnValidatePasswordListener(OnValidatePasswordListener listener) {
        this.mOnValidatePasswordListener = listener;
    }

    public OnValidatePasswordListener getValidatePasswordListener() {
        return mOnValidatePasswordListener;
    }

    private boolean mIsEnableKeyType;

    /**
     * 是否可以用户键盘按钮点击
     * @param isEnable
     */
    public void enableKeyType(boolean isEnable){
        // Switches every ImageView in the keypad, including the delete key, so disabling also
        // blocks deletion.
        mIsEnableKeyType = isEnable;
        final ViewGroup touchKeypad = (ViewGroup) findViewById(R.id.touch_keypad);
        int childCount = touchKeypad.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = touchKeypad.getChildAt(i);
            if(child instanceof ImageView){
                child.setEnabled(isEnable);
            }
        }

    }

    @Override
    public void onClick(final View v) {
        // Once every indicator is filled, a press gets no flash and no haptic feedback and is
        // ignored until clear or delete lowers the index.
        if(mPasswordSelectedIndex<mPasswordImageViews.size()-1){
            // Selecting the button for 200 ms shows its selected-state drawable as a brief press
            // flash.
            v.setSelected(true);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setSelected(false);

                }
            }, 200);
            ImageView imageView = mPasswordImageViews.get(++mPasswordSelectedIndex);
            imageView.setTag(v);
            imageView.setSelected(true);
            // The code is built only when the last indicator fills and a listener is set;
            // otherwise the indicators simply stay filled.
            if (mPasswordSelectedIndex == mPasswordImageViews.size()-1 && mOnValidatePasswordListener != null) {
                StringBuilder password = new StringBuilder();

                String number;
                for (int i = 0; i < mPasswordImageViews.size(); i++){
                    // Each indicator holds the pressed key button, whose tag is its key index
                    String keyTag = (String) ((ImageView) mPasswordImageViews.get(i).getTag()).getTag();
                    // The tag index maps to a digit by (index + 1) % 10: index 0 gives 1, index 8
                    // gives 9 and index 9 gives 0. Presses on indices 0, 1, 2 and 9 give "1230".
                    number =String.valueOf((Integer.parseInt(keyTag)+1)%10);
                    password.append(number);
                }

                mOnValidatePasswordListener.onValidatePassword(password.toString());
            }
            if (mEnableHapticFeedback) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        }
    }

    @Override
    public void clear() {
        // Unselects and untags every indicator and resets the index, so the next press fills
        // indicator 0.
        for (ImageView imageView : mPasswordImageViews){
            imageView.setSelected(false);
            imageView.setTag(null);
        }
        mPasswordSelectedIndex=-1;
    }



    @Override
    public void shakeAnimation() {
        // The view is disabled during the shake. On its end it is re-enabled and the entry is
        // cleared, so the user starts again from an empty code.
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setEnabled(true);
                clear();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(shake);
    }

    public boolean isTactileFeedbackEnabled() {
        return mEnableHapticFeedback;
    }

    @Override
    public void setTactileFeedbackEnabled(boolean enabled) {
        this.mEnableHapticFeedback = enabled;
    }

    private void updateKeypadUI() {
    }

    private ArrayList<ImageButton> mNumberKeyImageViews;

    @Override
    public void shuffleKeyNumber(boolean shuffle) {
        if (shuffle) {
            Random random = new Random();
            // Each button swaps both its tag and its background with a random partner, so the
            // image shown and the digit entered stay matched. mNumberDrawables must hold an entry
            // for every tag value.
            for (int i = 0; i < mNumberKeyImageViews.size(); i++) {
                ImageButton button = mNumberKeyImageViews.get(i);
                String temp = (String) button.getTag();
                int randomIndex = random.nextInt(10);
                ImageButton randomButton = mNumberKeyImageViews.get(randomIndex);
                String tagStr = (String) randomButton.getTag();
                button.setTag(tagStr);
                button.setBackground(mNumberDrawables.get(Integer.parseInt(tagStr)));

                randomButton.setTag(temp);
                randomButton.setBackground(mNumberDrawables.get(Integer.parseInt(temp)));
            }
        } else {
            String number;
            for (int i = 0; i < mNumberKeyImageViews.size(); i++){
                // Restores tag i and drawable i at position i, the same order init assigns.
                number =String.valueOf((i));
                ImageButton view = mNumberKeyImageViews.get(i);
                view.setTag(number);
                view.setBackground(mNumberDrawables.get(i));
            }
        }

        // Requests a redraw; postInvalidate may be called from any thread.
        postInvalidate();
    }

    private ArrayList<StateListDrawable> mNumberDrawables;
    /**
     * Entry i becomes indicator i's background, so the list must not be longer than the indicator
     * list. Filled indicators are selected and show the entry's selected image.
     */
    public void setPasswordImages(List<ThemeUtil.ThemeImageStateInfo> passwordimages) {
        for(int i=0; i<passwordimages.size();i++){
            StateListDrawable sld = createStateListDrawable(passwordimages.get(i));
            mPasswordImageViews.get(i).setBackground(sld);
        }
    }

    @NonNull
    private StateListDrawable createStateListDrawable(ThemeUtil.ThemeImageStateInfo stateInfo) {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_selected}, stateInfo.selectedBg);
        sld.addState(new int[]{android.R.attr.state_pressed}, stateInfo.selectedBg);
        sld.addState(new int[]{}, stateInfo.defaultBg);
        return sld;
    }

    /**
     * Builds one drawable per theme entry, indexed by digit index, and then applies each button's
     * current tag, so a keypad that is already shuffled keeps its order. The list needs an entry
     * for every tag value in use.
     */
    public void setNumberImages(List<ThemeUtil.ThemeImageStateInfo> numberImages) {
        mNumberDrawables = new ArrayList<>();
        for(int i=0; i<numberImages.size();i++){
            StateListDrawable sld = createStateListDrawable(numberImages.get(i));
            mNumberDrawables.add(sld);
        }
        for (ImageButton view : mNumberKeyImageViews){
            int index = Integer.parseInt((String)view.getTag());
            view.setBackground(mNumberDrawables.get(index));
        }
    }

    public void setDeleteImage(ThemeUtil.ThemeImageStateInfo deleteImage) {
        // Finds the delete key anywhere in this view. It shows selectedBg while pressed or
        // selected, which the 200 ms flash in the delete handler uses.
        ImageView deleteView = (ImageView)findViewById(R.id.touch_key_delete);
        StateListDrawable sld = createStateListDrawable(deleteImage);
        deleteView.setBackground(sld);
    }
}
