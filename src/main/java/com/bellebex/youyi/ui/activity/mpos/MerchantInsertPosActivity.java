/*
 * Shows the merchant's number, name, ID card, settlement bank and card number from
 * AppConfig.merchantDetail. On submit it reports the merchant to the card channel through
 * AddChannelMerchant. A reply code equal to AppConfig.channel shows the server message and closes
 * the screen. The progress indicator is hidden when the call completes or fails.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.MerchantDetail;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

/**
 * 刷卡报备: shows the merchant's details that go to the card channel and reports the merchant to
 * it (AddChannelMerchant).
 */
public class MerchantInsertPosActivity extends BaseActivity {

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.btn_submit:
                    submit();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_report);
        TopView topView = findViewById(R.id.top_view);
        topView.setTitleText(getString(R.string.screens1_report_pos));
        topView.setOnclick(clickListener);
        findViewById(R.id.btn_submit).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_status)).setText(R.string.need_insertpos);
        // The details are those the home page loaded; without them only the prompt shows.
        MerchantDetail detail = AppConfig.merchantDetail;
        // The ID card and settlement card numbers come from the Mask getters, so the screen shows
        // those two numbers masked.
        if (detail != null) {
            ((TextView) findViewById(R.id.tv_info)).setText("商户编号：" + detail.getMerchantNo()
                    + "\n姓名：" + detail.getRealName() + "\n身份证号：" + detail.getIdCardNoMask()
                    + "\n结算银行：" + detail.getBankName() + "\n结算卡号：" + detail.getBankAccountNoMask());
        }
    }

    private void submit() {
        // Shown before the request; onCompleted and onError both hide it, whichever of them the
        // observer calls.
        showProgress();
        // Sends null as the parameter map, so nothing shown on this screen is passed in.
        NetWorks.AddChannelMerchant(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                // Keeps the base observer's error handling before the indicator is hidden.
                super.onError(e);
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                // Other codes were shown as a toast already; the screen stays for another try.
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast(data.getMessage());
                    finish();
                }
            }
        });
    }
}
