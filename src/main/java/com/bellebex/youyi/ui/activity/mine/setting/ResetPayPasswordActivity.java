/*
 * Sets or recovers the pay password, chosen by the "type" intent extra: "6" gives the set title
 * and toast, any other value the recover ones. The same value is sent as validateType. The user
 * requests a code, then types the new password twice on a custom PasswordKeyboard shown in place
 * of the system keyboard; screenshots are blocked and selection menus are disabled on both
 * password fields. Submitting requires a code and two matching six-character numeric passwords
 * that EmailUtils does not flag as sequential or repeated. It then posts code, password and type,
 * and on "00" closes the screen.
 */
package com.bellebex.youyi.ui.activity.mine.setting;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.EmailUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.view.CountDownHelper;
import com.bellebex.youyi.ui.view.DefineKeyboard.InputMethodHelper;
import com.bellebex.youyi.ui.view.DefineKeyboard.PasswordKeyboard;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc 设置或找回支付密码
 */
public class ResetPayPasswordActivity extends BaseActivity {
    /**
     * Static, so one value is shared by every instance; it is overwritten from the intent on each
     * create, and "6" is only its starting value.
     */
    public static String passwordType = "6";

    private EditText codeEdit;
    private SelfEditText newPassEdit;
    private SelfEditText confirmPassEdit;
    /**
     * Replaced by a new PasswordKeyboard each time a password field is tapped; hideKeyboard acts
     * only on the latest one and does nothing while it is null.
     */
    private PasswordKeyboard keyboard;
    /**
     * Set only after initProgressDialog returns, then given to each PasswordKeyboard as the view
     * it attaches to.
     */
    private View rootView;
    private TextView phoneText;
    private Button sendCodeButton;
    private Button submitButton;
    private CountDownHelper codeCountdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不允许截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The secure flag is already on before super.onCreate and the content view, so it covers
        // the window from its first frame.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pay_password);
        initProgressDialog();
        rootView = getWindow().getDecorView();
    }

    /**
     * onPause and onResume bracket this page's visible time for AnalyticsTracker under the same
     * page name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("设置支付密码");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("设置支付密码");
    }

    private void initProgressDialog() {
        TopView topView = (TopView)findViewById(R.id.top);
        topView.setOnclick(clickListener);

        // Read on every create; a missing extra gives null, which picks the recover title because
        // only "6" picks the set title.
        passwordType = getIntent().getStringExtra("type");
        if ("6".equals(passwordType)) {
            topView.setTitleText("设置支付密码");
        } else {
            topView.setTitleText("找回支付密码");
        }

        sendCodeButton = (Button) findViewById(R.id.btn_sms);
        sendCodeButton.setOnClickListener(clickListener);

        // Uses the same countdown arguments as the phone-change screen, so the send button counts
        // and looks the same there.
        codeCountdown = new CountDownHelper(60, "%sS", "获取验证码", "#E60012", "#CCCCCC");
        codeCountdown.bindButton(sendCodeButton);

        phoneText = (TextView)findViewById(R.id.phone_nu);
        codeEdit = (EditText)findViewById(R.id.authentication_num);
        // Taps on the code field are handled by the shared listener, which focuses it and shows
        // the system keyboard.
        codeEdit.setOnClickListener(clickListener);

        newPassEdit = (SelfEditText) findViewById(R.id.new_pass);
        setupPasswordInput(newPassEdit);

        confirmPassEdit = (SelfEditText)findViewById(R.id.ok_new_pass);
        setupPasswordInput(confirmPassEdit);

        submitButton = (Button) findViewById(R.id.btn_pass);
        submitButton.setOnClickListener(clickListener);

        String phone = ChanJetApplication.accountStore.getString("user_mobile", "");
        // StringUtils.maskPhone formats the stored number; an absent "user_mobile" key passes an
        // empty string.
        phoneText.setText(StringUtils.maskPhone(phone));
    }

    /**
     * 密码输入框
     */
    private void setupPasswordInput(SelfEditText editText) {
        // Routes taps to the shared listener; with text selection, long press and the selection
        // action mode all disabled, the field offers no copy, cut or paste menu.
        editText.setOnClickListener(clickListener);
        editText.setTextIsSelectable(false);
        editText.setLongClickable(false);
        // Returning false from onCreateActionMode stops the selection action mode from starting at
        // all.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode,
                                              Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode,
                                               Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode,
                                               MenuItem item) {
                return false;
            }
        });

        // The touch listener always returns true, so the field's own touch handling never runs;
        // handlePasswordTouch acts only on finger-up.
        editText.setOnTouchListener((view, motionEvent) ->
                handlePasswordTouch(editText, view, motionEvent));
        // Losing focus hides the custom keyboard and makes the field unfocusable until the next
        // tap; gaining focus hides the system keyboard instead.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.equals(editText)){
                    if(!hasFocus){
                        hideKeyboard();
                        editText.setFocusable(false);
                    }else {
                        InputMethodHelper.INSTANCE.hideKeyboard(editText);
                        editText.setFocusable(true);
                    }
                }
            }
        });
    }

    /**
     * On ACTION_UP it hides the system keyboard, focuses this field and builds a fresh
     * PasswordKeyboard for it over rootView; every other action is ignored but still reported as
     * handled.
     */
    private boolean handlePasswordTouch(SelfEditText editText, View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                InputMethodHelper.INSTANCE.hideKeyboard(editText);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                keyboard = new PasswordKeyboard(this, rootView, editText, true);
                if (!keyboard.isKeyboardShown()) {
                    keyboard.showKeyboard();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private OnViewClickListener clickListener = new OnViewClickListener (){

        @Override
        public void onViewClick(View v) {
            switch (v.getId()){
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.btn_sms:
                    sendCode();
                    break;
                // The code field uses the system keyboard, unlike the two password fields.
                case R.id.authentication_num:
                    codeEdit.setFocusable(true);
                    codeEdit.setFocusableInTouchMode(true);
                    codeEdit.requestFocus();
                    InputMethodHelper.INSTANCE.showKeyboard(codeEdit);
                    break;
                // The other password field is made unfocusable first, so only this field can hold
                // focus while it receives the new custom keyboard.
                case R.id.new_pass:
                    InputMethodHelper.INSTANCE.hideKeyboard(newPassEdit);
                    confirmPassEdit.setFocusable(false);
                    newPassEdit.setFocusable(true);
                    newPassEdit.setFocusableInTouchMode(true);
                    newPassEdit.requestFocus();
                    keyboard = new PasswordKeyboard(ResetPayPasswordActivity.this, rootView, newPassEdit, true);
                    if (!keyboard.isKeyboardShown()) {
                        keyboard.showKeyboard();
                    }
                    break;
                case R.id.ok_new_pass:
                    InputMethodHelper.INSTANCE.hideKeyboard(confirmPassEdit);
                    newPassEdit.setFocusable(false);
                    confirmPassEdit.setFocusable(true);
                    confirmPassEdit.setFocusableInTouchMode(true);
                    confirmPassEdit.requestFocus();
                    keyboard = new PasswordKeyboard(ResetPayPasswordActivity.this, rootView, confirmPassEdit, true);
                    if (!keyboard.isKeyboardShown()) {
                        keyboard.showKeyboard();
                    }
                    break;
                // The code is checked here and the passwords in checkPasswords; the request goes
                // out only when both pass.
                case R.id.btn_pass:
                    if (StringUtils.isEmpty(codeEdit.getText().toString())) {
                        showToast("验证码为空");
                        return;
                    }
                    if (checkPasswords()) {
                        submitPassword();
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishActivity(this);
    }

    /**
     * Reads both fields through getPasses and checks, in order, presence, match, then format; the
     * first failure shows its toast and returns false.
     */
    private boolean checkPasswords(){
        String newPass = newPassEdit.getPasses();
        if (StringUtils.isEmpty(newPass)) {
            showToast("请输入新支付密码！");
            return false;
        }
        String confirmNewPass = confirmPassEdit.getPasses();
        if (StringUtils.isEmpty(confirmNewPass)) {
            showToast("请再次输入新支付密码！");
            return false;
        }
        if (!newPass.equals(confirmNewPass)) {
            showToast("两次输入的新密码不一致！");
            return false;
        }
        // Format means exactly six characters that StringUtils.isNumeric accepts: "12345" or
        // "12a456" get the format toast, while a six-digit value goes on to the
        // sequential-or-repeated check.
        if((newPass.length()==6) && (StringUtils.isNumeric(newPass))) {
            if (EmailUtils.isSequentialOrRepeated(newPass)) {
                showToast("请输入不连续重复的密码");
                return false;
            }
        }else {
            showToast("请输入格式正确的密码");
            return false;
        }

        return true;
    }

    /**
     * The request carries only validateType taken from the intent, with no mobile field; the
     * countdown starts only when the reply code equals AppConfig.channel.
     */
    private void sendCode(){
        try {
            Map<String, String> data = new HashMap<>();
            data.put("validateType", passwordType);
            NetWorks.HsyMerchantSessionIdObtainValidateInfo(data, this, new CommDataObserver<CommonData>(ResetPayPasswordActivity.this) {
                @Override
                public void onSuccess(CommonData actionUrlbeanCommonData) {
                    if (AppConfig.channel.equals(actionUrlbeanCommonData.getCode())) {
                        showToast("验证码已发送，请注意查收！");
                        codeCountdown.start();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the code, the password read again from newPassEdit, and the type. Analytics records
     * the server message for every reply, and on "00" a toast matched to the type is shown before
     * onBackPressed closes the screen.
     */
    private void submitPassword(){
        try {
            showProgress();
            Map<String,String> map = new HashMap<>();
            map.put("validateMsg", codeEdit.getText().toString());
            map.put("payPwd", newPassEdit.getPasses());
            map.put("validateType", passwordType);
            NetWorks.HsyPayPwdSetting(map, this, new CommDataObserver<CommonData>(this) {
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
                    AnalyticsTracker.trackCountEvent("appSetPayPwd", commonData.getMessage());
                    if (commonData.getCode().equals("00")) {
                        if ("6".equals(passwordType)) {
                            showToast("设置成功!");
                        }else {
                            showToast("找回成功!");
                        }
                        onBackPressed();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides only the most recent PasswordKeyboard, and only when it exists and reports itself
     * shown.
     */
    private void hideKeyboard() {
        if (keyboard != null && keyboard.isKeyboardShown()) {
            keyboard.hideKeyboard();
        }
    }

    /**
     * Cancelling on destroy keeps the countdown from ticking on the button after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        codeCountdown.cancel();
    }
}
