/*
 * Draws water in a circle: two filled sine waves, clipped to the inside of a circular border. Each
 * wave spans one full wavelength across the width. Its height, crest size and sideways offset come
 * from the ratio fields, and every setter redraws the view. The waves are drawn only after
 * setShowWave(true); the border is always drawn.
 */
package com.brivanix.antivitus.antivitusapplication.clean.memory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water in a round glass: two sine waves at a water level, moved by WaveHelper through the
 * waveShiftRatio, waterLevelRatio and amplitudeRatio properties (each 0..1 of the view's size).
 */
public class WaveView extends View {

    private static final int BEHIND_WAVE_COLOR = Color.parseColor("#660D47A1");
    private static final int FRONT_WAVE_COLOR = Color.parseColor("#CC0D47A1");
    private static final int BORDER_COLOR = Color.parseColor("#E3F2FD");

    private final Paint mBehindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    private final Path mClipPath = new Path();

    /**
     * This is false until setShowWave(true) is called. While it is false, only the border is
     * painted.
     */
    private boolean mShowWave;
    /**
     * The sideways offset of the front wave, as a fraction of the width.
     */
    private float mWaveShiftRatio = 0f;
    /**
     * The water surface height, as a fraction of the view's height measured from the bottom.
     */
    private float mWaterLevelRatio = 0.5f;
    /**
     * The crest height, as a fraction of the view's height.
     */
    private float mAmplitudeRatio = 0.05f;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBehindPaint.setColor(BEHIND_WAVE_COLOR);
        mFrontPaint.setColor(FRONT_WAVE_COLOR);
        mBorderPaint.setColor(BORDER_COLOR);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setShowWave(boolean showWave) {
        mShowWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        mWaveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public float getWaterLevelRatio() {
        return mWaterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        mWaterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        mAmplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // In a 300×300 view, the radius is 150 and the border is max(2, 5) = 5.
        float radius = Math.min(w, h) / 2f;
        float border = Math.max(2f, radius / 30f);
        float cx = w / 2f;
        float cy = h / 2f;
        if (mShowWave) {
            // The clip is saved and restored so that only the waves are cut to the circle, not the
            // border drawn after them.
            canvas.save();
            mClipPath.reset();
            // Clipping to radius minus border keeps the water inside the ring.
            mClipPath.addCircle(cx, cy, radius - border, Path.Direction.CW);
            canvas.clipPath(mClipPath);
            // The back wave is drawn first and shifted by a quarter wavelength, so its crests fall
            // between those of the front wave.
            drawWave(canvas, mBehindPaint, w, h, mWaveShiftRatio + 0.25f);
            drawWave(canvas, mFrontPaint, w, h, mWaveShiftRatio);
            canvas.restore();
        }
        mBorderPaint.setStrokeWidth(border);
        // The stroke is centred half a border in from the edge, so its outer edge touches the
        // radius.
        canvas.drawCircle(cx, cy, radius - border / 2f, mBorderPaint);
    }

    private void drawWave(Canvas canvas, Paint paint, int w, int h, float shift) {
        // The surface y is counted from the top. For h = 400 and a level of 0.5, level = 200. An
        // amplitude ratio of 0.05 gives 20, so the surface runs between y = 180 and y = 220.
        float level = h * (1f - mWaterLevelRatio);
        float amplitude = h * mAmplitudeRatio;
        // One full sine period over the view's width.
        double angular = 2 * Math.PI / w;
        float offset = shift * w;
        mWavePath.reset();
        // The path starts at the bottom-left corner and traces the surface in 2 px steps. It then
        // drops to the bottom-right corner and closes, giving a filled body of water.
        mWavePath.moveTo(0, h);
        for (int x = 0; x <= w; x += 2) {
            float y = level + amplitude * (float) Math.sin(angular * (x + offset));
            mWavePath.lineTo(x, y);
        }
        mWavePath.lineTo(w, h);
        mWavePath.close();
        canvas.drawPath(mWavePath, paint);
    }
}
