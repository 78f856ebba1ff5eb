/*
 * Text page that closes from its top bar; only a "type" of "1" fills in the body text.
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
 * A plain text page titled by the "title" extra; "type" "1" is the card reader's instructions.
 */
public class UseNewContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        TopView topView = findViewById(R.id.top_view);
        // A missing "title" extra passes null to setTitleText.
        topView.setTitleText(getIntent().getStringExtra("title"));
        topView.setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        // Any other type, or none, leaves the text view as the layout defines it, while the title
        // is still set from the extra.
        if ("1".equals(getIntent().getStringExtra("type"))) {
            ((TextView) findViewById(R.id.tv_content)).setText(R.string.screens1_device_guide_text);
        }
    }
}
