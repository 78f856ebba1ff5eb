package com.pelritra.library.alipaykeypad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress indicator of the pay-password keypad; it holds the listener told when the password
 * was accepted.
 */
public class MDProgressBar extends ProgressBar {

    public interface OnPasswordCorrectlyListener {
        void onPasswordCorrectly();
    }

    private OnPasswordCorrectlyListener listener;

    public MDProgressBar(Context context) {
        super(context);
    }

    public MDProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPasswordCorrectlyListener(OnPasswordCorrectlyListener listener) {
        this.listener = listener;
    }
}
