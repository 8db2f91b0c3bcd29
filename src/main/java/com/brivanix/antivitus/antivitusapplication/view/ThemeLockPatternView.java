package com.brivanix.antivitus.antivitusapplication.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.brivanix.antivitus.antivitusapplication.app.lock.view.LockPatternView;

/**
 * The image-themed pattern keypad: cells are drawn with the theme's normal and selected images
 * and the path in the theme's colour and width. Input and the password string are those of
 * LockPatternView, so a pattern saved through one view is checked through the other.
 */
public class ThemeLockPatternView extends LockPatternView {
    private Drawable mNormalDrawable;
    private Drawable mSelectedDrawable;
    private Integer mPathColor;

    public ThemeLockPatternView(Context context) {
        super(context);
    }

    public ThemeLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalDrawable(Drawable normalDrawable) {
        mNormalDrawable = normalDrawable;
        invalidate();
    }

    public void setSelectedDrawable(Drawable selectedDrawable) {
        mSelectedDrawable = selectedDrawable;
        invalidate();
    }

    public void setPathColor(int argbColor) {
        mPathColor = argbColor;
        invalidate();
    }

    /** The path width in dp. */
    public void setPathSize(int pathSize) {
        mPathPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pathSize, getResources().getDisplayMetrics()));
        invalidate();
    }

    @Override
    protected void drawPatternPath(Canvas canvas, Path path, int color) {
        if (mPathColor == null) {
            super.drawPatternPath(canvas, path, color);
            return;
        }
        mPathPaint.setColor(mPathColor);
        canvas.drawPath(path, mPathPaint);
    }

    @Override
    protected void drawCell(Canvas canvas, float cx, float cy, float radius, boolean selected, boolean wrong) {
        Drawable drawable = selected ? mSelectedDrawable : mNormalDrawable;
        if (drawable == null) {
            super.drawCell(canvas, cx, cy, radius, selected, wrong);
            return;
        }
        drawable.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
        drawable.draw(canvas);
    }
}
