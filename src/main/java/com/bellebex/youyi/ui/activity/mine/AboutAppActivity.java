/*
 * Shows the about-us page: it fills in the app version label, styles a fixed piece of text through
 * SpannableUtils, and wires one listener whose only handled id is the top bar's back button, which
 * closes the screen through ActivityStack.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.SpannableUtils;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

/**
 * class desc：关于我们
 */
public class AboutAppActivity extends BaseActivity
{
    private OnViewClickListener clickListener = new OnViewClickListener()
    {

        @Override
        public void onViewClick(View view)
        {
            // Only the back id is matched, so clicks from any other view registered with this
            // listener fall through and do nothing.
            switch (view.getId())
            {
                case R.id.back:
                    ActivityStack.getInstance().finishActivity(AboutAppActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        initProgressDialog();
    }

    /**
     * The version name gets a "v" prefix, so a version name of 1.2.0 shows as v1.2.0.
     */
    private void initProgressDialog()      //初始化
    {
       ( (TopView) findViewById(R.id.top_view)).setOnclick(clickListener);
        ((TextView)findViewById(R.id.about_version)).setText("v"+DeviceUtils2.getVersionName(this));

        TextView checkText = (TextView) findViewById(R.id.checkText);
        // Applies the span to the given literal inside checkText's existing text; the click
        // listener added next routes to the handler above.
        SpannableUtils.applySpannable(checkText,"晨星");
        checkText.setOnClickListener(clickListener);
    }

}
