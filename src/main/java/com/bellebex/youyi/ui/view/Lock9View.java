package com.bellebex.youyi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine-dot gesture pad. The dots form a 3x3 grid numbered 1 to 9 row by row; a drag joins the
 * dots it passes over, each once, and the joined numbers in order are the gesture. When the finger
 * lifts, the callback gets the gesture: returning true keeps it on screen in red as a rejected
 * drawing until the next touch or clearGesture(), returning false clears it at once.
 */
public class Lock9View extends View {

    public interface GestureCallback {
        void onGestureChanged(int[] result);

        boolean onGestureFinished(int[] result);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");
    private static final int COLOR_ERROR = Color.parseColor("#E60012");

    /**
     * Dot numbers in the order they were joined. The contains check keeps each dot in the list at
     * most once.
     */
    private final List<Integer> nodes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureCallback callback;
    private boolean error;
    private boolean drawing;
    private float fingerX, fingerY;

    public Lock9View(Context context) {
        super(context);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    public void clearGesture() {
        nodes.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    /** Side of one grid cell; the grid is the largest centred square. */
    private float cellSize() {
        // For example, a 300 x 450 view gives cells of 100 and a grid starting 75 px down.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int node) {
        // Column is (node - 1) % 3 and row is (node - 1) / 3. In a 300 x 450 view, node 6 is
        // column 2, row 1, centred at (250, 225).
        return (getWidth() - cellSize() * 3) / 2 + ((node - 1) % 3 + 0.5f) * cellSize();
    }

    private float centerY(int node) {
        return (getHeight() - cellSize() * 3) / 2 + ((node - 1) / 3 + 0.5f) * cellSize();
    }

    /** The dot whose touch circle (a third of a cell across the radius) holds the point, or 0. */
    private int nodeAt(float x, float y) {
        // The hit radius is a third of a cell, wider than the drawn ring (a quarter of a cell).
        // With 100 px cells a touch within 33 px counts, and the ring is 25 px.
        float radius = cellSize() / 3;
        for (int node = 1; node <= 9; node++) {
            float dx = x - centerX(node), dy = y - centerY(node);
            // Squared distances are compared, so no square root is needed.
            if (dx * dx + dy * dy <= radius * radius) {
                return node;
            }
        }
        // 0 is never a dot number, so it safely means "no dot".
        return 0;
    }

    /**
     * A new array each time, so a callback holding an earlier result does not see later dots.
     */
    private int[] result() {
        int[] result = new int[nodes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = nodes.get(i);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes any red gesture kept from the last one.
                clearGesture();
                drawing = true;
                // fall through: the first dot may be under the finger already
            case MotionEvent.ACTION_MOVE:
                int node = nodeAt(fingerX, fingerY);
                // Only the dot under the finger at some touch event joins. A dot that the line
                // merely crosses between two events is not added.
                if (node != 0 && !nodes.contains(node)) {
                    nodes.add(node);
                    if (callback != null) {
                        callback.onGestureChanged(result());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearGesture();
                // Cancel clears the pad without calling onGestureFinished.
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // With no callback the gesture is always cleared on lift.
                boolean keep = callback != null && callback.onGestureFinished(result());
                if (keep) {
                    error = true;
                } else {
                    nodes.clear();
                }
                break;
            default:
                // Other actions are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        int activeColor = error ? COLOR_ERROR : COLOR_SELECTED;

        paint.setStyle(Paint.Style.STROKE);
        // Sizes scale with the cell. With 100 px cells the line is about 3.3 px, rings have radius
        // 25 and filled centres radius 10.
        paint.setStrokeWidth(cell / 30);
        paint.setColor(activeColor);
        for (int i = 1; i < nodes.size(); i++) {
            int from = nodes.get(i - 1), to = nodes.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        // The line to the finger appears only while dragging, not under a kept gesture.
        if (drawing && !nodes.isEmpty()) {
            int last = nodes.get(nodes.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }

        for (int node = 1; node <= 9; node++) {
            boolean selected = nodes.contains(node);
            paint.setColor(selected ? activeColor : COLOR_NORMAL);
            // Reset for every dot, because the previous selected dot left the paint in FILL.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX(node), centerY(node), cell / 4, paint);
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(node), centerY(node), cell / 10, paint);
            }
        }
    }
}
