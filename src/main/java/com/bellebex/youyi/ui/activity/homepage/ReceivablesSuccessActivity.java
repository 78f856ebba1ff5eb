/*
 * Shows the result of a collection or payment request from the title, message and status passed in
 * the launching intent, and picks the status icon, tip text and button label from them. The top
 * bar and the OK button share one listener, which closes this screen together with
 * ReceivablesWalletActivity through ActivityStack.
 */
package com.bellebex.youyi.ui.activity.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

/**
 * 收款结果
 */

public class ReceivablesSuccessActivity extends BaseActivity {
    private TextView tipText;
    private TextView failedTipText;
    private ImageView statusImage;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivables_success);
        // Looks up views in the inflated layout, so it must run after setContentView.
        initProgressDialog();
    }

    private void initProgressDialog() {
        TopView topView = (TopView) findViewById(R.id.my_topView);
        topView.setOnclick(clickListener);
        String titlename = getIntent().getStringExtra("titlename");
        String msg = getIntent().getStringExtra("msg");
        // A missing status reads as 0. With a title present, any status other than 1, 5 or 2 only
        // sets the title and leaves the icon and tip as the layout defines them.
        int payStatus = getIntent().getIntExtra("paystatus", 0);
        tipText = (TextView) findViewById(R.id.tishi);
        failedTipText = (TextView) findViewById(R.id.tishi_failed);
        statusImage = (ImageView) findViewById(R.id.iv_status);
        okButton = (Button) findViewById(R.id.ok_);
        okButton.setOnClickListener(clickListener);
        if (!StringUtils.isEmpty(titlename)) {
            topView.setTitleText(titlename);
            if (payStatus == 1) {
                statusImage.setImageResource(R.mipmap.icon_pay_ing);
                // The title "收款结果" selects collection wording. Any other non-empty title gets
                // payment wording.
                if (titlename.equals("收款结果")) {
                    tipText.setText("您的收款申请已受理 请耐心等待！");
                } else {
                    tipText.setText("您的付款申请已受理 请耐心等待！");
                }
            } else if (payStatus == 5) {
                statusImage.setImageResource(R.mipmap.icon_pay_failed);
                // The failure reason view is made visible only in this branch.
                failedTipText.setVisibility(View.VISIBLE);
                failedTipText.setText("未通过原因：" + msg);
                okButton.setText("返回");
                if (titlename.equals("收款结果")) {
                    tipText.setText("抱歉，您收款失败了！");
                } else {
                    tipText.setText("抱歉，您付款失败了！！");
                }
            } else if (payStatus == 2) {
                if (titlename.equals("收款结果")) {
                    statusImage.setImageResource(R.mipmap.icon_pay_successed);
                    tipText.setText("恭喜您收款成功！");
                } else {
                    statusImage.setImageResource(R.mipmap.icon_pay_successed);
                    tipText.setText("恭喜您支付成功！");
                }
            }
        } else {
            // Without a title the status is not checked at all, and the screen always shows
            // payment success.
            statusImage.setImageResource(R.mipmap.icon_pay_successed);
            tipText.setText("恭喜您支付成功！");
        }
    }


    /**
     * As a field initializer this runs before onCreate, so the listener already exists when it is
     * attached to the top bar and the button.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                // There is no break here, so the back control falls through to the OK case and
                // closes the same screens.
                case R.id.back://返回

                case R.id.ok_:
                    // Closes the wallet screen first and then this one, so neither is left on the
                    // stack behind the other.
                    ActivityStack.getInstance().finishActivity(ReceivablesWalletActivity.class);
                    ActivityStack.getInstance().finishActivity(ReceivablesSuccessActivity.class);
                    break;
            }
        }
    };
}
