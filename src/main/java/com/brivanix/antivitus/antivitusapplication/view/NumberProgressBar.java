/*
 * Draws a thin horizontal bar whose filled part grows with a 0 to 100 progress value. The "N%"
 * label sits in a gap right after the filled part, and the grey remainder follows the label. The
 * setters only change state or paint colours and call invalidate. onMeasure sizes the height to
 * fit the taller of label and bar, and onDraw recomputes every position from the current width and
 * the width of the label text.
 */
package com.brivanix.antivitus.antivitusapplication.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A flat horizontal progress bar (0..100) with its percentage drawn where the reached part ends.
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;

    private int mProgress = 0;
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBarHeight;
    private final float mTextOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarHeight = dp(2);
        mTextOffset = dp(3);
        mReachedPaint.setColor(Color.rgb(66, 145, 241));
        mUnreachedPaint.setColor(Color.rgb(204, 204, 204));
        mTextPaint.setColor(Color.rgb(66, 145, 241));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgressTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setReachedBarColor(int color) {
        mReachedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the text's ascent-to-descent height or the 2 dp bar, whichever is
        // larger, plus vertical padding; resolveSize lets an exact or smaller limit from the
        // parent win.
        int wanted = (int) (Math.max(mTextPaint.descent() - mTextPaint.ascent(), mBarHeight)
                + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        float left = getPaddingLeft();
        // The track leaves room for the label and a gap on each side of it, so at 100 the label
        // still ends at the right padding; a width of 300 with no padding, a 30 px label and a 3
        // px gap gives 264.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * mTextOffset;
        float centerY = getHeight() / 2f;
        // With that 264 px track, progress 50 ends the filled part at 132, starts the label at 135
        // and starts the grey part at 168.
        float reachedEnd = left + width * mProgress / MAX;
        if (mProgress > 0) {
            canvas.drawRect(left, centerY - mBarHeight / 2, reachedEnd, centerY + mBarHeight / 2, mReachedPaint);
        }
        float textStart = reachedEnd + mTextOffset;
        // Shifting by half of descent plus ascent centres the glyph box on the bar, instead of
        // putting the baseline on it.
        canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        float unreachedStart = textStart + textWidth + mTextOffset;
        // Skipped once the label reaches the right edge, as at 100, where the grey part would
        // start exactly at 300 with nothing left to draw.
        if (unreachedStart < getWidth() - getPaddingRight()) {
            canvas.drawRect(unreachedStart, centerY - mBarHeight / 2, getWidth() - getPaddingRight(),
                    centerY + mBarHeight / 2, mUnreachedPaint);
        }
    }
}
