/*
 * Runs a two-step phone-number change: the user asks for a code for the current number and one for
 * the typed new number. Each send button starts its own 60-second countdown once the server's
 * reply code equals AppConfig.channel. Submitting first checks the new number's format and that
 * both code fields are filled, then shows a progress dialog and fetches a token through
 * AccountApi. It then posts both codes, the new number and the token. A "00" reply opens the login
 * screen and calls finishAll on ActivityStack; any other reply only records an analytics event
 * with the server message.
 */
package com.bellebex.youyi.ui.activity.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.EmailUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.activity.start.LoginActivity;
import com.bellebex.youyi.ui.view.CountDownHelper;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc 更换手机号
 */
public class NewPhoneActivity extends BaseActivity {
    private Button sendOldCodeButton;
    private TextView oldPhoneText;
    private EditText oldCodeEdit;
    private Button sendNewCodeButton;
    private TextView newPhoneText;
    private EditText newCodeEdit;
    private Button submitButton;

    /**
     * Each countdown is bound to one send button in initProgressDialog and started only after its
     * own code request succeeds; both are cancelled in onDestroy.
     */
    private CountDownHelper oldCodeCountdown;
    private CountDownHelper newCodeCountdown;

    /**
     * onPause and onResume bracket the visible time of this page for AnalyticsTracker under the
     * same page name, so the two calls must stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("变更手机号");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("变更手机号");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_phone);
        initProgressDialog();
    }

    /**
     * Looks up every view by id, so it must run after setContentView; it wires the shared click
     * listener, shows the masked current number and builds both countdowns.
     */
    private void initProgressDialog() {
        ((TopView) findViewById(R.id.top)).setOnclick(clickListener);

        sendOldCodeButton = (Button)findViewById(R.id.btn_sms_old);
        sendOldCodeButton.setOnClickListener(clickListener);
        oldPhoneText = (TextView)findViewById(R.id.phone_nu_old);
        oldCodeEdit = (EditText)findViewById(R.id.authentication_num_old);
        sendNewCodeButton = (Button)findViewById(R.id.btn_sms_new);
        sendNewCodeButton.setOnClickListener(clickListener);
        newPhoneText = (TextView)findViewById(R.id.phone_nu_new);
        newCodeEdit = (EditText)findViewById(R.id.authentication_num_new);
        newCodeEdit.setOnClickListener(clickListener);
        submitButton = (Button)findViewById(R.id.btn_new);
        submitButton.setOnClickListener(clickListener);

        // An absent "user_mobile" key gives an empty string here.
        String oldPhone = ChanJetApplication.accountStore.getString("user_mobile", "");
        // Keeps the first three and last four digits around a mask: "13900001111" becomes "139
        // **** 1111".
        oldPhoneText.setText(oldPhone.substring(0,3) + " **** "+ oldPhone.substring(7,11));

        // Both countdowns get identical arguments, so the two send buttons count and look alike.
        oldCodeCountdown = new CountDownHelper(60, "%sS", "获取验证码", "#E60012", "#CCCCCC");
        oldCodeCountdown.bindButton(sendOldCodeButton);
        newCodeCountdown = new CountDownHelper(60, "%sS", "获取验证码", "#E60012", "#CCCCCC");
        newCodeCountdown.bindButton(sendNewCodeButton);
    }

    /**
     * One listener serves the title bar and all buttons, dispatching on view id; a case that
     * returns early has already shown its toast and sends nothing.
     */
    private OnViewClickListener clickListener = new OnViewClickListener (){

        @Override
        public void onViewClick(View v) {
            switch (v.getId()){
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.btn_sms_old:
                    sendOldPhoneCode();
                    break;
                case R.id.btn_sms_new:
                    // The new number is validated before sending, so no code request goes out for
                    // a malformed number.
                    if (!EmailUtils.isMobileNumber(newPhoneText.getText().toString())) {
                        showToast("请输入正确的手机号码！");
                        return;
                    }
                    sendNewPhoneCode();
                    break;
                // Checks run in order: new number format, old code, new code. The first failure
                // shows its toast and stops, and submitChange runs only when all three pass.
                case R.id.btn_new:
                    if (!EmailUtils.isMobileNumber(newPhoneText.getText().toString())){
                        showToast("请输入正确的手机号码！");
                        return;
                    }
                    if (StringUtils.isEmpty(oldCodeEdit.getText().toString())) {
                        showToast("旧手机号验证码为空");
                        return;
                    }
                    if (StringUtils.isEmpty(newCodeEdit.getText().toString())) {
                        showToast("新手机号验证码为空");
                        return;
                    }
                    submitChange();

                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back, from the title bar or the system, goes through ActivityStack without calling
        // super.
        ActivityStack.getInstance().finishActivity(this);
    }

    /**
     * Requests a code for the number typed in newPhoneText with validateType "10". On a reply
     * whose code equals AppConfig.channel it toasts and starts the new-number countdown;
     * exceptions while building the request are printed and swallowed.
     */
    private void sendNewPhoneCode() {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("validateType", "10");
            data.put("mobile", newPhoneText.getText().toString());
            NetWorks.AppHsyMerchantValidateMsg(data, this, new CommDataObserver<CommonData>(NewPhoneActivity.this) {
                @Override
                public void onSuccess(CommonData actionUrlbeanCommonData) {
                    if (AppConfig.channel.equals(actionUrlbeanCommonData.getCode())) {
                        showToast("验证码已发送，请注意查收！");
                        newCodeCountdown.start();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike sendNewPhoneCode, no mobile field is sent, only validateType; the same success check
     * starts the old-number countdown.
     */
    private void sendOldPhoneCode(){
        try {
            Map<String, String> data = new HashMap<>();
            data.put("validateType", "10");
            NetWorks.HsyMerchantSessionIdObtainValidateInfo(data, this, new CommDataObserver<CommonData>(NewPhoneActivity.this) {
                @Override
                public void onSuccess(CommonData actionUrlbeanCommonData) {
                    if (AppConfig.channel.equals(actionUrlbeanCommonData.getCode())) {
                        showToast("验证码已发送，请注意查收！");
                        oldCodeCountdown.start();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the change request from both code fields, the new number and the token handed over by
     * onTokenObtained; the progress dialog is dismissed on either completion or error.
     */
    private void changePhone(String token){
        try {
            showProgress();
            Map<String,String> data = new HashMap<>();
            data.put("oldValidMsg", oldCodeEdit.getText().toString());
            data.put("newMobile", newPhoneText.getText().toString());
            data.put("newValidMsg", newCodeEdit.getText().toString());
            data.put("token", token);
            NetWorks.AppMerchantMobileEdit(data, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onCompleted() {
                    dismissProgress();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData commonData) {
                    // Success here is the literal "00", while the send-code requests compare
                    // against AppConfig.channel.
                    if (commonData.getCode().equals("00")) {
                        AnalyticsTracker.trackCountEvent("appChangeMobile", "成功");
                        showToast("更换成功！");
                        Intent intent = new Intent(NewPhoneActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Starting LoginActivity before finishAll leaves the login screen to show
                        // once the stacked activities are finished.
                        ActivityStack.getInstance().finishAll();
                    }else {
                        AnalyticsTracker.trackCountEvent("appChangeMobile", commonData.getMessage());
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chains two calls: the "正在更换..." dialog stays up while AccountApi.getToken runs with type
     * "45", and its callback goes to onTokenObtained.
     */
    private void submitChange() {
        showProgressWithText("正在更换...");
        AccountApi.getInstance().getToken(this, "45", (Object o) -> onTokenObtained(o));
    }

    /**
     * Dismisses the token dialog before changePhone opens its own progress dialog; the callback
     * data is cast to Token, so getToken must deliver a Token here.
     */
    private void onTokenObtained(Object data) {
        dismissProgress();
        Token token = (Token) data;
        changePhone(token.getToken());
    }

    /**
     * Cancelling both countdowns keeps them from ticking on the buttons after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        oldCodeCountdown.cancel();
        newCodeCountdown.cancel();
    }
}
