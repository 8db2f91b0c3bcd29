/*
 * Draws a circular progress gauge. The constructor reads colours and stroke width into one shared
 * stroked Paint. onSizeChanged fits a square oval and a vertical gradient to the current size, and
 * onDraw paints a full background circle and then the gradient arc for the stored percent.
 * setPercent only stores the clamped value and asks for a redraw, so the arc length is worked out
 * on every draw.
 */
package com.brivanix.antivitus.antivitusapplication.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brivanix.antivitus.antivitusapplication.R;

/**
 * Ring showing a percentage: a full ring in the background colour, and over it an arc from the
 * top, clockwise, for the percent, shaded from the start colour to the end colour.
 */
public class ColorfulRingProgressView extends View {
    private float mPercent;
    private float mStrokeWidth;
    private int mBgColor;
    private int mFgColorStart;
    private int mFgColorEnd;
    private final Paint mPaint;
    private final RectF mOval = new RectF();
    private LinearGradient mShader;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorfulRingProgressView);
        mBgColor = a.getColor(R.styleable.ColorfulRingProgressView_crpvBgColor, 0x33ffffff);
        mFgColorStart = a.getColor(R.styleable.ColorfulRingProgressView_crpvFgColorStart, 0xff4caf50);
        mFgColorEnd = a.getColor(R.styleable.ColorfulRingProgressView_crpvFgColorEnd, 0xffffeb3b);
        // Without the attribute, the stroke is 6 dp converted to pixels for this display.
        mStrokeWidth = a.getDimension(R.styleable.ColorfulRingProgressView_crpvStrokeWidth,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        a.recycle();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    /** Sets the share shown, 0 to 100, and redraws. */
    public void setPercent(float percent) {
        // Clamps the input: 150 becomes 100 and -5 becomes 0, so the sweep never passes a full
        // circle or runs backwards.
        mPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float half = mStrokeWidth / 2;
        float size = Math.min(w, h);
        // Centres the largest square that fits and insets it by half the stroke, because the
        // stroke is centred on the oval's edge; w=200, h=100 and stroke 6 give an oval from (53,3)
        // to (147,97).
        float left = (w - size) / 2 + half;
        float top = (h - size) / 2 + half;
        mOval.set(left, top, left + size - mStrokeWidth, top + size - mStrokeWidth);
        // The gradient runs from the top of the oval to its bottom, so the arc's colour follows
        // height rather than distance along the ring; it is rebuilt only when the size changes.
        mShader = new LinearGradient(mOval.left, mOval.top, mOval.left, mOval.bottom,
                mFgColorStart, mFgColorEnd, Shader.TileMode.MIRROR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shader must be cleared first, or the background circle would be painted with the
        // gradient instead of mBgColor.
        mPaint.setShader(null);
        mPaint.setColor(mBgColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        // The paint's alpha still applies under a shader, so opaque white keeps the gradient at
        // full opacity whatever alpha mBgColor left on the paint.
        mPaint.setColor(0xffffffff);
        mPaint.setShader(mShader);
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise; 25 percent gives a 90
        // degree arc ending at three o'clock.
        canvas.drawArc(mOval, -90, 360 * mPercent / 100, false, mPaint);
    }
}
