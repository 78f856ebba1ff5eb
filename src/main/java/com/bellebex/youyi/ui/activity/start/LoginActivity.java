/*
 * Runs the password login screen: on creation it marks the app logged out, requests permissions,
 * binds the views and asks the server for the newest version. The login button checks the account,
 * the password held by the custom keyboard and the agreement box, then fetches a token and posts
 * the login with the encoded credentials. On success it writes session state to AppConfig and
 * accountStore and opens MainActivity, carrying upgrade details if the version check asked for a
 * deferred upgrade. Two failure paths react to specific codes: one shows the upgrade dialog, the
 * other fetches a client key and reruns the version check. upgradeInfo and needUpgrade are shared
 * between checkNewestVersion and the login path, so a login finishing before the version reply
 * sees no upgrade.
 */
package com.bellebex.youyi.ui.activity.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.FindNewestVersion;
import com.bellebex.youyi.common.bean.GetClientPrivateKeyBean;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.bean.probean.UserBaseInfo;
import com.bellebex.youyi.common.gesture.PreferenceStore;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.SpannableUtils;
import com.bellebex.youyi.common.uitls.StatusBarUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.download.ApkDownloadTask;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.threelib.retrofit.sm2.SMEncrypt;
import com.bellebex.youyi.threelib.retrofit.utils.OkHttp3Utils;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;
import com.bellebex.youyi.ui.view.DefineKeyboard.PasswordKeyboard;
import com.chanjet.bugly.BuglyHelper;

import http.HttpSubscriber;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    private Button loginButton;
    private EditText userNameInput;
    private SelfEditText passwordInput;
    private ImageButton passDeleteButton;
    private ImageButton userNameDeleteButton;
    /**
     * Filled only by a version reply with code "00"; read by onLoginSuccess and by the upgrade
     * dialog paths.
     */
    private ApkDownloadTask upgradeInfo;
    /**
     * Set only after upgradeInfo is assigned in the same callback, so when it is true,
     * onLoginSuccess can read upgradeInfo's fields.
     */
    private boolean needUpgrade = false;
    /**
     * Created lazily on the first password tap and reused; both the touch listener and the click
     * listener share this one instance.
     */
    private PasswordKeyboard keyboard;
    private View decorView;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime = 0;

    private CheckBox agreeCheckBox;
    /**
     * The account loaded at creation, compared in onLoginSuccess to detect that a different
     * account has logged in.
     */
    private String lastMobile;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window never shows its content
        // unprotected; FLAG_SECURE keeps it out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        StatusBarUtils.setLightStatusBar(this, false);
        // Both the in-memory flag and the persisted "is_login" are reset, so anything reading
        // either sees logged out until onLoginSuccess sets them true again.
        AppConfig.loggedIn = false;
        ChanJetApplication.accountStore.putBoolean("is_login", false);
        // The permission result is passed to ignore, so the screen goes on whether or not
        // permissions are granted.
        DeviceUtils2.requestPermissions(true, z -> ignore(z), 0);
        initProgressDialog();
        // Started at creation so that needUpgrade and upgradeInfo are usually ready before the
        // user submits a login.
        checkNewestVersion();
        // Read after setContentView; used as the anchor view each time a PasswordKeyboard is
        // built.
        decorView = getWindow().getDecorView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initProgressDialog() {
        ((TextView) findViewById(R.id.tv_version)).setText("版本号" + DeviceUtils2.getVersionName(this));
        userNameInput = (EditText) findViewById(R.id.user_name);
        // onLoginSuccess writes true here, so after one successful login the agreement box starts
        // checked.
        boolean isYingSi=ChanJetApplication.accountStore.getBoolean("yinsi_login_status",false);
        agreeCheckBox = (CheckBox) findViewById(R.id.check_xuan);
        agreeCheckBox.setChecked(isYingSi);
        userNameInput.setOnClickListener(clickListener);
        passwordInput = (SelfEditText) findViewById(R.id.user_password);
        passwordInput.setOnClickListener(clickListener);
        // The listener returns true for every event, so the field's own touch handling, including
        // its click dispatch and the system keyboard, never runs for touches.
        passwordInput.setOnTouchListener((view, motionEvent) -> onPasswordTouch(view, motionEvent));
        // Selection, long press and the action mode below are all turned off so the password text
        // cannot be selected or copied.
        passwordInput.setTextIsSelectable(false);
        passwordInput.setLongClickable(false);
        passwordInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false cancels the action mode, so no cut, copy or paste menu is ever
                // created for the password field.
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
        passwordInput.setOnFocusChangeListener((view, hasFocus) -> onPasswordFocusChange(view, hasFocus));

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);
        findViewById(R.id.login_loss).setOnClickListener(clickListener);
        findViewById(R.id.login_loss_re).setOnClickListener(clickListener);
        passDeleteButton = (ImageButton) findViewById(R.id.pass_delete);
        findViewById(R.id.lock_tologin).setOnClickListener(clickListener);

        TextView checkText=findViewById(R.id.checkText);
        SpannableUtils.applySpannable(checkText,"登录即代表已阅读并同意");
        checkText.setOnClickListener(clickListener);
        passDeleteButton.setOnClickListener(clickListener);
        userNameDeleteButton = (ImageButton) findViewById(R.id.ip_delete);
        userNameDeleteButton.setOnClickListener(clickListener);
        // Defaults to an empty string, so the equals check in onLoginSuccess never sees null.
        lastMobile = ChanJetApplication.accountStore.getString("user_mobile", "");
        userNameInput.setText(lastMobile);
    }

    /**
     * Only ACTION_UP does any work; down and move are consumed and ignored, so the custom keyboard
     * appears once the finger lifts.
     */
    private boolean onPasswordTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                // The system input method is hidden first so it cannot sit over the custom
                // keyboard.
                closeInput(passwordInput);
                passwordInput.setFocusable(true);
                passwordInput.setFocusableInTouchMode(true);
                passwordInput.requestFocus();
                if (keyboard == null) {
                    keyboard = new PasswordKeyboard(LoginActivity.this, decorView, passwordInput, false);
                }
                // Guard keeps a second tap from showing the keyboard again while it is already up.
                if (!keyboard.isKeyboardShown()) {
                    keyboard.showKeyboard();
                }
                break;
        }
        return true;
    }

    /**
     * On losing focus the custom keyboard is hidden and the field made non-focusable, so focus
     * can't come back to it by navigation; the next tap makes it focusable again.
     */
    private void onPasswordFocusChange(View view, boolean hasFocus) {
        if (view.equals(passwordInput)) {
            if (!hasFocus) {
                hideKeyboard();
                passwordInput.setFocusable(false);
            } else {
                // On gaining focus the system input method is closed, since password entry goes
                // only through the custom keyboard.
                closeInput(passwordInput);
                passwordInput.setFocusable(true);
            }
        }
    }


    /**
     * One listener for every clickable view, dispatched by view id; the user_password branch
     * repeats the steps of onPasswordTouch for clicks that don't arrive as touches.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_password:
                    closeInput(passwordInput);
                    passwordInput.setFocusable(true);
                    passwordInput.setFocusableInTouchMode(true);
                    passwordInput.requestFocus();
                    if (keyboard == null) {
                        keyboard = new PasswordKeyboard(LoginActivity.this, decorView, passwordInput, false);
                    }
                    if (!keyboard.isKeyboardShown()) {
                        keyboard.showKeyboard();
                    }
                    break;
                case R.id.user_name:
                    userNameInput.setFocusable(true);
                    userNameInput.setFocusableInTouchMode(true);
                    userNameInput.requestFocus();
                    openInput(userNameInput);
                    break;
                case R.id.btn_login:
                    // Checks run in order (account, then password, then agreement) and the first
                    // failure shows its toast and stops; the password is read with getPasses
                    // because the keyboard keeps it apart from the visible text.
                    if (StringUtils.isEmpty(userNameInput.getText().toString())) {
                        showToast("用户名不能为空");
                    } else if (StringUtils.isEmpty(passwordInput.getPasses())) {
                        showToast("密码不能为空");
                    }else if (!agreeCheckBox.isChecked()) {
                        showToast("请阅读并勾选下方服务协议！");
                    }
                    else {
                        requestTokenForLogin();
                    }
                    break;
                case R.id.login_loss:
                    startActivity(new Intent(LoginActivity.this, LossPassActivity.class));
                    break;
                case R.id.login_loss_re:
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                    break;
                case R.id.pass_delete:
                    // Both the shown text and the keyboard's stored value are cleared; clearing
                    // only one would leave a stale password for getPasses to return.
                    passwordInput.setText("");
                    passwordInput.clearPasses();
                    break;
                case R.id.ip_delete:
                    userNameInput.setText("");
                    break;
                case R.id.lock_tologin:
                    String account = userNameInput.getText().toString();
                    // An empty account silently does nothing, without a toast.
                    if (StringUtils.isEmpty(account))
                        break;
                    else if (PreferenceStore.loadAccountMap().containsKey(account)) {
                        startActivityForResult(new Intent(LoginActivity.this, ActivityLockviewActivity.class).putExtra("actionType", 2).putExtra("name", account), 101);
                    } else {
                        showToast("未设置手势密码，请登录后设置！");
                    }
                    break;
                case R.id.checkText:
                    // Tapping the agreement text flips the box, so the text works as a larger
                    // touch target for it.
                    agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("密码登录");
        // A non-empty AppConfig.deviceId replaces the account field and is then set to null, so it
        // is applied on one resume only.
        if (!StringUtils.isEmpty(AppConfig.deviceId)) {
            userNameInput.setText(AppConfig.deviceId);
            AppConfig.deviceId = null;
        }
        // The password is wiped on every resume, so returning from another screen never shows an
        // earlier entry.
        passwordInput.setText("");
        passwordInput.clearPasses();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("密码登录");
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on ACTION_UP only, but true is returned for both down and up, so default
        // back handling never runs; for example, presses at 10000 ms and 11500 ms exit (gap 1500),
        // while a second press at 12500 ms shows the toast again (gap 2500).
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    Toast toast = Toast.makeText(this, "再按一次返回键,退出程序", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sends the current version name with fixed type fields; only a reply with code "00" is used,
     * anything else leaves the upgrade state untouched.
     */
    private void checkNewestVersion() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", DeviceUtils2.getVersionName(this));
        params.put("fileType", "10");
        params.put("fileVersionType", "1");
        NetWorks.FindNewestVersion(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData pm) {
                if (pm.getCode().equals("00")) {
                    FindNewestVersion vs = GsonUtil.gsonToObject(pm, FindNewestVersion.class);
                    upgradeInfo = new ApkDownloadTask(vs.getFilePath());
                    // The local file path is apkDir plus the file name plus ".apk"; a name of
                    // "app" gives apkDir + "app.apk".
                    upgradeInfo.setFilePath(AppPaths.apkDir + vs.getFileName() + ".apk");
                    upgradeInfo.setName(vs.getFileName());
                    upgradeInfo.setDescription(vs.getUpgradeDescription());
                    upgradeInfo.setVersion(vs.getFileVersion());
                    // A flag of 1 defers the upgrade to MainActivity after login; 2 shows the
                    // dialog at once unless the activity is finishing; other values do nothing.
                    // The last dialog argument is true when Wi-Fi is not connected.
                    if (vs.getNeedUpgrade() == 1) {
                        needUpgrade = true;
                    } else if (vs.getNeedUpgrade() == 2 && !isFinishing()) {
                        DialogUtils.showLoadingDialog(LoginActivity.this, upgradeInfo, true, !DeviceUtils2.isWifiConnected(LoginActivity.this));
                    }
                }
            }
        });
    }


    private void requestTokenForLogin() {
        // The progress dialog opened here is closed by the login call's completion or error
        // callbacks; if the token call fails or returns another code, it is closed here.
        showProgressWithText("正在登录...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("tokenType", "58");
        // The token from this call is passed straight into login; no login request is sent unless
        // this reply has code "00".
        NetWorks.GetDxyTokenForLogin(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData pm) {
                if (pm.getCode().equals("00")) {
                    Token token = GsonUtil.gsonToObject(pm, Token.class);
                    login(token.getToken());
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The dialog is closed before the base observer's error handling runs.
                dismissProgress();
                super.onError(e);
            }
        });
    }

    private void login(final String accessToken) {
        try {
            showProgressWithText("正在登录...");
            Map<String, String> loginParams = new HashMap<>();
            // Account and password go through StringUtils.encodeField before sending; the token
            // from requestTokenForLogin goes unchanged.
            loginParams.put("loginName", StringUtils.encodeField(userNameInput.getText().toString()));
            loginParams.put("loginPwd", StringUtils.encodeField(passwordInput.getPasses()));
            loginParams.put("passwordType", "1");
            loginParams.put("token", accessToken);
            NetWorks.AppHsyMerchLogin(loginParams, this, new CommDataObserver<CommonData>(this) {

                @Override
                public void onCompleted() {
                    dismissProgress();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(final CommonData pm) {
                    // A reply whose code equals AppConfig.channel counts as success and its body
                    // is parsed into AppConfig.userInfo before onLoginSuccess reads it.
                    if (AppConfig.channel.equals(pm.getCode())) {
                        AppConfig.userInfo = GsonUtil.gsonToObject(pm, UserBaseInfo.class);
                        onLoginSuccess();
                    } else {
                        // Every failed login is reported with the server message, whatever code
                        // follows.
                        AnalyticsTracker.trackLoginError("密码登录", false, pm.getMessage());
                        if (pm.getCode().equals("03000445")) {
                            if (!isFinishing()) {
                                DialogUtils.showLoadingDialog(LoginActivity.this, upgradeInfo, true, !DeviceUtils2.isWifiConnected(LoginActivity.this));
                            }
                        } else if (pm.getCode().equals("03000077") || pm.getCode().equals("03000001")) {
                            showToast("登录失败:会话为空或已失效，请重试...");
                            ChanJetApplication.accountStore.putBoolean("is_login", false);
                            fetchClientPrivateKey();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the session in a fixed order: flags, account and crash report user id, then the user
     * info stored under "session_id", the mobile and the agreement state.
     */
    private void onLoginSuccess() {
        AnalyticsTracker.trackLogin("密码登录", true);
        AppConfig.loggedIn = true;
        ChanJetApplication.accountStore.putBoolean("is_login", true);
        AppConfig.userAccount = userNameInput.getText().toString();
        BuglyHelper.setUserId(AppConfig.userAccount);
        ChanJetApplication.accountStore.putObject("session_id", AppConfig.userInfo);
        ChanJetApplication.accountStore.putString("user_mobile", userNameInput.getText().toString());
        ChanJetApplication.accountStore.putBoolean("yinsi_login_status", true);
        // If the account differs from the one loaded at creation, "jiguang_alis" is reset to
        // false; logging in again with the same account leaves it as it was.
        if (!lastMobile.equals(userNameInput.getText().toString())) {
            ChanJetApplication.accountStore.putBoolean("jiguang_alis", false);
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // upgradeInfo is read here only when needUpgrade is true, which is set only after
        // upgradeInfo exists.
        if (needUpgrade) {
            intent.putExtra("isServiceUpdate", true);
            intent.putExtra("version_desc", upgradeInfo.getDescription());
            intent.putExtra("version_no", upgradeInfo.getVersion());
            intent.putExtra("download_url", upgradeInfo.getUrl());
            intent.putExtra("name", upgradeInfo.getName());
        } else {
            intent.putExtra("isServiceUpdate", false);
        }
        startActivity(intent);
        // The activity is finished through ActivityStack after MainActivity starts, so back from
        // the main screen does not return here.
        ActivityStack.getInstance().finishActivity(this);
    }

    private void fetchClientPrivateKey() {
        try {
            // Network and device number are checked first; either failing shows a toast and sends
            // no request or progress dialog.
            if (!OkHttp3Utils.isNetworkReachable(this)) {
                showToast("无网络，请打开网络！");
            } else {
                String deviceId = DeviceUtils2.getDeviceNo(this);
                if (StringUtils.isEmpty(deviceId)) {
                    showToast("请确认打开设备权限！");
                } else {
                    showProgress();
                    Map<String, String> params = new HashMap<>();
                    params.put("osType", "1");
                    params.put("appVersion", DeviceUtils2.getVersionName(ChanJetApplication.getInstance()));
                    params.put("deviceNo", deviceId);
                    // masterKey is the SM2 encryption of AppConfig.getDeviceId(), and sign is
                    // SMEncrypt.SM4Enc over the device number and that same value.
                    params.put("masterKey", SMEncrypt.SM2Enc(AppConfig.getDeviceId()));
                    params.put("applicationType", "3");
                    params.put("sign", SMEncrypt.SM4Enc(deviceId, AppConfig.getDeviceId()));
                    NetWorks.GetClientPrivateKey(params, new HttpSubscriber() {
                        @Override
                        public void onNext(Object value) {
                            handleClientKey((GetClientPrivateKeyBean) value);
                        }

                        @Override
                        public void onCompleted() {
                            dismissProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgress();
                            showError(e);
                        }

                        public void handleClientKey(GetClientPrivateKeyBean bean) {
                            // Only a reply whose code equals AppConfig.channel is used; the key is
                            // SM4-decrypted with AppConfig.getDeviceId(), kept in
                            // AppConfig.pushToken and persisted with the current time.
                            if (AppConfig.channel.equals(bean.getCode())) {
                                try {
                                    AppConfig.pushToken = SMEncrypt.SM4Dec(bean.getData().getKey(), AppConfig.getDeviceId());
                                    ChanJetApplication.accountStore.putString("client_value1", AppConfig.pushToken);
                                    ChanJetApplication.accountStore.putLong("client_time1", System.currentTimeMillis());
                                    // The version check runs again once the new key is stored.
                                    checkNewestVersion();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    });
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Accepts the permission callback's result and does nothing with it.
     */
    private static void ignore(Object value) {
    }

    /******************************************************************************/
    /*                                  Help                                      */
    /******************************************************************************/

    private void hideKeyboard() {
        // Safe to call before the keyboard exists, since it acts only on a created and shown
        // keyboard.
        if (keyboard != null && keyboard.isKeyboardShown()) {
            keyboard.hideKeyboard();
        }
    }

    public void openInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flag 1 is SHOW_IMPLICIT, so the input method may refuse when the user did not ask for it
        // directly.
        imm.showSoftInput(v, 1);
    }

    public void closeInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any view attached to this window can close the input
        // method; flag 0 hides it unconditionally.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
