/*
 * Shows a result screen with an optional title and message from the intent extras "title" and
 * "msg". Both the top bar's back button and the ok_ button close the screen through one shared
 * listener.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

public class SuccessResultActivity extends BaseActivity {

    private TextView messageView;
    private String titleText,messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_add_net_result);

        Intent intent = getIntent();
        // Extras are read before initProgressDialog, which uses them; missing extras come back
        // null and are skipped there.
        titleText = intent.getStringExtra("title");
        messageText = intent.getStringExtra("msg");
        initProgressDialog();
    }

    private void initProgressDialog() {
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        // An empty title or message keeps the layout's default text.
        if (!StringUtils.isEmpty(titleText)) {
            topView.setTitleText(titleText);
        }
        messageView = findViewById(R.id.tishi);
        if(!StringUtils.isEmpty(messageText)){
            messageView.setText(messageText);
        }
        findViewById(R.id.ok_).setOnClickListener(clickListener);
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                // Back and ok_ share the same path, so both simply finish without returning a
                // result.
                case R.id.back:
                case R.id.ok_:
                    SuccessResultActivity.this.finish();
                    break;
            }
        }
    };
}
