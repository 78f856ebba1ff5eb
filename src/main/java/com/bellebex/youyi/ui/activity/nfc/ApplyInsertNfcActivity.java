/*
 * Collects the data for a merchant enrolment and submits it. On creation it fills the read-only
 * owner fields (name, masked ID card, bank account and phone) from AddQrcMerchantNeedInfo. The
 * user then requests an SMS code, picks a category in NfcSelectMccActivity (request 102) and a
 * province and city in NfcLifeAearActivity (request 101), and types a merchant name and the code.
 * submitApply needs all of these, including regMerchant from a successful SendSms, and sends them
 * with AddQrcMerchant; a matching response code opens AddressInsertActivity to continue.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.MerchantNFCMCC;
import com.bellebex.youyi.common.bean.MerchantSignSms;
import com.bellebex.youyi.common.bean.QrcMerchantNeedInfo;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.view.CountDownHelper;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;
import com.yzy.voice.R;

import java.util.HashMap;
import java.util.Map;

public class ApplyInsertNfcActivity extends BaseActivity {

    TopView topView;
    TextView tv_name;
    TextView tv_idCard, tv_bank, tv_phone, tvMCC, tvProvince;
    EditText et_company_name, et_codeInput;
    Button btnAuthCode;
    CountDownHelper countDownHelper;
    /**
     * Parent and sub category returned by the category picker; both must be set before submitting,
     * and only the sub category's name is shown.
     */
    MerchantNFCMCC bigMCC, samllMCC;
    /**
     * Province and city returned by the area picker; their codes and names are sent as the
     * nfcProvince and nfcCity fields.
     */
    Area aear, city;
    /**
     * Set only when SendSms succeeds; its smsId pairs the typed code with the message the server
     * sent, so submitApply refuses to run without it.
     */
    MerchantSignSms regMerchant;

    /**
     * View ids come from two resource classes, com.bellebex.youyi.R and the imported
     * com.yzy.voice.R, so each case must use the class that holds that id.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case com.bellebex.youyi.R.id.back:
                    onBackPressed();
                    break;

                case R.id.add:
                    //申请
                    submitApply();
                    break;
                case com.bellebex.youyi.R.id.authentication_btn:
                    //获取短信
                    sendSmsCode();
                    break;
                case com.bellebex.youyi.R.id.tv_mcc:
                    // The picker is started with isChain false and answers through
                    // onActivityResult with request code 102.
                    startActivityForResult(new Intent(ApplyInsertNfcActivity.this, NfcSelectMccActivity.class).putExtra("isChain",false), 102);
                    break;
                case com.bellebex.youyi.R.id.tv_province:
                    startActivityForResult(new Intent(ApplyInsertNfcActivity.this, NfcLifeAearActivity.class), 101);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bellebex.youyi.R.layout.activity_apply_insertnfc);
        initProgressDialog();
        loadMerchantInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("碰一碰申请入网");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("碰一碰申请入网");
    }
    private void initProgressDialog() {
        topView = (TopView) findViewById(com.bellebex.youyi.R.id.topview);
        topView.setOnclick(clickListener);
        tv_name = (TextView) findViewById(com.bellebex.youyi.R.id.card_name_);

        tv_bank = (TextView) findViewById(com.bellebex.youyi.R.id.card_no);
        tv_phone = (TextView) findViewById(com.bellebex.youyi.R.id.iphone_no);
        tv_idCard = (TextView) findViewById(com.bellebex.youyi.R.id.card_n_);
        et_company_name = (EditText) findViewById(com.bellebex.youyi.R.id.tv_company_name);

        btnAuthCode = (Button) findViewById(com.bellebex.youyi.R.id.authentication_btn);
        btnAuthCode.setOnClickListener(clickListener);
        // Counts down from 60 with the label format "%sS"; start() is only called in sendSmsCode
        // after the server accepts the request, so a failed send leaves the button usable.
        countDownHelper = new CountDownHelper(60, "%sS", "获取验证码", "#E60012", "#CCCCCC");
        countDownHelper.bindButton(btnAuthCode);
        tvMCC = (TextView) findViewById(com.bellebex.youyi.R.id.tv_mcc);
        tvProvince = (TextView) findViewById(com.bellebex.youyi.R.id.tv_province);
        et_codeInput = (EditText) findViewById(com.bellebex.youyi.R.id.authentication_code);

        findViewById(R.id.add).setOnClickListener(clickListener);
        tvMCC.setOnClickListener(clickListener);
        tvProvince.setOnClickListener(clickListener);
    }

    private void loadMerchantInfo() {

        NetWorks.AddQrcMerchantNeedInfo(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData rspData) {
                // Only a "00" response fills the fields; these are display-only, so the submit
                // checks do not depend on them.
                if (rspData.getCode().equals("00")) {
                    QrcMerchantNeedInfo merchantInfo = GsonUtil.gsonToObject(rspData, QrcMerchantNeedInfo.class);
                    tv_name.setText(merchantInfo.getRealName());
                    tv_idCard.setText(merchantInfo.getIdCardNoMask());
                    tv_bank.setText(merchantInfo.getBankAccountNoMask());
                    tv_phone.setText(merchantInfo.getMobileMask());
                }
            }
        });

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: SMS requested, code
     * typed, name typed, both categories, then province and city. The progress dialog is shown
     * only after all pass, so no early return leaves it open.
     */
    private void submitApply() {
        if (regMerchant == null) {
            showToast("请获取短信！");
            return;
        }
        if (StringUtils.isEmpty(et_codeInput.getText().toString())) {
            showToast("请填写验证码！");
            return;
        }
        if (StringUtils.isEmpty(et_company_name.getText().toString())) {
            showToast("请填写商户名称！");
            return;
        }
        if (bigMCC == null) {
            showToast("请先获取商户类别！");
            return;
        }
        if (samllMCC == null) {
            showToast("请先获取商户类别！");
            return;
        }
        if (aear == null) {
            showToast("请先选择省！");
            return;
        }
        if (city == null) {
            showToast("请先选择城市！");
            return;
        }

        showProgress();
        Map<String, String> requestData = new HashMap<>();
        requestData.put("nfcMerName", et_company_name.getText().toString());
        requestData.put("pMcc", bigMCC.getMcc());
        requestData.put("pMccName", bigMCC.getMccName());
        requestData.put("subMcc", samllMCC.getMcc());
        requestData.put("subMccName", samllMCC.getMccName());
        requestData.put("nfcProvinceCode", aear.getCityCode());
        requestData.put("nfcProvinceName", aear.getCityName());

        requestData.put("nfcCityCode", city.getCityCode());
        requestData.put("nfcCityName", city.getCityName());

        requestData.put("smsId", regMerchant.getSmsId());
        requestData.put("smsCode", et_codeInput.getText().toString());

        // Both onError and onCompleted dismiss the progress dialog, so it closes whether the
        // request fails or ends normally.
        NetWorks.AddQrcMerchant(requestData, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData rspData) {
                // The event is logged with the server message for every response, before the code
                // is checked.
                AnalyticsTracker.trackCountEvent("appnfcOpen",rspData.getMessage());
                // Success is judged by comparing the code with AppConfig.channel; for any other
                // code nothing further in this method runs.
                if (AppConfig.channel.equals(rspData.getCode())) {
                    showToast(rspData.getMessage());
                    Intent intent = new Intent(ApplyInsertNfcActivity.this, AddressInsertActivity.class);//申请标签
                    // type "0" is passed to AddressInsertActivity; this screen stays on the back
                    // stack after starting it.
                    intent.putExtra("titlename", "申请标签").putExtra("type", "0");
                    startActivity(intent);
                }
            }
        });
    }

    private void sendSmsCode() {

        try {
            showProgress();
            NetWorks.SendSms(null, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData rspData) {
                    dismissProgress();
                    if (AppConfig.channel.equals(rspData.getCode())) {
                        // Storing the parsed reply here is what lets submitApply pass its first
                        // check.
                        regMerchant = GsonUtil.gsonToObject(rspData, MerchantSignSms.class);

                        showToast("验证码已发送，请注意查收！");
                        countDownHelper.start();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // A cancelled picker leaves the previous selections unchanged because only RESULT_OK is
        // handled.
        if (resultCode == RESULT_OK) {
            if(requestCode==102){
                Bundle mybundle = i.getExtras();
                bigMCC = (MerchantNFCMCC) mybundle.getSerializable("nfcmccbig");
                samllMCC = (MerchantNFCMCC) mybundle.getSerializable("nfcmccsamll");
                // The label updates only when both levels came back, but both fields are
                // overwritten either way, so a null level makes submitApply ask for the category
                // again.
                if (bigMCC != null && samllMCC != null) {
                    tvMCC.setText(samllMCC.getMccName());
                }
            }else if(requestCode==101){
                Bundle mybundle = i.getExtras();
                aear = (Area) mybundle.getSerializable("merchantAear");
                city = (Area) mybundle.getSerializable("merchantCity");

                // The label joins province and city names with no separator, so names "A" and "B"
                // show as "AB".
                tvProvince.setText(aear.getCityName() + city.getCityName());
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the button after the activity is destroyed.
        countDownHelper.cancel();
    }
}
