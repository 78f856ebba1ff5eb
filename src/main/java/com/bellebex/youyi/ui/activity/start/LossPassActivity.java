/*
 * Runs a forgot-password flow in which the user enters a phone number, requests an SMS code, then
 * enters the code and a new password twice. Submitting runs local checks first. Only if they all
 * pass does it chain the network calls: verifySmsCode checks the code and, on response code "00",
 * stores the parsed token and session id in validResult, which resetPassword then sends along with
 * the new password. Password fields take input through a PasswordKeyboard opened on touch, while
 * the phone and code fields use the system input method. The window is flagged secure, and the SMS
 * countdown is bound at setup, started after a successful send and cancelled in onDestroy.
 */
package com.bellebex.youyi.ui.activity.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.AppHsyMerchantMsgValid;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.EmailUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.view.CountDownHelper;
import com.bellebex.youyi.ui.view.DefineKeyboard.InputMethodHelper;
import com.bellebex.youyi.ui.view.DefineKeyboard.PasswordKeyboard;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class LossPassActivity extends BaseActivity {
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private SelfEditText newPassEdit;
    private SelfEditText confirmPassEdit;
    private Button submitButton;
    private Button smsButton;
    /**
     * A new instance replaces this one on every touch-up in either password field, so hideKeyboard
     * only ever acts on the most recently created keyboard.
     */
    private PasswordKeyboard securityKeyboard;
    private View rootView;
    private CountDownHelper smsCountdown;
    /**
     * Set only in verifySmsCode's success callback, and read by resetPassword, which is called
     * only right after it is set.
     */
    private AppHsyMerchantMsgValid validResult;
    
    /**
     * One listener is shared by the top bar, buttons and all four input fields, and it dispatches
     * by view id.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.btn_sms:
                    if (checkPhone()) {
                        sendSmsCode();
                    }
                    break;
                // Checks run in order (phone, non-empty code, password rules), and the first
                // failure shows a toast and returns, so no request is made unless every check
                // passes.
                case R.id.btn_pass:
                    if (!checkPhone()) {
                        return;
                    }
                    if (StringUtils.isEmpty(authCodeEdit.getText().toString())) {
                        showToast("验证码为空");
                        return;
                    }
                    if (!checkNewPassword()) {
                        return;
                    }
                    verifySmsCode();
                    break;
                // The password fields also register this listener, but their ids have no case
                // here, so their clicks do nothing in this switch.
                case R.id.phone_nu:
                case R.id.authentication_num:
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();
                    InputMethodHelper.INSTANCE.showKeyboard((EditText) v);
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window is secure from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_loss_pass);
        // Kept as the anchor view handed to each PasswordKeyboard.
        rootView = getWindow().getDecorView();
        initProgressDialog();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("忘记密码和找回密码");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("忘记密码和找回密码");
    }
    
    private void initProgressDialog() {
        ((TopView) findViewById(R.id.top_title)).setOnclick(clickListener);
        smsButton = findViewById(R.id.btn_sms);
        smsButton.setOnClickListener(clickListener);
        phoneEdit = findViewById(R.id.phone_nu);
        phoneEdit.setOnClickListener(clickListener);
        authCodeEdit = findViewById(R.id.authentication_num);
        authCodeEdit.setOnClickListener(clickListener);
        newPassEdit = findViewById(R.id.new_pass);
        setupPasswordEdit(newPassEdit);
        confirmPassEdit = findViewById(R.id.ok_new_pass);
        setupPasswordEdit(confirmPassEdit);
        submitButton = findViewById(R.id.btn_pass);
        submitButton.setOnClickListener(clickListener);
        
        // Only bound here; it is started in sendSmsCode's success path, so a failed or rejected
        // send leaves it unstarted.
        smsCountdown = new CountDownHelper(60, "%sS", "获取验证码", "#E60012", "#CCCCCC");
        smsCountdown.bindButton(smsButton);
    }
    
    /**
     * Turning off selection, long-press and the selection action mode keeps the system copy and
     * paste menu away from password fields.
     */
    private void setupPasswordEdit(SelfEditText editText) {
        editText.setTextIsSelectable(false);
        editText.setLongClickable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false cancels creation of the action mode, so no menu appears.
                return false;
            }
            
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            
            }
        });
        
        editText.setOnClickListener(clickListener);
        // Each lambda captures editText, so the same handlers serve both fields while each acts
        // only on its own field.
        editText.setOnFocusChangeListener((v, hasFocus) ->
                onPasswordFocusChanged(editText, v, hasFocus));
        editText.setOnTouchListener((v, event) ->
                onPasswordTouch(editText, v, event));
    }
    
    /**
     * When the field loses focus, the secure keyboard is hidden and the field made non-focusable,
     * so it can regain focus only through onPasswordTouch. When it gains focus, the system
     * keyboard is hidden.
     */
    private void onPasswordFocusChanged(SelfEditText editText, View v, boolean hasFocus) {
        if (v.equals(editText)) {
            if (!hasFocus) {
                hideKeyboard();
                editText.setFocusable(false);
            } else {
                InputMethodHelper.INSTANCE.hideKeyboard(editText);
                editText.setFocusable(true);
            }
        }
    }
    
    /**
     * Returns true for every event, consuming it so the EditText's default touch handling never
     * runs. Only ACTION_UP does anything.
     */
    private boolean onPasswordTouch(SelfEditText editText, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                InputMethodHelper.INSTANCE.hideKeyboard(editText);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                // The 20 is passed through to the PasswordKeyboard constructor as is.
                securityKeyboard = new PasswordKeyboard(LossPassActivity.this, rootView, editText, 20);
                if (!securityKeyboard.isKeyboardShown()) {
                    securityKeyboard.showKeyboard();
                }
                break;
            }
        }
        return true;
    }
    
    private void hideKeyboard() {
        if (securityKeyboard != null && securityKeyboard.isKeyboardShown()) {
            securityKeyboard.hideKeyboard();
        }
    }
    
    /**
     * Reads values with getPasses, not getText. For example "123456" matches the all-digits
     * pattern and is rejected, "abcdef" matches the all-letters pattern and is rejected, and
     * "abc123" matches neither and passes. An empty value would match both patterns but is caught
     * earlier.
     */
    private boolean checkNewPassword() {
        String pass = newPassEdit.getPasses();
        if (StringUtils.isEmpty(pass)) {
            showToast("请输入新登录密码！");
            return false;
        }
        if (pass.length() < 6) {
            showToast("新登录密码不能少于6位！");
            return false;
        }
    
        Pattern pattern = Pattern.compile("[0-9]*");//全数字
        if (pattern.matcher(pass).matches()) {
            showToast("输入的新密码不能是纯数字,必须是数字与字母结合！");
            return false;
        }
        pattern = Pattern.compile("[a-zA-Z]*");//全字母
        if (pattern.matcher(pass).matches()) {
            showToast("输入的新密码不能是纯字母,必须是数字与字母结合！");
            return false;
        }
        
        // The confirmation is checked only after the first password passes every rule, so rule
        // messages always refer to the first field.
        String pass2 = confirmPassEdit.getPasses();
        if (StringUtils.isEmpty(pass2)) {
            showToast("请再次输入新登录密码！");
            return false;
        }
        
        if (!pass.equals(pass2)) {
            showToast("两次输入的新密码不一致！");
            return false;
        }
        return true;
    }
    
    private boolean checkPhone() {
        // Length is counted after trimming and must be exactly 11. The format check below then
        // receives the untrimmed text.
        if (phoneEdit.getText().toString().trim().length() != 11) {
            showToast("请输入11位手机号码！");
            return false;
        }
        
        if (!EmailUtils.isMobileNumber(phoneEdit.getText().toString())) {
            showToast("请输入正确的手机号码！");
            return false;
        }
        
        return true;
    }
    
    /**
     * Sends the mobile number with validateType "2". The confirmation toast and countdown happen
     * only when the response code equals AppConfig.channel; any other code produces no action
     * here.
     */
    private void sendSmsCode() {
        try {
            showProgress();
            Map<String, String> map = new HashMap<>();
            map.put("validateType", "2");
            map.put("mobile", phoneEdit.getText().toString());
            NetWorks.AppHsyMerchantValidateMsg(map, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onCompleted() {
                    // The progress dialog is dismissed on both completion and error, so it closes
                    // either way.
                    dismissProgress();
                }
                
                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }
                
                @Override
                public void onSuccess(CommonData data) {
                    if (AppConfig.channel.equals(data.getCode())) {
                        showToast("验证码已发送，请注意查收！");
                        smsCountdown.start();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends mobile, validateType "2" and the entered code. Only a "00" response leads on to
     * resetPassword; other codes end the flow in this method.
     */
    private void verifySmsCode() {
        try {
            showProgressWithText("正在校验手机号...");
            Map<String, String> map = new HashMap<>();
            map.put("mobile", phoneEdit.getText().toString());
            map.put("validateType", "2");
            map.put("validateMsg", authCodeEdit.getText().toString());
            NetWorks.AppHsyMerchantMsgValid(map, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onCompleted() {
                    dismissProgress();
                }
                
                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }
                
                @Override
                public void onSuccess(CommonData data) {
                    if (data.getCode().equals("00")) {
                        // Converts the generic response into the typed result that carries the
                        // valid token and session id.
                        validResult = GsonUtil.gsonToObject(data, AppHsyMerchantMsgValid.class);
                        resetPassword();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the token and session id from validResult with the mobile number and the new password,
     * both read again from their fields at this moment.
     */
    private void resetPassword() {
        try {
            showProgressWithText("正在重置密码...");
            Map<String, String> map = new HashMap<>();
            map.put("tokenValidMsg", validResult.getValidToken());
            map.put("simuSessionId", validResult.getSimuSessionId());
            map.put("mobile", phoneEdit.getText().toString());
            map.put("newLoginPwd", newPassEdit.getPasses());
            NetWorks.AppHsyMerchantPwdReSet(map, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onCompleted() {
                    dismissProgress();
                }
                
                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }
                
                @Override
                public void onSuccess(CommonData data) {
                    // Recorded before the code check, so every successful response is counted
                    // together with its server message, whether or not the reset took effect.
                    AnalyticsTracker.trackCountEvent("appLoss",data.getMessage());
                    // On "00" the activity finishes and returns to the previous screen. Other
                    // codes leave the user on this screen.
                    if (data.getCode().equals("00")) {
                        showToast("修改成功，返回登录!");
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown started by sendSmsCode when the activity is destroyed.
        smsCountdown.cancel();
    }
}
