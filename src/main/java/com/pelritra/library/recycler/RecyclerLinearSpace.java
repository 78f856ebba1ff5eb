/*
 * Reserves dividerSize pixels below every RecyclerView item and paints dividers there, using a
 * Drawable, a Paint, or both when they are set. onDraw picks the routine by orientation and visits
 * only the children currently attached to the RecyclerView.
 */
package com.pelritra.library.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

@SuppressWarnings("WeakerAccess")
public class RecyclerLinearSpace extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int dividerSize;
    private int orientation;
    private Paint dividerPaint;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom gap is set, for either orientation; with a dividerSize of 0, items get
        // no gap.
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL draws upright strips to the right of each child; any other value draws flat
        // strips under each child.
        if (orientation == LinearLayoutManager.VERTICAL) drawVerticalDivider(c, parent);
        else drawHorizontalDivider(c, parent);
    }

    private void drawHorizontalDivider(Canvas c, RecyclerView parent) {
        // The strip spans the width inside the RecyclerView's left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts at the child's bottom plus its bottom margin and is dividerSize
            // tall, e.g. bottom 200, margin 8 and size 2 give 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerSize;
            // When both are set, the Drawable is drawn first and the Paint rectangle covers it; a
            // null one is skipped.
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    private void drawVerticalDivider(Canvas c, RecyclerView parent) {
        // The strip spans the height inside the RecyclerView's top and bottom padding.
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts at the child's right edge plus its right margin and is dividerSize
            // wide.
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
