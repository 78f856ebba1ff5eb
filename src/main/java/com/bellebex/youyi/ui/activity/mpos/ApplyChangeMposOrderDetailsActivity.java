/*
 * Shows one replacement application that the list screen passed under the "tag" extra. onCreate
 * looks up the views, and bindData() then fills six text fields from that bean, turning handle
 * status "0" and "1" into coloured labels.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.ChangeMposOrderBeanInfo;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.view.TopView;

public class ApplyChangeMposOrderDetailsActivity extends BaseActivity {
    //页面顶部标题栏
    private TopView topView;
    private TextView bindTimeView,applyTimeView,snNoView,statusView,bindNameView,reasonView;
    private ChangeMposOrderBeanInfo order;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applychangempos_details);
        initProgressDialog();
    }

    private void initProgressDialog() {
        topView = (TopView) findViewById(R.id.layout_top);
        // Any click from the top bar closes the screen.
        topView.setOnclick(view -> onTopClick(view));
        bindTimeView = (TextView) findViewById(R.id.item_bind_time);
        applyTimeView = (TextView) findViewById(R.id.item_apply_time);
        snNoView = (TextView) findViewById(R.id.item_snno);
        statusView = (TextView) findViewById(R.id.item_status);
        reasonView = (TextView) findViewById(R.id.et_reson);
        bindNameView = (TextView) findViewById(R.id.item_bind_name);
        bindData();
    }

    private void onTopClick(View view) {
        finish();
    }

    private void bindData() {
        // Expects the extra to hold a ChangeMposOrderBeanInfo. The reads below assume it is
        // non-null, and so does the getHandleStatus() comparison.
        order = (ChangeMposOrderBeanInfo)getIntent().getSerializableExtra("tag");
        applyTimeView.setText(order.getApplyTime());
        bindTimeView.setText(order.getBingTime());
        snNoView.setText(order.getBodyNo());
        bindNameView.setText(order.getModelName());
        // Status "0" shows in red_light and "1" in grey. Any other value blanks the label but
        // leaves its previous colour.
        if (order.getHandleStatus().equals("0")) {
            statusView.setText("未处理");
            statusView.setTextColor(getResources().getColor(R.color.red_light));
        } else if (order.getHandleStatus().equals("1")) {
            statusView.setTextColor(Color.parseColor("#999999"));
            statusView.setText("已处理");
        } else {
            statusView.setText("");
        }
        // An empty or missing reason is shown as an empty string.
        reasonView.setText(StringUtils.isEmpty(order.getApplyReason()) ? "" : order.getApplyReason());
    }
}
