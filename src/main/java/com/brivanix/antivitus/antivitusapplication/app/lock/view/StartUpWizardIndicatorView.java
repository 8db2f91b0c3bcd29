/*
 * A LinearLayout that inflates a step-indicator layout into itself and tints the background of
 * each TextView child. Children up to and including the current step get the highlight colour and
 * the rest the unhighlight colour. The step and both colours come from styled attributes, with
 * defaults from app resources, and setCurrentStep repaints after each change.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;

import java.util.ArrayList;

public class StartUpWizardIndicatorView extends LinearLayout {
    private int mHighlightColor;
    private int mUnhighlightColor;
    /**
     * Zero-based index counted over TextView children only.
     */
    private int mCurrentStep;

    public StartUpWizardIndicatorView(Context context) {
        super(context);
        init(null, 0);
    }

    public StartUpWizardIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public StartUpWizardIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.StartUpWizardIndicator, defStyle, 0);

        mCurrentStep = a.getInteger(
                R.styleable.StartUpWizardIndicator_currentStep, 0);

        mHighlightColor = a.getColor(R.styleable.StartUpWizardIndicator_highlightColor, getResources().getColor(R.color.colorPrimaryDark));
        mUnhighlightColor = a.getColor(R.styleable.StartUpWizardIndicator_unhighlightColor, getResources().getColor(R.color.applock_startupWizardUnselectGray));
        // The typed array must be recycled once its values are read, which happens before
        // inflating.
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // updateUI looks only at direct children, so the TextViews must end up directly under this
        // view.
        inflater.inflate(R.layout.startup_wizard_step_indicator_layout, this, true);

        updateUI();
    }

    private void updateUI() {
        ArrayList<TextView> children = new ArrayList<TextView>();
        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                children.add((TextView)child);
            }
        }

        // With three TextViews, step 1 highlights the first two and greys the third; step 3 or -1
        // skips the repaint and leaves the old tints.
        if (mCurrentStep >= 0 && mCurrentStep < children.size()) {
            for (int i=0; i<children.size(); i++) {
                TextView indicator = children.get(i);
                int color = (i <= mCurrentStep) ? mHighlightColor : mUnhighlightColor;
                Drawable drawable = indicator.getBackground();
                // Every TextView needs a background drawable here; SRC_ATOP paints the colour only
                // where the background is opaque, keeping its shape.
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                indicator.setBackground(drawable);
            }
        }
    }

    public void setCurrentStep(int step) {
        // An out-of-range step is still stored, but the repaint is skipped.
        mCurrentStep = step;
        updateUI();
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }
}
