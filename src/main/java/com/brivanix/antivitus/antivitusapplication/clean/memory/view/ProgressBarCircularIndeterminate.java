/*
 * Draws a spinning arc inside the padded square of the view, in a colour taken from the
 * android:color attribute or a default blue. Each onDraw paints the arc at its current start angle
 * and sweep, then advances both and asks for the next animation frame. The drawing loop therefore
 * keeps itself alive only while running is on and the view is VISIBLE. setRun(true) restarts the
 * loop with one invalidate.
 */
package com.brivanix.antivitus.antivitusapplication.clean.memory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round spinner: an arc that turns and grows and shrinks while it runs.
 */
public class ProgressBarCircularIndeterminate extends View {

    /**
     * Blue used when no android:color attribute is given.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#1E88E5");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private boolean mRun = true;
    /**
     * Start angle in degrees. It moves by 8 each frame and wraps at 360.
     */
    private float mStartAngle = 0;
    /**
     * Sweep in degrees. It goes back and forth between 30 and 270 in steps of 4.
     */
    private float mSweep = 30;
    /**
     * Growing means the sweep is getting larger. The flag flips at either end of the sweep's
     * range.
     */
    private boolean mGrowing = true;

    public ProgressBarCircularIndeterminate(Context context) {
        this(context, null);
    }

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        int color = DEFAULT_COLOR;
        if (attrs != null) {
            // android:color="#rrggbb" picks another colour
            color = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "color", DEFAULT_COLOR);
        }
        mPaint.setColor(color);
    }

    /** Starts or stops the turning. */
    public void setRun(boolean run) {
        mRun = run;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // A view with no room left after padding draws nothing and schedules no further frames.
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the side, but at least 2 px. For example, a side of 200 gives a
        // stroke of 20.
        float stroke = Math.max(2f, size / 10f);
        mPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Insetting by half the stroke keeps the whole stroke inside the square. A side of 200
        // gives an oval inset by 10 on each side.
        mOval.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        canvas.drawArc(mOval, mStartAngle, mSweep, false, mPaint);
        if (mRun && getVisibility() == VISIBLE) {
            mStartAngle = (mStartAngle + 8) % 360;
            mSweep += mGrowing ? 4 : -4;
            // Starting from 30, the sweep reaches 270 after 60 frames, then takes another 60
            // frames to shrink back to 30.
            if (mSweep >= 270) {
                mGrowing = false;
            } else if (mSweep <= 30) {
                mGrowing = true;
            }
            // Asks for the next frame, so onDraw runs again and moves the arc on.
            postInvalidateOnAnimation();
        }
    }
}
