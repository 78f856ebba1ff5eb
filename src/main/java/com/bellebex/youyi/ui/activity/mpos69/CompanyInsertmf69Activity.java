/*
 * Shows the company details on file and submits the company report in one step. onCreate sets the
 * waiting status and starts loadReportInfo, which fills tv_info only when the reply code equals
 * AppConfig.channel. The submit button first asks AccountApi for a token of kind "56" and passes
 * submit as the callback, so no report goes out without a token. On the success code the screen
 * toasts the server message and closes; otherwise it stays open and relabels itself for another
 * try.
 */
package com.bellebex.youyi.ui.activity.mpos69;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.bean.params.CompanyAuthAddInfo;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

/**
 * MF69报备: shows the company details the report carries (MerchantUnionCompanyReport) and reports
 * the company to all three channels of the MF69 collection (MerchantUnionCompanyReportAdd without
 * a unionPayType).
 */
public class CompanyInsertmf69Activity extends BaseActivity {
    private TextView statusText;
    private Button submitButton;

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // The back id comes from the TopView, which shares this listener with the submit
            // button.
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.btn_submit:
                    // A new token is requested on every press, and submit runs only when getToken
                    // calls it back.
                    AccountApi.getInstance().getToken(CompanyInsertmf69Activity.this, "56",
                            CompanyInsertmf69Activity.this::submit);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_report);
        TopView topView = findViewById(R.id.top_view);
        topView.setTitleText(getString(R.string.screens1_report_mf69));
        topView.setOnclick(clickListener);
        statusText = findViewById(R.id.tv_status);
        statusText.setText(R.string.need_insertmf69);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);
        loadReportInfo();
    }

    private void loadReportInfo() {
        // No parameters are sent, and any other reply code leaves tv_info as the layout has it.
        NetWorks.MerchantUnionCompanyReport(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if (AppConfig.channel.equals(data.getCode())) {
                    // The address line joins province, city, county name and detail address with
                    // no separator between them.
                    CompanyAuthAddInfo info = GsonUtil.gsonToObject(data, CompanyAuthAddInfo.class);
                    ((TextView) findViewById(R.id.tv_info)).setText("企业名称：" + info.getCompanyName()
                            + "\n企业简称：" + info.getCompanyAbbr() + "\n营业执照号：" + info.getBusinessNo()
                            + "\n经营范围：" + info.getManagementRange() + "\n经营地址：" + info.getCompanyProvince()
                            + info.getCompanyCity() + info.getCompanyCountyName() + info.getDetailAddress());
                }
            }
        });
    }

    private void submit(Token token) {
        // The progress is closed again in onCompleted or onError, whichever ends the request.
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", token.getToken());
        NetWorks.MerchantUnionCompanyReportAdd(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                // super.onError runs first so that the observer's own error handling is kept.
                super.onError(e);
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast(data.getMessage());
                    // The screen closes without setting a result.
                    finish();
                } else {
                    // The refusal was shown as a toast; the form offers the report again.
                    statusText.setText(R.string.need_insertmf69_fail);
                    // Only the text changes and the listener stays, so another press repeats the
                    // same token-then-submit path.
                    submitButton.setText(R.string.screens1_report_again);
                }
            }
        });
    }
}
