/*
 * Records a new or replacement gesture password, or logs a user in with one, as chosen by the
 * intent's "actionType" extra (1 set, 2 login, 3 reset, 1 if missing). A finished drawing reaches
 * one of two Lock9View callbacks, which turn the touched point indices into a digit string.
 * Setting needs two matching drawings before setGesturePassword sends the string. Login first
 * fetches a token and then calls AppHsyMerchLogin with the gesture as the password. Failure
 * counts, login flags and the client key are kept in ChanJetApplication.accountStore, several
 * under keys prefixed by the user name.
 */
package com.bellebex.youyi.ui.activity.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.download.ApkDownloadTask;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.threelib.retrofit.sm2.SMEncrypt;
import com.bellebex.youyi.threelib.retrofit.utils.OkHttp3Utils;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.view.Lock9View;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import rx.Subscriber;

import java.util.HashMap;
import java.util.Map;

public class ActivityLockviewActivity extends BaseActivity {



    /**
     * Used for setting and resetting. The first valid drawing is kept in firstGesture and the
     * second must match it; a short or different second drawing clears the first one, and the user
     * starts over.
     */
    class SetGestureCallback implements Lock9View.GestureCallback {

        @Override
        public void onGestureChanged(@NonNull int[] result) {
        }

        @Override
        public boolean onGestureFinished(@NonNull int[] result) {
            StringBuilder str = new StringBuilder();
            for (int a : result) {
                str.append(a);
            }
            // Indices are joined with no separator, so points 1, 2, 3, 6 give "1236". gestureCode
            // is stored even for rejected drawings, but it is sent only once it equals
            // firstGesture.
            gestureCode = str.toString();
            if (StringUtils.isEmpty(firstGesture)) {
                // The first drawing needs at least minPointCount (4) points; a valid one also
                // enables the reset button.
                if (result.length < minPointCount) {
                    showHint(R.string.draw_minvalue);
                    return true;
                } else {
                    clickButton.setEnabled(true);
                    showHint(R.string.please_draw_lockagain);
                    firstGesture = str.toString();
                }
            } else {
                // Each rejection returns true and an accepted second drawing returns false; either
                // rejection here forces both drawings to be redone.
                if (result.length < minPointCount) {
                    firstGesture = "";
                    showHint(R.string.draw_minvalue);
                    return true;
                } else if (!gestureCode.equals(firstGesture)) {
                    firstGesture = "";
                    showHint(R.string.draw_notsame);
                    hintDescText.setTextColor(Color.RED);
                    return true;
                } else {
                    setGesturePassword();
                }
            }
            return false;
        }
    }

    /**
     * Used for login. Gesture login is refused once this user's stored failure count passes 4;
     * otherwise any drawing of at least four points goes to startLogin.
     */
    class LoginGestureCallback implements Lock9View.GestureCallback {

        @Override
        public void onGestureChanged(@NonNull int[] result) {
        }

        @Override
        public boolean onGestureFinished(@NonNull int[] result) {
            // The count goes up by one on each wrong-gesture reply and goes back to 0 after a
            // successful login or setup. Five wrong tries in a row (0 to 5) therefore block
            // further gesture logins here.
            int lockcount = ChanJetApplication.accountStore.getInt(userName + "lock_count");
            if (lockcount > 4) {
                showToast("请切换为账号密码登录");
            } else {
                StringBuilder str = new StringBuilder();
                for (int a : result) {
                    str.append(a);
                }
                String gesturepwd = str.toString();
                // An empty drawing is ignored and shows no hint.
                if (!StringUtils.isEmpty(gesturepwd)) {
                    if (result.length < minPointCount) {
                        showHint(R.string.draw_minvalue);
                        return true;
                    } else {
                        startLogin(gesturepwd);
                    }
                }
            }
            return false;
        }
    }

    private final int TYPE_SET_GESTURE = 1; //设置手势密码
    private final int TYPE_LOGIN_PASSWORD = 2; //手势登录
    private final int TYPE_RESET_GESTURE = 3; //重置手势密码

    private TopView topView;
    private TextView hintText;
    private TextView hintDescText;
    private Button clickButton;
    private RelativeLayout loginTypeLayout;
    private TextView passwordText;
    private Lock9View gestureView;
    private ApkDownloadTask upgradeTask;

    /**
     * Both callbacks use this as the minimum number of points in a drawing.
     */
    private int minPointCount = 4; //最少连接个数
    private int actionType = 0; //操作类型
    private String userName;
    /**
     * Empty means the next set or reset drawing counts as the first one.
     */
    private String firstGesture = "";
    private String gestureCode = "";
    /**
     * Holds the last failure count stored for this user; each wrong password reads the stored
     * per-user count, raises it by one and stores it again, so it carries across screen instances.
     */
    private int gestureErrorCount = 1;
    /**
     * Set to true only in checkUpdate, right after upgradeTask is assigned, so onLoginSuccess can
     * read upgradeTask whenever this is true.
     */
    private boolean needUpgrade = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockview);
        initProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        switch (actionType) {
            case TYPE_LOGIN_PASSWORD:
                AnalyticsTracker.trackPageEnd("手势登录");
                break;
            case TYPE_RESET_GESTURE:
            case TYPE_SET_GESTURE:
                AnalyticsTracker.trackPageEnd("设置手势密码");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (actionType) {
            case TYPE_LOGIN_PASSWORD:
                AnalyticsTracker.trackPageStart("手势登录");
                // In login mode the update check runs on every resume and rebuilds upgradeTask
                // each time.
                checkUpdate();
                break;
            case TYPE_RESET_GESTURE:
            case TYPE_SET_GESTURE:
                AnalyticsTracker.trackPageStart("设置手势密码");
                break;
            default:
                break;
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initProgressDialog() {
        // A missing extra selects set mode. An unknown value leaves the layout as inflated and
        // attaches no gesture callback.
        actionType = getIntent().getIntExtra("actionType", 1);
        userName = getIntent().getStringExtra("name");
        topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        hintText = (TextView) findViewById(R.id.hint_tv);
        hintDescText = (TextView) findViewById(R.id.hint_desc_tv);
        gestureView = (Lock9View) findViewById(R.id.lock_9_view);
        clickButton = (Button) findViewById(R.id.btn_click);
        loginTypeLayout = (RelativeLayout) findViewById(R.id.rl_login_type);
        passwordText = (TextView) findViewById(R.id.text_password);
        passwordText.setOnClickListener(clickListener);
        clickButton.setOnClickListener(clickListener);
        // Set and reset share one callback and differ only in the hint and title set below.
        if (actionType == TYPE_SET_GESTURE || actionType == TYPE_RESET_GESTURE) {
            gestureView.setGestureCallback(new SetGestureCallback());
        }
        switch (actionType) {
            case TYPE_SET_GESTURE:
                loginTypeLayout.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                showHint(R.string.please_draw_lock);
                topView.setTitleText(getString(R.string.title_setlock));
                break;
            case TYPE_RESET_GESTURE:
                loginTypeLayout.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                showHint(R.string.please_draw_newlock);
                topView.setTitleText(getString(R.string.title_setnewlock));
                break;
            case TYPE_LOGIN_PASSWORD:
                loginTypeLayout.setVisibility(View.VISIBLE);
                clickButton.setVisibility(View.GONE);
                // The account line puts StringUtils.formatAccount(userName) into the
                // lock_login_account template. Back is hidden, so login mode can be left only
                // through the password text.
                String value = String.format(getResources().getString(R.string.lock_login_account), StringUtils.formatAccount(userName));
                hintText.setText(value);
                hintText.setVisibility(View.VISIBLE);
                hintDescText.setText(getString(R.string.please_draw_locklogin));
                hintDescText.setTextColor(getResources().getColor(R.color.text_gray808080));
                topView.setTitleText(getString(R.string.title_locklogin));
                topView.setBack_isvisble(false);
                gestureView.setGestureCallback(new LoginGestureCallback());
                break;
            default:
                break;
        }
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                // Back and the password text both just close this screen.
                case R.id.back:
                case R.id.text_password:
                    ActivityLockviewActivity.this.finish();
                    break;
                case R.id.btn_click:
                    // Reachable only in set or reset mode, since login mode hides this button.
                    resetGesture();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Login takes two requests: a token is fetched here and passed, with the gesture, to
     * loginWithPassword. The progress dialog shown here is dismissed only if the token step fails
     * or the second request ends.
     */
    private void startLogin(final String gesturepwd) {
        showProgressWithText("正在登录...");
        Map<String, String> params = new HashMap<>();
        params.put("tokenType", "58");
        NetWorks.GetDxyTokenForLogin(params, ActivityLockviewActivity.this, new CommDataObserver<CommonData>(ActivityLockviewActivity.this) {
            @Override
            public void onSuccess(CommonData commonData) {
                if (commonData.getCode().equals("00")) {
                    Token token = GsonUtil.gsonToObject(commonData, Token.class);
                    loginWithPassword(gesturepwd, token.getToken());
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                super.onError(e);
            }
        });
    }

    private void loginWithPassword(String gesturepwd, String token) {
        try {
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("loginName", userName);
            params.put("loginPwd", gesturepwd);
            params.put("token", token);
            // The gesture string goes out as loginPwd, with passwordType "2" and the token from
            // startLogin.
            params.put("passwordType", "2");
            NetWorks.AppHsyMerchLogin(params, ActivityLockviewActivity.this, new CommDataObserver<CommonData>(ActivityLockviewActivity.this) {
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
                    if ("00".equals(commonData.getCode())) {
                        AnalyticsTracker.trackLogin("手势登录", true);
                        AppConfig.userInfo = GsonUtil.gsonToObject(commonData, UserBaseInfo.class);
                        onLoginSuccess();
                    } else {
                        AnalyticsTracker.trackLoginError("手势登录", false, commonData.getMessage());
                        // This branch shows the upgrade dialog with the upgradeTask that
                        // checkUpdate built on resume.
                        if (commonData.getCode().equals("03000445")) {
                            //需升级
                            if (!isFinishing()) {
                                DialogUtils.showLoadingDialog(ActivityLockviewActivity.this, upgradeTask, true, !DeviceUtils2.isWifiConnected(ActivityLockviewActivity.this));
                            }
                        } else if ("05010006".equals(commonData.getCode())) {
                            showToast("手势密码错误");
                            // Reads the stored count rather than the field, so failures add up
                            // across visits: a stored 2 becomes 3 and is written back under the
                            // same user-prefixed key.
                            gestureErrorCount = ChanJetApplication.accountStore.getInt(userName + "lock_count") + 1;
                            ChanJetApplication.accountStore.putInt(userName + "lock_count", gestureErrorCount);
                        } else if (commonData.getCode().equals("03000077") || commonData.getCode().equals("03000001")) {
                            showToast("登录失败:会话为空或已失效，请重试...");
                            // Clears the login flag and the stored client key, then asks for a new
                            // key so that a later attempt can succeed.
                            ChanJetApplication.accountStore.putBoolean("is_login", false);
                            ChanJetApplication.accountStore.putString("client_value1", "");
                            fetchClientKey();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoginSuccess() {
        // Records the user as logged in, saves the user info, turns gesture lock on and resets
        // this user's failure count to 0, then opens MainActivity.
        AppConfig.loggedIn = true;
        ChanJetApplication.accountStore.putBoolean("is_login", true);
        ChanJetApplication.accountStore.putObject("session_id", AppConfig.userInfo);
        ChanJetApplication.accountStore.putBoolean(userName + "lock_status", true);
        ChanJetApplication.accountStore.putInt(userName + "lock_count", 0);
        ChanJetApplication.accountStore.putString("user_mobile", userName);
        Intent intent = new Intent(ActivityLockviewActivity.this, MainActivity.class);
        // Upgrade details are forwarded only when checkUpdate reported a deferred upgrade;
        // otherwise MainActivity receives isServiceUpdate false.
        if (needUpgrade) {
            intent.putExtra("isServiceUpdate", true);
            intent.putExtra("version_desc", upgradeTask.getDescription());
            intent.putExtra("version_no", upgradeTask.getVersion());
            intent.putExtra("download_url", upgradeTask.getUrl());
            intent.putExtra("name", upgradeTask.getName());
        } else {
            intent.putExtra("isServiceUpdate", false);
        }
        startActivity(intent);
        // -1 is Activity.RESULT_OK, which tells the caller that the login succeeded.
        setResult(-1);
        ActivityStack.getInstance().finishActivity(this);
    }

    private void setGesturePassword() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        // gestureCode equals firstGesture here, because the callback calls this only after the two
        // drawings match.
        params.put("gesturePwd", gestureCode);
        NetWorks.SetLoginGesturePwd(params, ActivityLockviewActivity.this, new CommDataObserver<CommonData>(ActivityLockviewActivity.this) {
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
                AnalyticsTracker.trackCountEvent("appLockPwd", commonData.getMessage());
                showToast("设置" + commonData.getMessage());
                // The toast shows for any reply, but the flags are stored and the screen closes
                // only when the code equals AppConfig.channel. The keys use the stored
                // "user_mobile", not the "name" extra.
                if (AppConfig.channel.equals(commonData.getCode())) {
                    String mMobile = ChanJetApplication.accountStore.getString("user_mobile");
                    ChanJetApplication.accountStore.putBoolean(mMobile, true);
                    ChanJetApplication.accountStore.putBoolean(mMobile + "lock_status", true);
                    ChanJetApplication.accountStore.putInt(mMobile + "lock_count", 0);
                    finish();
                }
            }
        });
    }

    private void resetGesture() {
        // Clearing both drawings makes the next drawing count as the first.
        firstGesture = "";
        gestureCode = "";
        showHint(R.string.please_draw_lock);
        gestureView.clearGesture();
    }

    private void showHint(int resId) {
        hintDescText.setText(getString(resId));
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("version", DeviceUtils2.getVersionName((Context) this)); //请求参数版本号
        params.put("fileType", "10");
        params.put("fileVersionType", "1");
        NetWorks.FindNewestVersion(params, ActivityLockviewActivity.this, new CommDataObserver<CommonData>(ActivityLockviewActivity.this) {
            @Override
            public void onSuccess(CommonData commonData) {
                FindNewestVersion findNewestVersion = GsonUtil.gsonToObject(commonData, FindNewestVersion.class);
                //更新
                upgradeTask = new ApkDownloadTask(findNewestVersion.getFilePath());
                upgradeTask.setFilePath(AppPaths.apkDir + findNewestVersion.getFileName() + ".apk");
                upgradeTask.setName(findNewestVersion.getFileName());
                upgradeTask.setDescription(findNewestVersion.getUpgradeDescription());
                upgradeTask.setVersion(findNewestVersion.getFileVersion());
                // A value of 1 defers the upgrade through needUpgrade until after login. A value
                // of 2 shows the upgrade dialog at once unless the screen is finishing. Any other
                // value only builds the task.
                if (findNewestVersion.getNeedUpgrade() == 1) {
                    needUpgrade = true;
                } else if (findNewestVersion.getNeedUpgrade() == 2) {
                    if (!isFinishing()) {
                        DialogUtils.showLoadingDialog(ActivityLockviewActivity.this, upgradeTask, true, !DeviceUtils2.isWifiConnected(ActivityLockviewActivity.this));
                    }
                }
            }
        });
    }

    private void fetchClientKey() {
        try {
            // Both checks run before showProgress, so an early return leaves no progress dialog
            // open.
            if (!OkHttp3Utils.isNetworkReachable(this)) {
                showToast("无网络，请打开网络！");
                return;
            }
            String deviceNo = DeviceUtils2.getDeviceNo((Context) this);
            if (StringUtils.isEmpty(deviceNo)) {
                showToast("请确认打开设备权限！");
                return;
            }
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("osType", "1");
            params.put("appVersion", DeviceUtils2.getVersionName((Context) ChanJetApplication.getInstance()));
            params.put("deviceNo", deviceNo);
            // The device id is SM2-encrypted as the master key. It is also the SM4 key for the
            // sign and for decrypting the reply.
            params.put("masterKey", SMEncrypt.SM2Enc(AppConfig.getDeviceId()));
            params.put("applicationType", "3");
            params.put("sign", SMEncrypt.SM4Enc(deviceNo, AppConfig.getDeviceId()));
            NetWorks.GetClientPrivateKey(params, new Subscriber() {
                @Override
                public void onNext(Object o) {
                    // The reply is cast straight to GetClientPrivateKeyBean. When the code
                    // matches, the decrypted key is stored as client_value1, with the current time
                    // as client_time1; a decryption failure only prints its stack trace.
                    GetClientPrivateKeyBean clientkey = (GetClientPrivateKeyBean) o;
                    if (AppConfig.channel.equals(clientkey.getCode())) {
                        try {
                            AppConfig.pushToken = SMEncrypt.SM4Dec(clientkey.getData().getKey(), AppConfig.getDeviceId());
                            ChanJetApplication.accountStore.putString("client_value1", AppConfig.pushToken);
                            ChanJetApplication.accountStore.putLong("client_time1", System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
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
            });
        } catch (Exception e) {
        }
    }
}
