package com.bellebex.youyi.ui.view;

import android.view.View;

/**
 * Click listener whose subclasses handle clicks in onViewClick.
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /**
     * Empty by default, so a subclass that does not override it ignores clicks.
     */
    public void onViewClick(View v) {
    }
}
