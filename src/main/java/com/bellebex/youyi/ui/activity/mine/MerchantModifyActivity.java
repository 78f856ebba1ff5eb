/*
 * Edits the merchant's company name and abbreviation and submits them with a freshly fetched
 * token. The inputs start from the cached AppConfig.merchantDetail. Submit first checks that both
 * inputs are filled, then submitModify obtains a token and hands it to submitEdit, which posts the
 * values and closes the screen when the server answers "00". The two edit buttons overwrite both
 * inputs with a name built from the merchant's real name.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

public class MerchantModifyActivity extends BaseActivity {

    private EditText companyNameInput;
    private EditText companyAbbrInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_modify);
        initProgressDialog();
    }

    private void initProgressDialog() {
        TopView topView = (TopView) findViewById(R.id.top);
        topView.setOnclick(clickListener);

        // Both edit buttons share one listener case, so either one fills both inputs.
        findViewById(R.id.submit_modify).setOnClickListener(clickListener);
        findViewById(R.id.companyAbbr_edit).setOnClickListener(clickListener);
        findViewById(R.id.companyName_edit).setOnClickListener(clickListener);

        companyNameInput = (EditText) findViewById(R.id.companyName);
        companyAbbrInput = (EditText) findViewById(R.id.companyAbbr);
        // With no cached detail, the inputs stay as the layout leaves them and the edit buttons do
        // nothing.
        if (AppConfig.merchantDetail != null) {
            companyNameInput.setText(AppConfig.merchantDetail.getCompanyName());
            companyAbbrInput.setText(AppConfig.merchantDetail.getCompanyAbbr());
        }
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.submit_modify:
                    // Nothing is sent unless both inputs hold text. The check runs on the text as
                    // typed.
                    if (hasEmptyField()) {
                        showToast("请填写完整的修改信息！");
                    } else {
                        submitModify();
                    }
                    break;
                case R.id.companyAbbr_edit:
                case R.id.companyName_edit:
                    if (AppConfig.merchantDetail != null) {
                        // For example, a real name X puts "商户_X" into both inputs.
                        companyNameInput.setText("商户_" + AppConfig.merchantDetail.getRealName());
                        companyAbbrInput.setText("商户_" + AppConfig.merchantDetail.getRealName());
                    }
                    break;
            }
        }
    };

    private void submitModify() {
        showProgressWithText("正在提交...");
        // The edit request needs a token, so submitting takes two steps: getToken first, then
        // submitEdit from its callback. The text dialog is closed before submitEdit opens a plain
        // progress dialog.
        AccountApi.getInstance().getToken(MerchantModifyActivity.this, "36", new AccountApi.DataCallback() {
            @Override
            public void onSuccess(Object o) {
                dismissProgress();
                // Assumes getToken delivers a Token object; any other type throws
                // ClassCastException here.
                Token token = (Token) o;
                submitEdit(token.getToken());
            }
        });
    }

    private void submitEdit(String token) {
        try {
            showProgress();
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            // Values are sent as typed, which is the same text hasEmptyField checked.
            params.put("companyName", companyNameInput.getText().toString());
            params.put("companyAbbr", companyAbbrInput.getText().toString());
            // The email is sent only when AppConfig.merchantDetail is cached.
            if (AppConfig.merchantDetail != null) {
                params.put("email", AppConfig.merchantDetail.getEmail());
            }
            NetWorks.AppMerchantBaseInfoEdit(params, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onSuccess(CommonData result) {
                    dismissProgress();
                    // Only a "00" code shows the success toast and closes the screen. Any other
                    // code leaves the user on the form with their input.
                    if (result.getCode().equals("00")) {
                        showToast("修改成功！");
                        // Closes through ActivityStack, so a MerchantInfoActivity that opened this
                        // screen reloads the detail in its onResume.
                        onBackPressed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishActivity(this);
    }

    private boolean hasEmptyField() {
        // True when either input is empty, which blocks the submit.
        return StringUtils.isEmpty(companyAbbrInput.getText().toString())
            || StringUtils.isEmpty(companyNameInput.getText().toString());
    }

}
