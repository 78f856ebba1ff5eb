/*
 * Text page whose top bar closes it; only the "type" "15" fills in a title and a body.
 */
package com.bellebex.youyi.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

/**
 * An agreement page chosen by the "type" extra; "15" (the home banner) is the user service
 * agreement.
 */
public class UserAgreement1Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        // The type is compared as a string, so any other value or a missing extra leaves both
        // title and body as the layout sets them.
        if ("15".equals(getIntent().getStringExtra("type"))) {
            topView.setTitleText(getString(R.string.screens1_agreement));
            ((TextView) findViewById(R.id.tv_content)).setText(R.string.screens1_agreement_text);
        }
    }
}
