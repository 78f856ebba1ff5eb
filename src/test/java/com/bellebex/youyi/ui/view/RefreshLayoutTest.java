/*
 * Puts a ListView of 60 rows inside a RefreshLayout sized 400 by 800 and counts calls to the
 * OnLoadListener. The test jumps the list with setSelection, which involves no touch, and uses
 * drag for real gestures. It expects a load only after a drag that reaches the last row, and none
 * while isLoading is still true.
 */
package com.bellebex.youyi.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {

    /**
     * Sends a down, ten evenly spaced moves 16 ms apart and an up at toY. For example, from 700 to
     * 100 the fifth move lands at 700 + (100 - 700) * 5 / 10 = 400. A finger moving up scrolls the
     * list toward its end, and idling the looper at the end lets scroll callbacks run before the
     * caller asserts.
     */
    private static void drag(View view, float fromY, float toY) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Held still before lifting, so the list does not fling on.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scrollingToTheLastRowLoadsMoreOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshLayout refreshLayout = new RefreshLayout(activity);
        ListView listView = new ListView(activity);
        refreshLayout.addView(listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            rows.add("row " + i);
        }
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(refreshLayout, new ViewGroup.LayoutParams(400, 800));
        final int[] loads = {0};
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                loads[0]++;
            }
        });
        // Idling lets the layout pass run so the list has measured rows before any selection or
        // drag.
        shadowOf(Looper.getMainLooper()).idle();

        // Showing the end without the user scrolling does not load.
        listView.setSelection(rows.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, loads[0]);

        // The user scrolls up to the top, then back down to the last row: one load.
        listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A drag from the top leaves the list short of its last row, as the expected zero loads
        // show.
        drag(listView, 700, 100);
        assertEquals(0, loads[0]);
        // Row 35 is selected first so that the following drag carries the list down to the last
        // row.
        listView.setSelection(rows.size() - 25);
        shadowOf(Looper.getMainLooper()).idle();
        drag(listView, 700, 100);
        assertEquals(1, loads[0]);
        // Nothing in the test resets isLoading, and that state is what keeps the next drag from
        // loading a second time.
        assertTrue(refreshLayout.isLoading());

        // While loading, further scrolling does not load again.
        drag(listView, 700, 100);
        assertEquals(1, loads[0]);
    }
}
