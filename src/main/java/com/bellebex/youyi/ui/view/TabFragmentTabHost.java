package com.bellebex.youyi.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * Tab host whose tabs are fragments: setup(context, fragmentManager, containerId), then
 * addTab(spec, fragmentClass, args); the fragment of the current tab is shown in the container.
 */
public class TabFragmentTabHost extends FragmentTabHost {

    public TabFragmentTabHost(Context context) {
        super(context);
    }

    /**
     * The attrs constructor is the one used when the tab host is inflated from a layout.
     */
    public TabFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
