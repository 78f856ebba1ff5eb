/*
 * Lets the user change a six-digit payment password on a screen that blocks screenshots, entering
 * it through a custom PasswordKeyboard instead of the system keyboard. A click or a finger lift on
 * any of the three fields focuses that field and opens a keyboard on the window's decor view, and
 * losing focus hides it. Submit runs validateInputs and, if it passes, initProgressDialog sends
 * the old and new password. A reply matching AppConfig.channel closes this screen, another listed
 * code returns to login, and the xian_tv link leaves for ResetPayPasswordActivity.
 */
package com.bellebex.youyi.ui.activity.mine.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.EmailUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.activity.start.LoginActivity;
import com.bellebex.youyi.ui.view.DefineKeyboard.InputMethodHelper;
import com.bellebex.youyi.ui.view.DefineKeyboard.PasswordKeyboard;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

/**
 * @description :修改支付密码
 */
public class ModifyPayPasswordActivity extends BaseActivity {
    /**
     * Latest keyboard, replaced whenever a field is clicked or touched, and read by hideKeyboard;
     * null until the first one is built.
     */
    private PasswordKeyboard keyboard;
    private View decorview;
    /**
     * Kept only to attach the shared click listener in initViews.
     */
    private Button Submit_btn;
    // 当前输入支付密码
    private SelfEditText current_pass;
    // 设置新的支付密码
    private SelfEditText new_pass;
    // 确认新支付密码
    private SelfEditText ok_new_pass;
    /**
     * Each field case turns off focus on the two other fields before focusing the clicked one, so
     * focus cannot move to a sibling while the new keyboard is open.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    onBackPressed();

                    break;
                case R.id.current_pass:
                    // 先隐藏掉旧键盘
                    InputMethodHelper.INSTANCE.hideKeyboard(current_pass);
                    new_pass.setFocusable(false);
                    ok_new_pass.setFocusable(false);
                    current_pass.setFocusable(true);
                    current_pass.setFocusableInTouchMode(true);
                    current_pass.requestFocus();
                    // A new keyboard is built for the clicked field with true as its last argument
                    // and shown if it is not already up.
                    keyboard = new PasswordKeyboard(
                            ModifyPayPasswordActivity.this, decorview,
                            current_pass, true);
                    if (!keyboard.isKeyboardShown()) {
                        keyboard.showKeyboard();
                    }
                    break;
                case R.id.new_pass:
                    // 先隐藏掉旧键盘
                    InputMethodHelper.INSTANCE.hideKeyboard(new_pass);
                    current_pass.setFocusable(false);
                    ok_new_pass.setFocusable(false);
                    new_pass.setFocusable(true);
                    new_pass.setFocusableInTouchMode(true);
                    new_pass.requestFocus();
                    keyboard = new PasswordKeyboard(
                            ModifyPayPasswordActivity.this, decorview,
                            new_pass, true);
                    if (!keyboard.isKeyboardShown()) {
                        keyboard.showKeyboard();
                    }

                    break;
                case R.id.ok_new_pass:
                    // 先隐藏掉旧键盘
                    InputMethodHelper.INSTANCE.hideKeyboard(ok_new_pass);
                    current_pass.setFocusable(false);
                    new_pass.setFocusable(false);
                    ok_new_pass.setFocusable(true);
                    ok_new_pass.setFocusableInTouchMode(true);
                    ok_new_pass.requestFocus();
                    keyboard = new PasswordKeyboard(
                            ModifyPayPasswordActivity.this, decorview,
                            ok_new_pass, true);
                    if (!keyboard.isKeyboardShown()) {
                        keyboard.showKeyboard();
                    }
                    break;
                case R.id.submit_pass:
                    if (validateInputs()) {
                        // initProgressDialog sends the change request; it runs only after
                        // validation passes.
                        initProgressDialog();
                    }
                    break;
                case R.id.xian_tv:
                    // Opens the reset screen with type 7 as an extra, then closes this screen
                    // through onBackPressed, so going back does not return here.
                    startActivity(new Intent(ModifyPayPasswordActivity.this, ResetPayPasswordActivity.class).putExtra("type", "7"));
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * 页面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止屏幕截图
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_modify_pay_password);
        // 密码键盘所依附的根视图
        decorview = this.getWindow().getDecorView();
        // initViews needs the layout and decorview set above before any field can be touched.
        initViews();
    }

    /**
     * 页面统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page view begun in onResume, under the same page name.
        AnalyticsTracker.trackPageEnd("修改支付密码");
    }

    /**
     * 页面统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("修改支付密码");
    }

    /**
     * 初始化控件，并做点击方法
     */
    private void initViews() {
        TopView topView = findViewById(R.id.topView);
        topView.setOnclick(clickListener);
        current_pass = findViewById(R.id.current_pass);
        new_pass = findViewById(R.id.new_pass);
        ok_new_pass = findViewById(R.id.ok_new_pass);
        // The submit button and the xian_tv link share clickListener, where their ids choose the
        // action.
        Submit_btn = findViewById(R.id.submit_pass);
        Submit_btn.setOnClickListener(clickListener);
        findViewById(R.id.xian_tv).setOnClickListener(clickListener);
        setupPasswordField(current_pass);
        setupPasswordField(new_pass);
        setupPasswordField(ok_new_pass);
    }

    /**
     * 设置支付密码的点击
     *
     * @param et 密码输入框
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupPasswordField(final SelfEditText et) {
        // The click listener is attached first, and the touch listener, which consumes events, is
        // set later in this method.
        et.setOnClickListener(clickListener);
        et.setTextIsSelectable(false);
        et.setLongClickable(false);
        // Every callback returns false, so no copy or paste action mode can start on the masked
        // fields.
        et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode arg0) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
                return false;
            }
        });
        // onPasswordTouch returns true, so touches never reach the EditText's own handling.
        et.setOnTouchListener((view, event) -> ModifyPayPasswordActivity.this.onPasswordTouch(et, view, event));
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // On losing focus the keyboard is hidden and the field made unfocusable; on
                // gaining focus the system keyboard is hidden through InputMethodHelper.
                if (arg0.equals(et)) {
                    if (!arg1) {
                        hideKeyboard();
                        et.setFocusable(false);
                    } else {
                        InputMethodHelper.INSTANCE.hideKeyboard(et);
                        et.setFocusable(true);
                    }
                }
            }
        });
    }

    // 抬起手指时弹出密码键盘
    private boolean onPasswordTouch(SelfEditText et, View view, MotionEvent event) {
        // Only a finger lift acts: it hides the system keyboard, focuses the field and opens a new
        // password keyboard bound to it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                InputMethodHelper.INSTANCE.hideKeyboard(et);
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                keyboard = new PasswordKeyboard(this, decorview, et, true);
                if (!keyboard.isKeyboardShown()) {
                    keyboard.showKeyboard();
                }
                break;
            default:
                break;
        }
        // Returning true for every action consumes the whole gesture.
        return true;
    }

    /**
     * 退出当前窗口
     */
    @Override
    public void onBackPressed() {
        // Closes this screen through ActivityStack instead of calling super.
        ActivityStack.getInstance().finishActivity(this);
    }

    /**
     * 验证密码是否符合输入要求
     *
     * @return boolean
     */
    private boolean validateInputs() {
        // Checks run in order and stop at the first failure with a toast: old password, new
        // password, confirmation present and equal, then format.
        if (StringUtils.isEmpty(current_pass.getPasses())) {
            showToast("请输入原支付密码！");
            return false;
        }

        String newPayPwd = new_pass.getPasses();
        if (StringUtils.isEmpty(newPayPwd)) {
            showToast("请输入新支付密码！");
            return false;
        }


        // Equality is checked before the format, so a mismatch is reported even when neither value
        // is well formed.
        String confirmPasses = ok_new_pass.getPasses();
        if (StringUtils.isEmpty(confirmPasses)) {
            showToast("请再次输入新支付密码！");
            return false;
        } else if (!newPayPwd.equals(confirmPasses)) {
            showToast("两次输入的新密码不一致！");
            return false;
        }

        // Only a six-character value that StringUtils.isNumeric accepts goes on; 12345 or 1234567
        // gets the format toast.
        if (newPayPwd.length() == 6 && StringUtils.isNumeric(newPayPwd)) {
            // 判断是否连续相同
            if (EmailUtils.isSequentialOrRepeated(newPayPwd)) {
                showToast("请输入不连续重复的密码");
                return false;
            }

            return true;
        } else {
            showToast("请输入格式正确的密码");
            return false;
        }
    }

    /**
     * 提交修改支付密码
     */
    public void initProgressDialog() {
        // Unlike the login password change, no token is fetched; the request holds only the old
        // and new payment passwords.
        try {
            showProgressWithText("正在修改...");
            Map<String, String> params = new HashMap<>();
            //老支付密码
            params.put("oldPayPwd", current_pass.getPasses());
            //新支付密码
            params.put("newPayPwd", new_pass.getPasses());
            // The progress text is dismissed on completion and on error; onSuccess reacts only to
            // the two codes below.
            NetWorks.UpdateMerchantPayPwd(params, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onCompleted() {
                    dismissProgress();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData commDataResult) {
                    //统计修改支付密码事件
                    AnalyticsTracker.trackCountEvent("appModifyPayPwd", commDataResult.getMessage());
                    // A code equal to AppConfig.channel shows the server message and closes only
                    // this screen, with no new login.
                    if (AppConfig.channel.equals(commDataResult.getCode())) {
                        showToast(commDataResult.getMessage());
                        ActivityStack.getInstance().finishActivity(ModifyPayPasswordActivity.this);
                    } else if (commDataResult.getCode().equals("05010359")) {
                        startActivity(new Intent(ModifyPayPasswordActivity.this, LoginActivity.class));
                        ActivityStack.getInstance().finishAll();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are printed and not
            // rethrown.
            e.printStackTrace();
        }
    }

    /**
     * The null check covers a focus loss before any keyboard has been built.
     */
    private void hideKeyboard() {
        if (keyboard != null && keyboard.isKeyboardShown()) {
            keyboard.hideKeyboard();
        }
    }
}
