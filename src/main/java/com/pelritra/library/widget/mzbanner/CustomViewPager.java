/*
 * A ViewPager that lets neighbouring pages show in its padding, turns off the overscroll effect,
 * and orders child drawing by distance from the pager's centre so the centred page is drawn last
 * and appears on top.
 */
package com.pelritra.library.widget.mzbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 广告轮播滑动
 */
public class CustomViewPager extends ViewPager {
    private ArrayList<Integer> sortedChildOffsets = new ArrayList<>();

    private SparseArray<Integer> offsetToIndex = new SparseArray<>();

    public CustomViewPager(Context context) {
        super(context);
        setupPager();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPager();
    }

    private void setupPager() {
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Rebuilt at the start of each drawing pass or when the child count changed; each key is
        // the on-screen distance between a child's centre and the pager's, and a taken key is
        // bumped by one so equal distances on either side keep separate entries.
        if (i == 0 || offsetToIndex.size() != childCount) {
            sortedChildOffsets.clear();
            offsetToIndex.clear();

            int centerX = getViewCenterX(this);
            for (int index = 0; index < childCount; index++) {
                int childeCenter = getViewCenterX(getChildAt(index));
                int childAbsCenterDIff = Math.abs(centerX - childeCenter);

                if (offsetToIndex.get(childAbsCenterDIff) != null) {
                    childAbsCenterDIff++;
                }
                sortedChildOffsets.add(childAbsCenterDIff);

                offsetToIndex.append(childAbsCenterDIff, index);
            }
            Collections.sort(sortedChildOffsets);
        }
        // Ascending keys are read from the end, so the farthest child is drawn first. Example:
        // pager centre 540, child centres 100, 540, 980 give keys 440, 0, 441; positions 0, 1, 2
        // return children 2, 0, 1.
        int firstItemOfsset = sortedChildOffsets.get(childCount - 1 - i);
        return offsetToIndex.get(firstItemOfsset);
    }

    private int getViewCenterX(View view) {
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);

        return locations[0] + view.getWidth() / 2;
    }
}
