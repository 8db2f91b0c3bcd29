/*
 * Draws a 3x3 grid of circles and turns a finger drag over them into an ordered list of cells
 * joined by a line. Touch events pass through detectCell and detectAndAddHit into addCell, which
 * keeps mPattern and the mPatternDrawLookup table in step. On lifting the finger, finishPattern
 * gives a copy to the OnPatternListener and the digit string to the OnValidatePasswordListener.
 * onDraw reads the same state, plus the display mode and stealth flag, to paint the path and
 * cells, and shakeAnimation blocks input and clears the grid when the shake ends.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.callback.PatternKeypad;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 unlock-pattern grid. A finished pattern goes to the OnValidatePasswordListener as one
 * character per cell: the cell's number 1-9, counted row by row from the top left. The themed
 * twin ThemeLockPatternView extends this view, so both give the same string for the same pattern.
 */
public class LockPatternView extends View implements PatternKeypad {

    public static final int SIZE = 3;

    /** A cell of the grid. */
    public static class Cell {
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /** The character this cell adds to the password, '1' to '9'. */
        public char toChar() {
            // Row-major index added to '1', e.g. row 1, column 2 gives '1' + 5 = '6'.
            return (char) ('1' + row * SIZE + column);
        }
    }

    public enum DisplayMode {
        /** The pattern is drawn in the highlight colour. */
        Correct,
        /** The pattern was wrong and is drawn in red until it is cleared. */
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One shared instance per position, built once, so detection, the path and the lookup table
     * all refer to the same Cell objects.
     */
    private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

    static {
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                CELLS[i][j] = new Cell(i, j);
            }
        }
    }

    private static final int WRONG_COLOR = 0xFFE53935;

    /**
     * Cells in the order they were added; a cell can appear at most once, because detectCell skips
     * cells already marked in mPatternDrawLookup.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(SIZE * SIZE);
    /**
     * Indexed [row][column] and true exactly for the cells in mPattern, so a membership check
     * needs no list search; only clearPattern and addCell write it.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[SIZE][SIZE];
    private OnPatternListener mOnPatternListener;
    private OnValidatePasswordListener mOnValidatePasswordListener;
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    /**
     * True from the first cell hit until the finger lifts or the gesture is cancelled; while it is
     * true, onDraw extends the path to the finger.
     */
    private boolean mPatternInProgress;
    /**
     * When set, the path and the selected look of cells are hidden unless the display mode is
     * Wrong.
     */
    private boolean mInStealthMode;
    private boolean mEnableHapticFeedback;
    /**
     * Last finger position, the end of the trailing segment; -1 until the first touch.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;

    @ColorInt
    private int mNormalColor = 0xFFB0BEC5;
    @ColorInt
    private int mHighlightColor = 0xFF26A69A;

    /**
     * drawCell switches this paint's style between stroke and fill, so any code drawing with it
     * must set the style it needs.
     */
    protected final Paint mCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCurrentPath = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Stroke widths are in dp, 2 dp for the rings and 6 dp for the path, e.g. 4 and 12 pixels
        // at density 2.
        float density = getResources().getDisplayMetrics().density;
        mCellPaint.setStyle(Paint.Style.STROKE);
        mCellPaint.setStrokeWidth(2 * density);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(6 * density);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    @Override
    public void setOnValidatePasswordListener(OnValidatePasswordListener listener) {
        mOnValidatePasswordListener = listener;
    }

    public void setNormalColorResourceId(@ColorRes int colorResId) {
        setNormalColor(getResources().getColor(colorResId));
    }

    public void setHightlightColorResourceId(@ColorRes int colorResId) {
        setHightlightColor(getResources().getColor(colorResId));
    }

    public void setNormalColor(@ColorInt int color) {
        mNormalColor = color;
        invalidate();
    }

    public void setHightlightColor(@ColorInt int color) {
        mHighlightColor = color;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    @Override
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    @Override
    public void setTactileFeedbackEnabled(boolean enabled) {
        mEnableHapticFeedback = enabled;
    }

    /**
     * Also resets the display mode to Correct, so a red pattern goes away together with its
     * colour; no listener is told from here.
     */
    public void clearPattern() {
        mPattern.clear();
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        mPatternInProgress = false;
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    public void clear() {
        clearPattern();
    }

    /**
     * Shakes the grid; input is off while it shakes and the pattern is cleared when it ends.
     */
    @Override
    public void shakeAnimation() {
        // Wrong mode is set first, so the pattern shows red for the whole shake.
        setDisplayMode(DisplayMode.Wrong);
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // While disabled, onTouchEvent returns false, so no new pattern can begin
                // mid-shake.
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setEnabled(true);
                // Re-enabling before clearing leaves the grid empty, in Correct mode and ready for
                // the next try.
                clearPattern();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(shake);
    }

    /** The password string of a pattern: one character per cell, in drawing order. */
    public static String patternToString(List<Cell> pattern) {
        // E.g. top-left, centre, bottom-right gives "159"; an empty list gives an empty string.
        StringBuilder sb = new StringBuilder(pattern.size());
        for (Cell cell : pattern) {
            sb.append(cell.toChar());
        }
        return sb.toString();
    }

    public List<Cell> getPattern() {
        // A read-only view of the live list that changes as cells are added or cleared; copy it to
        // keep a snapshot.
        return Collections.unmodifiableList(mPattern);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 280 dp in pixels; resolveSize fits it to the parent's limit on each
        // axis.
        int minSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        int width = resolveSize(minSize, widthMeasureSpec);
        int height = resolveSize(minSize, heightMeasureSpec);
        int size = Math.min(width, height);
        // An exact dimension is kept and any other becomes the smaller of the two, keeping the
        // grid square where it can. E.g. 840 px wanted, width EXACTLY 1080, height AT_MOST 1500:
        // height resolves to 840, giving 1080 x 840.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : size,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : size);
    }

    private float cellWidth() {
        // Each cell gets a third of the padded width; cells are not square when the padded area is
        // not.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    protected float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    protected float getCenterYForRow(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** Radius of a drawn cell; a touch within it selects the cell. */
    protected float getCellRadius() {
        // 30% of the shorter cell side, e.g. 300 x 360 px cells give 90 px; the same radius is the
        // drawn ring and the hit area.
        return Math.min(cellWidth(), cellHeight()) * 0.3f;
    }

    private Cell detectCell(float x, float y) {
        float radius = getCellRadius();
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - getCenterXForColumn(column);
                float dy = y - getCenterYForRow(row);
                // A cell already in the pattern is never hit again, so passing back over it adds
                // nothing.
                if (dx * dx + dy * dy <= radius * radius && !mPatternDrawLookup[row][column]) {
                    return CELLS[row][column];
                }
            }
        }
        return null;
    }

    /** Adds the cell hit at (x, y), and a cell jumped over on the way to it. */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = detectCell(x, y);
        if (cell == null) {
            return null;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A step of exactly one on either axis counts as adjacent. Otherwise both deltas are 0
            // or ±2, so last plus their signs is the cell halfway between: (0,0) to (0,2) adds
            // (0,1) first, (0,0) to (2,2) adds (1,1), and (0,0) to (2,1) adds nothing.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                Cell between = CELLS[last.row + Integer.signum(dRow)][last.column + Integer.signum(dColumn)];
                // The jumped cell is added only when it is not already in the pattern, keeping
                // every cell unique.
                if (!mPatternDrawLookup[between.row][between.column]) {
                    addCell(between);
                }
            }
        }
        // Added after the jumped cell, so the string follows the order the finger crossed them.
        addCell(cell);
        if (mEnableHapticFeedback) {
            // These flags make the feedback play whatever the view or system haptic settings are,
            // once setTactileFeedbackEnabled has turned it on.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    private void addCell(Cell cell) {
        mPatternDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            // The listener gets the read-only live view, not a copy.
            mOnPatternListener.onPatternCellAdded(getPattern());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled, as during shakeAnimation, drops the whole gesture.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch wipes the previous pattern and tells the listener, even when it
                // lands between cells; the pattern starts only once a cell is hit, here or in a
                // later move.
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                if (detectAndAddHit(x, y) != null) {
                    startPattern();
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are replayed in order, so a fast swipe does not skip
                // cells between events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                // The lift point is checked for a last cell before the pattern is finished.
                moveTo(x, y);
                finishPattern();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel discards only a pattern being drawn; a finished pattern stays on the
                // grid.
                if (mPatternInProgress) {
                    clearPattern();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void startPattern() {
        // Runs once per gesture; later hits find the flag set and do nothing.
        if (!mPatternInProgress) {
            mPatternInProgress = true;
            mPatternDisplayMode = DisplayMode.Correct;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
    }

    private void moveTo(float x, float y) {
        if (detectAndAddHit(x, y) != null) {
            startPattern();
        }
        mInProgressX = x;
        mInProgressY = y;
        invalidate();
    }

    private void finishPattern() {
        // A gesture that never hit a cell reports nothing, nor does a second finish after the flag
        // was cleared.
        if (!mPatternInProgress || mPattern.isEmpty()) {
            return;
        }
        mPatternInProgress = false;
        invalidate();
        // A copy, so listeners keep their list after the next touch clears mPattern; the cells
        // stay drawn and the display mode is unchanged until then.
        List<Cell> pattern = new ArrayList<>(mPattern);
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternDetected(pattern);
        }
        if (mOnValidatePasswordListener != null) {
            mOnValidatePasswordListener.onValidatePassword(patternToString(pattern));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Wrong mode overrides stealth, so a failed pattern is always shown.
        boolean drawPath = !mInStealthMode || mPatternDisplayMode == DisplayMode.Wrong;
        int pathColor = mPatternDisplayMode == DisplayMode.Wrong ? WRONG_COLOR : mHighlightColor;
        if (drawPath && !mPattern.isEmpty()) {
            mCurrentPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                float cx = getCenterXForColumn(cell.column);
                float cy = getCenterYForRow(cell.row);
                if (i == 0) {
                    mCurrentPath.moveTo(cx, cy);
                } else {
                    mCurrentPath.lineTo(cx, cy);
                }
            }
            // While the finger is still down, a trailing segment runs from the last cell to the
            // finger.
            if (mPatternInProgress) {
                mCurrentPath.lineTo(mInProgressX, mInProgressY);
            }
            drawPatternPath(canvas, mCurrentPath, pathColor);
        }
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean selected = drawPath && mPatternDrawLookup[row][column];
                drawCell(canvas, getCenterXForColumn(column), getCenterYForRow(row), getCellRadius(), selected,
                        mPatternDisplayMode == DisplayMode.Wrong);
            }
        }
    }

    protected void drawPatternPath(Canvas canvas, Path path, int color) {
        // The path is drawn at half opacity (alpha 128 of 255) in the given colour, whatever that
        // colour's own alpha.
        mPathPaint.setColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawPath(path, mPathPaint);
    }

    protected void drawCell(Canvas canvas, float cx, float cy, float radius, boolean selected, boolean wrong) {
        // The wrong colour affects only selected cells; unselected ones keep the normal colour.
        int color = selected ? (wrong ? WRONG_COLOR : mHighlightColor) : mNormalColor;
        mCellPaint.setColor(color);
        mCellPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, mCellPaint);
        mCellPaint.setStyle(Paint.Style.FILL);
        // Filled dot of a third of the radius when selected and a sixth otherwise, e.g. radius 90
        // gives 30 or 15.
        canvas.drawCircle(cx, cy, selected ? radius / 3f : radius / 6f, mCellPaint);
    }
}
