/*
 * Builds a tab indicator in code: a horizontal, centred row of an icon and a label whose colour
 * follows the row's selected state; screens fill it through setTabHint and setTabIcon.
 */
package com.bellebex.youyi.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab indicator with the icon left of the label; the label turns red on the selected tab.
 */
public class TabsViewIndicatorLeft extends LinearLayout {

    private final ImageView iconView;
    private final TextView hintView;

    public TabsViewIndicatorLeft(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 8dp in pixels; at density 2 this is 16px on every side, and the label's left gap is half
        // of it, 8px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        hintView = new TextView(context);
        hintView.setPadding(padding / 2, 0, 0, 0);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The first matching state wins: a selected view gets the red, and the empty set matches
        // every other state.
        hintView.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.parseColor("#E60012"), Color.parseColor("#333333")}));
        // The label takes the selected state of this row, so selecting the row recolours it.
        hintView.setDuplicateParentStateEnabled(true);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTabHint(String hint) {
        hintView.setText(hint);
    }

    public void setTabIcon(int resId) {
        iconView.setImageResource(resId);
    }
}
