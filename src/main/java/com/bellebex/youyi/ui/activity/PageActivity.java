package com.bellebex.youyi.ui.activity;

import android.os.Bundle;

import com.bellebex.youyi.common.base.BaseActivity;

/**
 * A screen of its own for one of the main screen's pages ("page": its tab's index): the collect and
 * pay pages close the screen that holds them once a result shows, which leaves the main screen open.
 */
public class PageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the page, and adding it again would stack a
        // second copy. A missing "page" extra gives the home page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MainActivity.page(getIntent().getIntExtra("page", 0)))
                    .commit();
        }
    }
}
