package com.bellebex.youyi.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

/**
 * 使用指南: a plain text page chosen by the "tag" extra, "1" the common questions (home page) and
 * "0" (home page) or "2" (about screen) the usage guide.
 */
public class UseBooksActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        // Any tag other than "1", a missing tag included, shows the usage guide, so "0" and "2"
        // both land there.
        boolean faq = "1".equals(getIntent().getStringExtra("tag"));
        TopView topView = findViewById(R.id.top_view);
        topView.setTitleText(getString(faq ? R.string.screens1_faq : R.string.screens1_use_guide));
        topView.setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_content)).setText(faq ? R.string.screens1_faq_text : R.string.screens1_use_guide_text);
    }
}
