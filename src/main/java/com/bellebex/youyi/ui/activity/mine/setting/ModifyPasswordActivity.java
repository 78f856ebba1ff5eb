/*
 * Lets the user change the login password on a screen that blocks screenshots, typing into three
 * masked fields through a custom PasswordKeyboard instead of the system input method.
 * setupPasswordField wires each field. Lifting a finger focuses the field and opens a keyboard
 * attached to the window's decor view, and losing focus hides the current keyboard. The submit
 * click runs validateInputs, then startPasswordChange fetches a token asynchronously, and
 * onTokenReceived hands it to updatePassword, which posts the old password, the new password and
 * the token. A success reply with one of two codes opens LoginActivity and finishes every activity
 * held by ActivityStack.
 */
package com.bellebex.youyi.ui.activity.mine.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.uitls.AppConfig;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description :修改登录密码类
 */
public class ModifyPasswordActivity extends BaseActivity {

    /**
     * Latest keyboard, replaced on each finger lift in any field and read by hideKeyboard; it
     * stays null until the first touch.
     */
    private PasswordKeyboard keyboard;

    /**
     * Window decor view captured in onCreate; every PasswordKeyboard is attached to it, so it must
     * be set before any field is touched.
     */
    private View decorview;
    private SelfEditText current_pass;// 输入的登录密码
    private SelfEditText new_pass;// 输入的新登录密码
    private SelfEditText ok_new_pass;// 再次输入的新登录密码
    /**
     * Shared handler for the top bar, the fields and the submit button; only the back and submit
     * cases do anything.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.current_pass:


                    break;
                case R.id.new_pass:


                    break;
                case R.id.submit_pass:
                    // Submission starts only when validation passes; validateInputs shows its own
                    // toast on failure.
                    if (validateInputs()) {
                        startPasswordChange();
                    }
                    break;
            }
        }
    };

    /**
     * 页面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //禁止屏幕截图
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // The secure flag set above is applied before the content view is inflated, so the window
        // is never shown unprotected.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        //密码键盘所依附的根视图
        decorview = this.getWindow().getDecorView();
        // initProgressDialog binds the views and listeners, so it must follow setContentView for
        // findViewById to find them.
        initProgressDialog();
    }

    /**
     * 页面统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page view begun in onResume, under the same page name.
        AnalyticsTracker.trackPageEnd("修改登录密码");
    }

    /**
     * 页面统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("修改登录密码");
    }

    /**
     * 初始化页面
     */
    private void initProgressDialog() {
        TopView topView = findViewById(R.id.topView);
        // The top bar's back button reaches the shared clickListener and its back case.
        topView.setOnclick(clickListener);
        //输入原密码
        current_pass = findViewById(R.id.current_pass);
        //输入新密码
        new_pass = findViewById(R.id.new_pass);
        //确认新密码
        ok_new_pass = findViewById(R.id.ok_new_pass);
        //初始原密码
        setupPasswordField(current_pass);
        //最新的密码
        setupPasswordField(new_pass);
        //确认最新密码
        setupPasswordField(ok_new_pass);
        //提交修改点击
        findViewById(R.id.submit_pass).setOnClickListener(clickListener);
    }

    /**
     * 退出当前窗口
     */
    @Override
    public void onBackPressed() {

        // Closes this screen through ActivityStack instead of calling super, so the default back
        // handling never runs.
        ActivityStack.getInstance().finishActivity(this);
    }

    /**
     * 输入密码的点击事件
     *
     * @param et 密码输入框
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupPasswordField(final SelfEditText et) {
        // Selection, long press and the text action mode are all switched off, and every callback
        // below returns false, so the masked text cannot be selected or copied out.
        et.setTextIsSelectable(false);
        et.setLongClickable(false);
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
        et.setOnClickListener(clickListener);
        // Losing focus hides the password keyboard and makes the field unfocusable, so only a new
        // touch, which turns focus back on, can select it; gaining focus closes the system soft
        // keyboard.
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg0.equals(et)) {
                    if (!arg1) {
                        hideKeyboard();
                        et.setFocusable(false);
                    } else {
                        closeInput(et);
                        et.setFocusable(true);
                    }
                }
            }
        });

        // onPasswordTouch returns true, so the EditText's own touch handling never runs and the
        // system keyboard does not open from a tap.
        et.setOnTouchListener((view, event) -> ModifyPasswordActivity.this.onPasswordTouch(et, view, event));
    }

    /**
     * 抬起手指时弹出密码键盘
     *
     * @param et    密码输入框
     * @param view  触摸的视图
     * @param event 触摸事件
     * @return boolean
     */
    private boolean onPasswordTouch(SelfEditText et, View view, MotionEvent event) {
        // Only a finger lift acts; down and move events are swallowed without effect.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The system keyboard is hidden first so it cannot sit on top of the password
                // keyboard that is opened next.
                InputMethodHelper.INSTANCE.hideKeyboard(et);
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                // A fresh keyboard is built on every lift and replaces the earlier reference, so
                // hideKeyboard only reaches the newest one; the 20 is passed through unchanged.
                keyboard = new PasswordKeyboard(this, decorview, et, 20);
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
     * 隐藏密码器
     */
    private void hideKeyboard() {
        // The null check covers a focus loss before any field has been touched.
        if (keyboard != null && keyboard.isKeyboardShown()) {
            keyboard.hideKeyboard();
        }
    }

    /**
     * 隐藏软键盘
     */
    public void closeInput(View mEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks the input method to hide without extra conditions, for the window that holds
        // the given view.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * 验证输入的密码是否符合要求
     *
     * @return boolean
     */
    private boolean validateInputs() {
        // Checks run in order and stop at the first failure with a toast: old password present,
        // new password present and at least 8 characters, not all digits, not all letters,
        // confirmation present and equal.
        if (StringUtils.isEmpty(current_pass.getPasses())) {
            showToast("请输入原登录密码！");
            return false;
        }

        String newLoginPwd = new_pass.getPasses();
        if (StringUtils.isEmpty(newLoginPwd)) {
            showToast("请输入新登录密码！");
            return false;
        } else if (newLoginPwd.length() < 8) {
            showToast("新登录密码不能少于8位！");
            return false;
        } else {
            // 判断是否为数字
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher matcher = pattern.matcher(newLoginPwd);
            if (matcher.matches()) {
                showToast("输入的新密码不能是纯数字,必须是数字与字母结合！");
                return false;
            }

            // 判断密码是否为纯字母
            Pattern pattern2 = Pattern.compile("[a-zA-Z]*");
            Matcher matcher2 = pattern2.matcher(newLoginPwd);
            if (matcher2.matches()) {
                showToast("输入的新密码不能是纯字母,必须是数字与字母结合！");
                return false;
            }
        }

        String confirmPasses = ok_new_pass.getPasses();
        if (StringUtils.isEmpty(confirmPasses)) {
            showToast("请再次输入新登录密码！");
            return false;
        } else if (!newLoginPwd.equals(confirmPasses)) {
            showToast("两次输入的新密码不一致！");
            return false;
        } else {

            return true;
        }
    }

    /**
     * 修改密码操作
     */
    private void startPasswordChange() {
        // The password request starts only from the token callback, so the progress text covers
        // both calls.
        showProgressWithText("正在修改...");
        AccountApi.getInstance().getToken(this, "34", this::onTokenReceived);
    }

    private void onTokenReceived(Token token) {
        // Bridges the token callback to updatePassword, passing only the token string.
        updatePassword(token.getToken());
    }

    public void updatePassword(String token) {
        try {
            showProgressWithText("正在修改...");
            Map<String, String> params = new HashMap<>();
            //老密码
            params.put("oldLoginPwd", current_pass.getPasses());
            //新密码
            params.put("newLoginPwd", new_pass.getPasses());
            //token
            params.put("token", token);
            // The progress text is dismissed on completion and on error; onSuccess reacts only to
            // the two codes below.
            NetWorks.AppHsyMerchantPwdEdit(params, this, new CommDataObserver<CommonData>(this) {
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
                    //统计修改登录密码事件
                    AnalyticsTracker.trackCountEvent("appModifyPwd", commonData.getMessage());
                    // A code equal to AppConfig.channel counts as success: the server message is
                    // shown, login opens, and finishAll closes every tracked activity, so the user
                    // must sign in again.
                    if (AppConfig.channel.equals(commonData.getCode())) {
                        showToast(commonData.getMessage());
                        startActivity(new Intent(ModifyPasswordActivity.this, LoginActivity.class));
                        ActivityStack.getInstance().finishAll();
                    } else if (commonData.getCode().equals("05010911")) {
                        startActivity(new Intent(ModifyPasswordActivity.this, LoginActivity.class));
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
}
