/*
 * Shows a PIN entry widget: a row of indicator images above a numeric keypad inflated from a
 * layout, with digit keys labelled 1 to 9 then 0, plus a delete key. Each digit press fills the
 * next indicator and stores the pressed key view as that indicator's tag, and delete clears the
 * last filled one. mPasswordSelectedIndex is shared by both click paths, by clear and by the shake
 * animation, and holds the index of the last filled indicator, or -1 when nothing is entered. When
 * the press that fills index 3 arrives, the digits are read back from the tagged keys and passed
 * to the validate listener. A caller can then shake and reset the entry or shuffle the key labels.
 */
package com.brivanix.antivitus.antivitusapplication.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.NumberKeypad;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;

import java.util.ArrayList;
import java.util.Random;

public class PasswordKeypadView extends LinearLayout implements View.OnClickListener, NumberKeypad {
    @ColorInt
    private int mHighlightColor;
    @ColorInt
    private int mNormalColor;

    private boolean mEnableHapticFeedback;
    private OnValidatePasswordListener mOnValidatePasswordListener;
    /**
     * Index of the most recently filled indicator, with -1 meaning no digit entered. onClick stops
     * adding at 3, so the value stays between -1 and 3.
     */
    private int mPasswordSelectedIndex;
    /**
     * Indicator images in layout order. A filled indicator is selected and tagged with the
     * TextView key that filled it.
     */
    private ArrayList<ImageView> mPasswordImageViews;
    /**
     * Up to ten digit keys in layout order; a key's position in this list decides its default
     * label.
     */
    private ArrayList<TextView> mNumberKeyTextViews;
    private LinearLayout mLLBack;

    public PasswordKeypadView(Context context) {
        super(context);
        init(null, 0);
    }

    public PasswordKeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PasswordKeypadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Each constructor calls this. attrs and defStyle are accepted but not read. The layout is
     * inflated into this view before any findViewById, so every lookup below depends on that
     * order.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.password_keypad_layout, this, true);
        mLLBack = (LinearLayout) findViewById(R.id.ll_back);
        ViewGroup passwordList = (ViewGroup) findViewById(R.id.password_list);
        int childCount = passwordList.getChildCount();

        mPasswordImageViews = new ArrayList<>();
        // Only ImageView children count as indicators, so any other children in the row are
        // skipped without shifting indicator indices.
        for (int i = 0; i < childCount; i++) {
            View child = passwordList.getChildAt(i);
            if(child instanceof ImageView){
                mPasswordImageViews.add((ImageView) child);
            }
        }

        ViewGroup touchKeypad = (ViewGroup) findViewById(R.id.touch_keypad);
         childCount = touchKeypad.getChildCount();
        final int numberCount = 10;
        mNumberKeyTextViews = new ArrayList<>(numberCount);
        // Takes the first ten TextView children and then stops, so later text children are not
        // treated as digit keys.
        for (int i = 0; i < childCount; i++) {
            View child = touchKeypad.getChildAt(i);
            if(child instanceof TextView){
                mNumberKeyTextViews.add((TextView) child);
                if(mNumberKeyTextViews.size()>=numberCount){
                    break;
                }
            }
        }
        mIsEnableKeyType = true;
        for (int i = 0; i < mNumberKeyTextViews.size(); i++){
            // Position i gets (i + 1) % 10, so position 0 shows 1, position 8 shows 9 and position
            // 9 shows 0, giving a 1 to 9, 0 layout.
            String number =String.valueOf((i + 1) % numberCount);
            TextView view = mNumberKeyTextViews.get(i);
            view.setText(number);
            view.setOnClickListener(this);
        }
        touchKeypad.findViewById(R.id.touch_key_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the indicator at the current index and then steps the index back. For
                // example, index 2 clears indicator 2 and leaves 1. At -1 nothing is removed, but
                // haptic feedback below still fires.
                if(mPasswordSelectedIndex>-1){
                    ImageView imageView = mPasswordImageViews.get(mPasswordSelectedIndex--);
                    imageView.setSelected(false);
                    imageView.setTag(null);
                }
                if(mEnableHapticFeedback) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            }
        });
        mPasswordSelectedIndex=-1;
    }

    public void setLLBack(@ColorInt int color){
        mLLBack.setBackgroundColor(color);
    }


    public void setTextColor(@ColorInt int color) {
        for (int i = 0; i < mNumberKeyTextViews.size(); i++){
            TextView view = mNumberKeyTextViews.get(i);
            view.setTextColor(color);
        }
    }

    public void setDeleteImageViewColor(@ColorInt int color){
        // The delete key is looked up inside the keypad. Besides tinting it, this replaces every
        // indicator's image with the number_password_indicator2 drawable.
        ImageView imageView = (ImageView) findViewById(R.id.touch_keypad).findViewById(R.id.touch_key_delete);
        if(imageView!=null){
            imageView.setColorFilter(color);
        }
        if(mPasswordImageViews!=null) {
            for (ImageView iv : mPasswordImageViews) {
                iv.setImageResource(R.drawable.number_password_indicator2);
            }
        }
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
        // Only the digit keys are switched; the delete key keeps working.
        mIsEnableKeyType = isEnable;
        for (TextView view : mNumberKeyTextViews){
            view.setEnabled(isEnable);
        }
    }

    @Override
    public void onClick(View v) {
        if(v instanceof TextView){
            // Four digits are accepted. Later presses fill nothing until clear or delete lowers
            // the index, but they still give haptic feedback below.
            if(mPasswordSelectedIndex<3){
                ImageView imageView = mPasswordImageViews.get(++mPasswordSelectedIndex);
                imageView.setSelected(true);
                imageView.setTag(v);
                // Because of the pre-increment, the first press fills indicator 0 and, if a
                // listener is set, notifies onNumberStart. The press that fills index 3 sends the
                // assembled code for validation.
                if(mPasswordSelectedIndex == 0 && mOnNumberListener!=null){
                    mOnNumberListener.onNumberStart();
                }else if(mPasswordSelectedIndex==3){
                    mOnValidatePasswordListener.onValidatePassword(getPassword());
                }
            }
            if (mEnableHapticFeedback) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        }

    }

    /**
     * Reads each tagged key's text at the moment this runs, so after a shuffle the recorded digit
     * is the label the key carries. Keys showing 1, 2, 3, 4 give "1234". Every indicator must
     * carry a tag, and this runs only after the press that fills index 3.
     */
    private String getPassword(){
        StringBuilder password = new StringBuilder();
        for (ImageView imageView : mPasswordImageViews){
            CharSequence number = ((TextView)imageView.getTag()).getText();
            password.append(number);
        }
        return password.toString();
    }

    public void setHighlightColor(int highlightColor) {
        this.mHighlightColor = highlightColor;
    }

    @Override
    public void clear() {
        // Resets every indicator and the index, so the next digit fills indicator 0 again and
        // fires onNumberStart.
        for (ImageView imageView : mPasswordImageViews){
            imageView.setSelected(false);
            imageView.setTag(null);
        }
        mPasswordSelectedIndex=-1;
    }

    public interface OnNumberListener {
        void onNumberStart();
    }

    private OnNumberListener mOnNumberListener;

    public void setOnNumberListener(OnNumberListener listener){
        this.mOnNumberListener = listener;
    }

    @Override
    public void shakeAnimation() {
        // The view is disabled while the shake plays. At the end it is re-enabled and the entry is
        // cleared, so a rejected code is wiped only after the animation finishes.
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

    /**
     * The shuffle swaps every key with a random partner, and a partner may be the key itself.
     * nextInt(10) assumes ten keys. Turning shuffle off restores the 1 to 9, 0 order by position.
     */
    @Override
    public void shuffleKeyNumber(boolean shuffle) {
        if (shuffle) {
            Random random = new Random();
            for (int i = 0; i < mNumberKeyTextViews.size(); i++) {
                TextView button = mNumberKeyTextViews.get(i);
                CharSequence temp = button.getText();
                int randomIndex = random.nextInt(10);
                TextView randomButton = mNumberKeyTextViews.get(randomIndex);
                // Only the text is swapped; each key's list position and click listener stay in
                // place, and the digit entered is whatever label the pressed key shows.
                button.setText(randomButton.getText());
                randomButton.setText(temp);
            }
        } else {
            final int numberCount = 10;
            for (int i = 0; i < mNumberKeyTextViews.size(); i++){
                // Uses the same (i + 1) % 10 mapping as init. The listener re-set here is this
                // view, as before.
                String number = String.valueOf((i + 1) % numberCount);
                TextView view = mNumberKeyTextViews.get(i);
                view.setText(number);
                view.setOnClickListener(this);
            }
        }

        // Requests a redraw; postInvalidate may be called from any thread.
        postInvalidate();
    }
}
