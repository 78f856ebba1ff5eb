/*
 * Lays out a Lock9View at 300 by 300, drags over it with synthetic touch events and records each
 * finished gesture through the callback. The first drag checks that only the dots touched are
 * joined, in order and once each. The second checks that a new press starts a fresh list.
 */
package com.bellebex.youyi.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Lock9ViewTest {

    /**
     * Builds one MotionEvent at the given point with equal down and event times, dispatches it,
     * then recycles it to the pool, so each call is a separate event.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragOverDotsGivesTheirNumbersInOrderOnce() {
        Lock9View view = new Lock9View(RuntimeEnvironment.getApplication());
        // 300 x 300: the dots sit at 50, 150 and 250 on each axis, numbered 1..9 by rows.
        view.layout(0, 0, 300, 300);
        final List<int[]> finished = new ArrayList<>();
        view.setGestureCallback(new Lock9View.GestureCallback() {
            @Override
            public void onGestureChanged(int[] result) {
            }

            @Override
            public boolean onGestureFinished(int[] result) {
                finished.add(result);
                return false;
            }
        });

        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 100, 50);   // between dots: nothing
        touch(view, MotionEvent.ACTION_MOVE, 150, 55);   // 2
        touch(view, MotionEvent.ACTION_MOVE, 150, 150);  // 5
        touch(view, MotionEvent.ACTION_MOVE, 150, 60);   // 2 again: not joined twice
        // 245 lies 5 pixels off the dot centre at 250, yet dot 9 is expected, so a touch near a
        // dot selects it, not only one exactly on it.
        touch(view, MotionEvent.ACTION_MOVE, 245, 250);  // 9
        touch(view, MotionEvent.ACTION_UP, 245, 250);

        assertEquals(1, finished.size());
        assertArrayEquals(new int[]{1, 2, 5, 9}, finished.get(0));

        // A new drawing starts from nothing.
        touch(view, MotionEvent.ACTION_DOWN, 250, 50);
        // This single move from dot 3 straight to dot 7 crosses the centre dot 5, yet the expected
        // result is 3 then 7: a dot jumped over within one move is not added.
        touch(view, MotionEvent.ACTION_MOVE, 50, 250);
        touch(view, MotionEvent.ACTION_UP, 50, 250);
        assertArrayEquals(new int[]{3, 7}, finished.get(1));
    }
}
