package com.bellebex.youyi.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image of a payment code; the screens give it a long-click listener.
 */
public class LongPressImageView extends AppCompatImageView {

    public LongPressImageView(Context context) {
        super(context);
    }

    /**
     * The attrs constructor is the one layout inflation calls.
     */
    public LongPressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
