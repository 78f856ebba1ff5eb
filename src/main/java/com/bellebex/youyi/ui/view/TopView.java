package com.bellebex.youyi.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;

/**
 * Title bar of every screen: a back button (id back), the title and an optional button on the
 * right (id ok_submit). The layout gives the title as android:text and the right button's label
 * as android:hint; the right button shows when it has a label or a listener.
 */
public class TopView extends LinearLayout {

    private TextView backView;
    private TextView titleView;
    private TextView okSubmitView;

    public TopView(Context context) {
        this(context, null);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Looked up in the bar itself: a layout may give the TopView the id top_title too.
        View bar = LayoutInflater.from(context).inflate(R.layout.view_top, this, false);
        addView(bar);
        backView = (TextView) bar.findViewById(R.id.back);
        titleView = (TextView) bar.findViewById(R.id.top_title);
        okSubmitView = (TextView) bar.findViewById(R.id.ok_submit);

        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        CharSequence title = ta.getText(0);
        CharSequence submitText = ta.getText(1);
        ta.recycle();
        if (title != null) {
            titleView.setText(title);
        }
        if (submitText != null) {
            okSubmitView.setText(submitText);
            okSubmitView.setVisibility(VISIBLE);
        } else {
            okSubmitView.setVisibility(GONE);
        }
    }

    /**
     * Back closes the given screen; with showBack false the back button is hidden.
     */
    public void init(final Activity activity, boolean showBack) {
        setBack_isvisble(showBack);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Listener of the back button; it receives the view with id back.
     */
    public void setOnclick(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    /**
     * Listener of the right button, which it also shows; it receives the view with id ok_submit.
     */
    public void setOkSubmitOnclick(OnClickListener listener) {
        okSubmitView.setVisibility(VISIBLE);
        okSubmitView.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setBack_isvisble(boolean visible) {
        backView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
