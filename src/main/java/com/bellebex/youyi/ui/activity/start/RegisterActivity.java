/*
 * Drives a registration screen where the user picks one of two modes with tabs, enters a phone
 * number, requests an SMS code, types two passwords through a custom password keyboard, fills
 * codes by scanning and submits. Clicks from the wired views all go through one shared
 * clickListener. It switches on the view id and routes to the validation helpers and the two
 * network calls. registerType, set by the tabs, decides whether the body number is sent.
 * scanRequestCode remembers which scan button started the camera permission flow, so the result
 * and any retry reach the matching field.
 */
package com.bellebex.youyi.ui.activity.start;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.scan.ScanActivity;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.EmailUtils;
import com.bellebex.youyi.common.uitls.SpannableUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.view.CountDownHelper;
import com.bellebex.youyi.ui.view.DefineKeyboard.PasswordKeyboard;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {

    private TextView codeTab, mf69snTab;
    private RelativeLayout activeCodeLayout, mf69snLayout;
    private CheckBox agreementCheck;
    /**
     * Only 0 and 2 are ever assigned, by the two tabs. submitRegistration adds bodyNo only when
     * the value is 2, so in mode 0 the body number field is not sent at all.
     */
    private int registerType = 2;//默认69码注册 0 激活码注册 2 69码注册
    private Button smsButton;
    /**
     * bodyNoInput is filled by the scan with request code 103, and refServerCodeInput by the scan
     * with request code 102.
     */
    private EditText bodyNoInput, phoneInput, authCodeInput, refServerCodeInput;
    private SelfEditText passwordInput, confirmPasswordInput;
    private CountDownHelper smsCountdown;
    private View decorView;
    /**
     * Both password touch handlers share this field, so it holds the keyboard made for whichever
     * password field was touched last.
     */
    private PasswordKeyboard keyboard;
    /**
     * Holds 102 or 103 once a scan button is tapped. onRequestPermissionsResult passes it back to
     * requestScanPermission when a retry is needed, so the retried scan still reports to the same
     * field.
     */
    private int scanRequestCode = 0;//记录时哪个按钮触发的扫描

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register);
        // Finds and wires every view of the layout. It must run after setContentView, because
        // findViewById searches the inflated layout.
        initProgressDialog();
        // Kept for the PasswordKeyboard instances that are created on each password-field touch.
        decorView = getWindow().getDecorView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end here pairs with the page start in onResume, so each visible stretch of the
        // screen is reported once.
        AnalyticsTracker.trackPageEnd("注册");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("注册");
    }

    private void initProgressDialog() {
        ((TopView) findViewById(2131297497)).setOnclick(clickListener);
        activeCodeLayout = findViewById(R.id.rl_activecode);
        agreementCheck = findViewById(R.id.check_xuan);
        mf69snLayout = findViewById(R.id.rl_mf69sn);
        codeTab = findViewById(R.id.tv_code);
        mf69snTab = findViewById(R.id.tv_mf69sn);
        codeTab.setOnClickListener(clickListener);
        mf69snTab.setOnClickListener(clickListener);

        smsButton = findViewById(R.id.btn_sms);
        smsButton.setOnClickListener(clickListener);
        bodyNoInput = (EditText) findViewById(R.id.et_mf69sn);//69码
        phoneInput = (EditText) findViewById(R.id.phone_nu);//手机号码
        phoneInput.setOnClickListener(clickListener);
        authCodeInput = (EditText) findViewById(R.id.authentication_num);//短信验证码
        authCodeInput.setOnClickListener(clickListener);

        // Constructed with 60 and the format "%sS" and bound to the SMS button here. It is only
        // started in sendSmsCode after the server confirms, and it is cancelled in onDestroy.
        smsCountdown = new CountDownHelper(60, "%sS", "获取验证码", "#E60012", "#CCCCCC");
        smsCountdown.bindButton(smsButton);

        passwordInput = findViewById(R.id.pass_s);
        // Both password fields get selection and long-press disabled, plus a touch listener that
        // brings up the custom PasswordKeyboard instead of the system input method.
        disableEditTextSelection(passwordInput);
        passwordInput.setOnTouchListener((view, motionEvent) -> onPasswordTouch(view, motionEvent));

        confirmPasswordInput = findViewById(R.id.ok_new_pass);
        disableEditTextSelection(confirmPasswordInput);
        confirmPasswordInput.setOnTouchListener((view, motionEvent) -> onConfirmPasswordTouch(view, motionEvent));

        findViewById(R.id.btn_register).setOnClickListener(clickListener);
        refServerCodeInput = (EditText) findViewById(R.id.refServerProviderCode);
        // Starts disabled here. Tapping the tv_mf69sn tab enables it, and the tv_code tab clears
        // and disables it again; a scan with request code 102 can still set its text.
        refServerCodeInput.setEnabled(false);

        findViewById(R.id.bt_get_mf69sn).setOnClickListener(clickListener);
        findViewById(R.id.scan_qrcode).setOnClickListener(clickListener);

        TextView checkTextView = findViewById(R.id.checkText);
        SpannableUtils.applySpannable(checkTextView, "注册即代表你同意");
        checkTextView.setOnClickListener(clickListener);
    }

    /**
     * Acts only on ACTION_UP: it hides the system soft keyboard, makes the field focusable and
     * focused, then opens a new PasswordKeyboard bound to it. Returning true for every action
     * consumes the touch, so the EditText's own touch handling, including showing the system
     * keyboard, does not run.
     */
    private boolean onPasswordTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                closeInput(passwordInput);
                passwordInput.setFocusable(true);
                passwordInput.setFocusableInTouchMode(true);
                passwordInput.requestFocus();
                keyboard = new PasswordKeyboard(this, decorView, passwordInput, false);
                if (!keyboard.isKeyboardShown()) {
                    keyboard.showKeyboard();
                }
        }
        return true;
    }

    /**
     * Mirrors onPasswordTouch for the confirmation field, and replaces the shared keyboard field
     * with a keyboard bound to this field.
     */
    private boolean onConfirmPasswordTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                closeInput(confirmPasswordInput);
                confirmPasswordInput.setFocusable(true);
                confirmPasswordInput.setFocusableInTouchMode(true);
                confirmPasswordInput.requestFocus();
                keyboard = new PasswordKeyboard(this, decorView, confirmPasswordInput, false);
                if (!keyboard.isKeyboardShown()) {
                    keyboard.showKeyboard();
                }
        }
        return true;
    }


    /**
     * The ActionMode callback returns false from onCreateActionMode, so the copy and paste menu is
     * never created; together with the disabled selection and long-press, text cannot be copied
     * out. The click listener set here has no case for the password ids and falls through to
     * default.
     */
    private void disableEditTextSelection(EditText editText) {
        editText.setOnClickListener(clickListener);
        editText.setTextIsSelectable(false);
        editText.setLongClickable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {

            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
    }


    /**
     * The checks run in order and stop at the first failure, each showing its own toast:
     * non-empty, at least 8 characters, not all digits, not all letters, confirmation non-empty,
     * then equal. For example "12345678" fails the digits-only check and "abcdefgh" fails the
     * letters-only check. "abcd1234" passes, and so does "abcdefg!", which is neither all digits
     * nor all letters.
     */
    private boolean validatePasswords() {
        String firstInputPasses = passwordInput.getPasses();
        if (StringUtils.isEmpty(firstInputPasses)) {
            showToast("请输入新登录密码！");
            return false;
        }
        if (firstInputPasses.length() < 8) {
            showToast("新登录密码不能少于8位！");
            return false;
        }
        Pattern p = Pattern.compile("[0-9]*");
        if (p.matcher(firstInputPasses).matches()) {
            showToast("输入的新密码不能是纯数字,必须是数字与字母结合！");
            return false;
        }
        p = Pattern.compile("[a-zA-Z]*");
        if (p.matcher(firstInputPasses).matches()) {
            showToast("输入的新密码不能是纯字母,必须是数字与字母结合！");
            return false;
        }
        String secondInputPasses = confirmPasswordInput.getPasses();
        if (StringUtils.isEmpty(secondInputPasses)) {
            showToast("请再次输入新登录密码！");
            return false;
        }
        if (!firstInputPasses.equals(secondInputPasses)) {
            showToast("两次输入的新密码不一致！");
            return false;
        }
        return true;
    }

    /**
     * 点击
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Each case is keyed by a view id. Ids with no case, such as the password fields and
            // checkText, do nothing here.
            switch (v.getId()) {
                // Switching to mode 0 shows the active code layout and hides the body number
                // layout. It clears both code fields and disables refServerCodeInput, so no typed
                // or scanned code carries over from the other tab.
                case R.id.tv_code:
                    registerType = 0;
                    codeTab.setTextColor(getResources().getColor(R.color.red_light));
                    mf69snTab.setTextColor(getResources().getColor(R.color.text_black333));
                    activeCodeLayout.setVisibility(View.VISIBLE);
                    mf69snLayout.setVisibility(View.GONE);
                    refServerCodeInput.setText("");
                    refServerCodeInput.setEnabled(false);
                    bodyNoInput.setText("");
                    break;
                // Mode 2 shows the body number layout and enables the referrer code field, again
                // clearing both fields first.
                case R.id.tv_mf69sn:
                    registerType = 2;
                    codeTab.setTextColor(getResources().getColor(R.color.text_black333));
                    mf69snTab.setTextColor(getResources().getColor(R.color.red_light));
                    activeCodeLayout.setVisibility(View.GONE);
                    mf69snLayout.setVisibility(View.VISIBLE);
                    refServerCodeInput.setText("");
                    refServerCodeInput.setEnabled(true);
                    bodyNoInput.setText("");
                    break;
                // The SMS request is sent only for a phone number that passes the local checks in
                // validatePhone.
                case R.id.btn_sms://验证码
                    if (validatePhone()) {
                        sendSmsCode();
                    }
                    break;
                // Clicking the phone or SMS code field makes it focusable and explicitly shows the
                // system keyboard, while the password fields use the custom keyboard instead.
                case R.id.phone_nu://手机号码
                    phoneInput.setFocusable(true);
                    phoneInput.setFocusableInTouchMode(true);
                    phoneInput.requestFocus();
                    openInput(phoneInput);
                    break;
                case R.id.authentication_num://验证码
                    authCodeInput.setFocusable(true);
                    authCodeInput.setFocusableInTouchMode(true);
                    authCodeInput.requestFocus();
                    openInput(authCodeInput);
                    break;

                // Validation runs in the order phone, SMS code non-empty, passwords, then the
                // agreement box. The first failure shows a toast and nothing is sent. The SMS code
                // is only checked for emptiness, not for format.
                case R.id.btn_register:
                    if (validatePhone()) {
                        if (StringUtils.isEmpty(authCodeInput.getText().toString())) {
                            showToast(getString(R.string.please_input_auth_code));
                            return;
                        }
                        if (validatePasswords()) {
                            if (!agreementCheck.isChecked()) {
                                showToast("请阅读并勾选服务协议！");
                                return;
                            }
                            submitRegistration();
                        }
                    }
                    break;

                // Closes the screen without sending anything.
                case R.id.back:
                    finish();
                    break;
                // Each scan button stores its request code before the permission check, so the
                // result lands in the matching field: 103 fills bodyNoInput and 102 fills
                // refServerCodeInput.
                case R.id.bt_get_mf69sn:
                    scanRequestCode = 103;
                    requestScanPermission(scanRequestCode);
                    break;

                case R.id.scan_qrcode:
                    scanRequestCode = 102;
                    requestScanPermission(scanRequestCode);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Results other than RESULT_OK are ignored, leaving the fields as they were. Both branches
     * read the scanned text from the "barCode" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {  //二维码扫描结果
                String result = data.getExtras().getString("barCode");
                // Only the text after the first "=" is used; for "a=b=c" split gives ["a","b","c"]
                // and only "b" is kept. A code that ends in "=" yields a one-element array and is
                // treated like a code with no "=".
                if (result.contains("=") && result.split("[=]").length > 1) {
                    String[] resultText = result.split("[=]");
                    refServerCodeInput.setText(resultText[1]);
                } else {
                    showToast("扫描的二维码有误！");
                }
            } else if (requestCode == 103) {
                String result = data.getExtras().getString("barCode");
                if (!StringUtils.isEmpty(result)) {
                    // Only the last 15 characters are kept. For example, a 20-character scan
                    // "ABCDE123456789012345" becomes "123456789012345", while a scan of 15
                    // characters or fewer is used whole.
                    if (result.length() > 15) {
                        result = result.substring(result.length() - 15);
                    }
                    bodyNoInput.setText(result);
                } else {
                    showToast("扫描的二维码有误！");
                }
            }
        }
    }

    /***
     * 请求扫一扫
     */
    private void requestScanPermission(int requestCode) {
        // The scan starts from the callback handed to PermissionManager together with the camera
        // permissions, and the lambda captures the request code.
        PermissionManager.getInstance(this).checkAndRequestPermissions(this, "为了您正常使用拍照功能，请您允许示例应用使用手机拍照权限。", () -> {
            startScanActivity(requestCode);
        }, PermissionManager.cameraPermissions);
    }


    /***
     * 扫描条形码
     */
    private void startScanActivity(int requestCode) {
        // The request code given here comes back as requestCode in onActivityResult, where it
        // selects the field to fill.
        Intent intent = new Intent(RegisterActivity.this, ScanActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 权限请求结果回调
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The retry reuses scanRequestCode rather than the permission request code. Any result
        // other than 2 only goes on to the superclass.
        if (PermissionManager.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults) == 2) {
            //结果为2时重新发起扫描请求
            requestScanPermission(scanRequestCode);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 校验手机号，不用请求服务端
     */
    private boolean validatePhone() {
        // The length is measured after trimming, while the format check in
        // EmailUtils.isMobileNumber receives the untrimmed text.
        if (phoneInput.getText().toString().trim().length() != 11) {
            showToast("请输入11位手机号码！");
            return false;
        }
        if (!EmailUtils.isMobileNumber(phoneInput.getText().toString())) {
            showToast("请输入正确的手机号码！");
            return false;
        }
        return true;
    }

    /**
     * 获取短信验证码
     */
    private void sendSmsCode() {
        // Sends validateType "1" with the mobile number. The progress dialog is dismissed on both
        // error and success. The toast and the countdown follow only when the response code equals
        // AppConfig.channel, so any other code leaves the countdown unstarted.
        try {
            showProgress();
            Map<String, String> sourceObjectMap = new HashMap<String, String>();
            sourceObjectMap.put("validateType", "1");
            sourceObjectMap.put("mobile", phoneInput.getText().toString());
            NetWorks.AppHsyMerchantValidateMsg(sourceObjectMap, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData data) {
                    dismissProgress();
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

    /***
     * 注册请求
     */
    private void submitRegistration() {
        // Builds the request from the phone, the password read from the custom field, the SMS
        // code, an empty refMerchantCode and the referrer code; bodyNo is added only in mode 2.
        // Here progress is dismissed in onCompleted and onError, not in onSuccess.
        try {
            showProgress();
            Map<String, String> sourceObjectMap = new HashMap<String, String>();
            sourceObjectMap.put("mobile", phoneInput.getText().toString());
            sourceObjectMap.put("loginPwd", passwordInput.getPasses());
            sourceObjectMap.put("validateMsg", authCodeInput.getText().toString());
            sourceObjectMap.put("refMerchantCode", "");
            sourceObjectMap.put("refServerProviderCode", refServerCodeInput.getText().toString());
            if (registerType == 2) {
                sourceObjectMap.put("bodyNo", bodyNoInput.getText().toString());
            }
            NetWorks.AppHsyMerchantReg(sourceObjectMap, this, new CommDataObserver<CommonData>(this) {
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
                    // Code "00" counts as success: the registration is reported, the phone number
                    // is stored in AppConfig.deviceId and the screen closes. Any other code is
                    // reported as a failure and the screen stays open.
                    if (data.getCode().equals("00")) {
                        AnalyticsTracker.trackRegister("二维码", true);
                        AppConfig.deviceId = phoneInput.getText().toString();
                        finish();
                    } else {
                        AnalyticsTracker.trackRegister("二维码", false);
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
        // Stops the countdown that was bound to the SMS button in initProgressDialog once the
        // screen is destroyed.
        smsCountdown.cancel();
    }

    /**
     * Shows the system keyboard for the given view. The phone and SMS code fields call it after
     * they take focus.
     */
    public void openInput(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the system keyboard using the view's window token. The password touch handlers call it
     * before showing the custom keyboard.
     */
    public void closeInput(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
