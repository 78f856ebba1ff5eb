/*
 * Serves as the about menu screen: a single click listener routes the top bar's back button and
 * three menu rows, either closing this screen through ActivityStack or starting the about-app,
 * public-account or usage-guide screen.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.ui.activity.UseBooksActivity;
import com.bellebex.youyi.ui.view.TopView;

/**
 * class desc：关于类
 */
public class AboutActivity extends BaseActivity
{
    /**
     * This is the one shared listener for every source; handleClick tells the sources apart by
     * view id, so a new row needs both a case there and a registration in initProgressDialog.
     */
    private View.OnClickListener clickListener = view -> handleClick(view);

    private void handleClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                // Closes the screen through the shared ActivityStack instead of calling finish()
                // directly.
                ActivityStack.getInstance().finishActivity(AboutActivity.this);
            break;
            case R.id.mine_about:
                launchActivity(AboutAppActivity.class);
            break;
            case R.id.mine_wei:
                launchActivity(WXPublicNumActivity.class);
            break;
            case R.id.mine_use:
                // The usage-guide screen is the only target that gets an extra, with tag set to
                // the string "2"; the other targets go through launchActivity with no extras.
                Intent intent = new Intent(AboutActivity.this,UseBooksActivity.class);
                intent.putExtra("tag","2");
               startActivity(intent);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Listeners are attached only after setContentView, because findViewById finds nothing
        // before the layout is inflated.
        initProgressDialog();
    }

    private void initProgressDialog()      //初始化
    {
       ( (TopView) findViewById(R.id.top_view)).setOnclick(clickListener);
        findViewById(R.id.mine_about).setOnClickListener(clickListener);
        findViewById(R.id.mine_use).setOnClickListener(clickListener);
        findViewById(R.id.mine_wei).setOnClickListener(clickListener);
    }

    /**
     * Starts the given activity class with a plain explicit intent and no extras, leaving this
     * screen on the back stack.
     */
    private void launchActivity(Class cls) {
        startActivity(new Intent(this, cls));
    }

}
