/*
 * Shows a result screen whose text can be replaced by the intent's "message" extra; the top bar's
 * OK button closes it.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

public class SuccessResult2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_result);
        initProgressDialog();
    }

    /**
     * A null or empty message leaves the layout's default text in place.
     */
    private void initProgressDialog() {
        String message = getIntent().getStringExtra("message");
        TopView topView = findViewById(R.id.top_view);
        topView.setOkSubmitOnclick(okListener);
        TextView tishi = findViewById(R.id.tishi);
        if (!StringUtils.isEmpty(message)) {
            tishi.setText(message);
        }
    }

    private OnViewClickListener okListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Only the ok_submit button finishes; other views reported by the top bar are ignored.
            if (v.getId() == R.id.ok_submit) {
                SuccessResult2Activity.this.finish();
            }
        }
    };
}
