/*
 * Turns pattern cell lists and PIN digit strings into touch events and key clicks for Robolectric
 * tests, then runs the main looper so that posted callbacks finish before the caller asserts. draw
 * works out cell centres from the laid-out size of the view. type finds plain keys by their text,
 * and typeThemed counts image keys by position. find walks a view tree depth-first for the first
 * view of a given class. Each input method ends by idling, so a test can assert straight after the
 * call.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.LockPatternView;
import com.brivanix.antivitus.antivitusapplication.view.ThemePasswordKeypadView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Drives the keypads as a finger would. Cells are numbered 1-9 row by row. */
final class LockInput {
    private LockInput() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a shake (500 ms) run to its end. */
    static void idleShake() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /**
     * The view must already be laid out, because its content area is split into a 3x3 grid and
     * each cell is touched at its centre. Example: a width of 300 with no padding gives cw = 100,
     * so cell 6 (c = 5) lands at x = (5 % 3 + 0.5) * 100 = 250 and y = (5 / 3 + 0.5) * ch = 1.5 *
     * ch.
     */
    static void draw(LockPatternView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        float cw = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float ch = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        if (cw <= 0 || ch <= 0) {
            throw new AssertionError("pattern view not laid out");
        }
        // x and y keep the last cell's centre, so the closing ACTION_UP lands where the finger
        // stopped. With no cells the up goes to (0, 0).
        float x = 0;
        float y = 0;
        for (int i = 0; i < cells.length; i++) {
            int c = cells[i] - 1;
            x = view.getPaddingLeft() + (c % 3 + 0.5f) * cw;
            y = view.getPaddingTop() + (c / 3 + 0.5f) * ch;
            // The first cell sends the down and every later cell a move. All events share the down
            // time t, and event times step by one millisecond per cell.
            MotionEvent e = MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        idle();
    }

    /** Taps the digit keys of a plain PIN pad (keys labelled by their text). */
    static void type(View pad, String digits) {
        // A digit is matched to a key by its text with contentEquals, so any CharSequence text
        // counts. A digit with no matching key fails the test at once instead of typing fewer
        // digits.
        ViewGroup keys = (ViewGroup) pad.findViewById(R.id.touch_keypad);
        for (char d : digits.toCharArray()) {
            View key = null;
            for (int i = 0; i < keys.getChildCount() && key == null; i++) {
                View child = keys.getChildAt(i);
                if (child instanceof TextView && String.valueOf(d).contentEquals(((TextView) child).getText())) {
                    key = child;
                }
            }
            if (key == null) {
                throw new AssertionError("no key " + d);
            }
            key.performClick();
        }
        idle();
    }

    /** Taps the image keys of a themed PIN pad: key positions run 1-9 then 0. */
    static void typeThemed(ThemePasswordKeypadView pad, String digits) {
        ViewGroup keys = (ViewGroup) pad.findViewById(R.id.touch_keypad);
        for (char d : digits.toCharArray()) {
            // Maps a digit to a key position: '1'..'9' go to 0..8 and '0' goes to 9, so '0' gives
            // (0 + 9) % 10 = 9. Only ImageButton children are counted towards the position, so
            // other children of the layout are skipped. If there are fewer image keys than the
            // position needs, nothing is clicked for that digit.
            int index = (d - '0' + 9) % 10;
            int seen = 0;
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (keys.getChildAt(i) instanceof ImageButton && seen++ == index) {
                    keys.getChildAt(i).performClick();
                    break;
                }
            }
        }
        idle();
    }

    /**
     * Pre-order depth-first search. The root itself is checked first, then its children in index
     * order, and the first match is returned, or null if there is none. The unchecked cast holds
     * because isInstance was checked just before it.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
