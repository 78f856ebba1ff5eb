/*
 * Shows whether a card reader was bound, together with its serial number, and closes from either
 * the top bar or the OK button.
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
 * Result of binding or swapping a card reader: the serial of the "tag" extra, bound when "status"
 * is "0".
 */
public class ResultInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_info);
        String sn = getIntent().getStringExtra("tag");
        // Any status other than the exact string "0", including a missing extra, shows the failure
        // text.
        boolean bound = "0".equals(getIntent().getStringExtra("status"));
        ((TextView) findViewById(R.id.tv_info)).setText((bound ? "绑定成功" : "绑定失败") + "\nSN：" + sn);
        // One listener serves both close controls, so they behave alike.
        OnViewClickListener close = new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        };
        ((TopView) findViewById(R.id.top_view)).setOnclick(close);
        findViewById(R.id.ok_).setOnClickListener(close);
    }
}
