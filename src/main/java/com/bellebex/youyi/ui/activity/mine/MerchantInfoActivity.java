/*
 * Shows the merchant's profile fields, read from AppConfig.merchantDetail, and opens
 * MerchantModifyActivity to edit them. onCreate binds the text views once, and onResume requests
 * the detail each time the screen becomes visible, so the fields are refilled on return from the
 * edit screen. The submit button passes the shown company name, abbreviation and email to the edit
 * screen.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

public class MerchantInfoActivity extends BaseActivity {

    private TextView merchantNo;
    private TextView realName;
    private TextView companyName;
    private TextView companyAbbr;
    private TextView idCardNoMask;
    private TextView bankAccountNoMask;
    private TextView bankAccountName;
    private TextView bankProvince;
    private TextView bankCity;
    private TextView bankName;
    private TextView email;
    private TextView mobileMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_info);
        // Only binds views. The data load is left to onResume, which runs after onCreate, so the
        // first display and each later return share one path.
        initProgressDialog();
    }


    private void initProgressDialog() {
        TopView topView = (TopView) findViewById(R.id.top);
        topView.setOnclick(clickListener);
        topView.setOkSubmitOnclick(clickListener);
        merchantNo = (TextView) findViewById(R.id.merchantNo);
        realName = (TextView) findViewById(R.id.realName);
        companyName = (TextView) findViewById(R.id.companyName);
        companyAbbr = (TextView) findViewById(R.id.companyAbbr);
        idCardNoMask = (TextView) findViewById(R.id.idCardNoMask);
        bankAccountNoMask = (TextView) findViewById(R.id.bankAccountNoMask);
        bankAccountName = (TextView) findViewById(R.id.bankAccountName);
        bankProvince = (TextView) findViewById(R.id.bankProvince);
        bankCity = (TextView) findViewById(R.id.bankCity);
        bankName = (TextView) findViewById(R.id.bankName);
        email = (TextView) findViewById(R.id.email);
        mobileMask = (TextView) findViewById(R.id.mobileMask);
    }

    /**
     * The callback ignores its argument and reads every field from the shared
     * AppConfig.merchantDetail. All text views must already be bound by initProgressDialog.
     */
    private void loadMerchantInfo() {
        // The catch covers exceptions thrown while starting the query and only prints them; the
        // views then keep their previous text.
        try {
            AccountApi.getInstance().queryMerchantDetail(this, new AccountApi.DataCallback() {
                @Override
                public void onSuccess(Object o) {
                    merchantNo.setText(AppConfig.merchantDetail.getMerchantNo());
                    realName.setText(AppConfig.merchantDetail.getRealName());
                    companyName.setText(AppConfig.merchantDetail.getCompanyName());
                    companyAbbr.setText(AppConfig.merchantDetail.getCompanyAbbr());
                    idCardNoMask.setText(AppConfig.merchantDetail.getIdCardNoMask());
                    // Only the masked account number is trimmed; the other values are shown as
                    // stored.
                    bankAccountNoMask.setText(AppConfig.merchantDetail.getBankAccountNoMask().trim());
                    bankAccountName.setText(AppConfig.merchantDetail.getBankAccountName());
                    bankProvince.setText(AppConfig.merchantDetail.getBankProvince());
                    bankCity.setText(AppConfig.merchantDetail.getBankCity());
                    bankName.setText(AppConfig.merchantDetail.getBankName());
                    email.setText(AppConfig.merchantDetail.getEmail());
                    mobileMask.setText(AppConfig.merchantDetail.getMobileMask());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.ok_submit:
                    // The extras are taken from the displayed text, so they reflect the last
                    // detail loaded into the views.
                    Intent intent = new Intent(MerchantInfoActivity.this, MerchantModifyActivity.class);
                    intent.putExtra("companyName", companyName.getText().toString());
                    intent.putExtra("companyAbbr", companyAbbr.getText().toString());
                    intent.putExtra("email", email.getText().toString());
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, for instance after MerchantModifyActivity
        // finishes.
        loadMerchantInfo();
    }

    @Override
    public void onBackPressed() {
        // No result is set and super is not called; the activity is closed through ActivityStack.
        ActivityStack.getInstance().finishActivity(this);
    }

}
