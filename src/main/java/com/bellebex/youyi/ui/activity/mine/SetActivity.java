/*
 * Runs the settings screen for a logged-in merchant: phone, login, gesture and pay passwords,
 * addresses, voice prompts, update check, logout and account cancellation. onCreate reads the
 * stored mobile number and wires every row to one shared click listener. Each onResume re-reads
 * the gesture-lock flag and asks the server for the pay-password status, so hints are current when
 * the user returns from a sub-screen. The flags set by those refreshes and by the update check
 * (payPwdSet, latestVersion, the hint views' visibility) decide which screen or action a later tap
 * starts.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.FindNewestVersion;
import com.bellebex.youyi.common.bean.PayPwdStatus;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.ToastUtils;
import com.bellebex.youyi.threelib.download.ApkDownloadTask;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.mine.setting.ModifyPasswordActivity;
import com.bellebex.youyi.ui.activity.mine.setting.ModifyPayPasswordActivity;
import com.bellebex.youyi.ui.activity.mine.setting.NewPhoneActivity;
import com.bellebex.youyi.ui.activity.mine.setting.ResetPayPasswordActivity;
import com.bellebex.youyi.ui.activity.nfc.AddressListActivity;
import com.bellebex.youyi.ui.activity.start.ActivityLockviewActivity;
import com.bellebex.youyi.ui.activity.start.LoginActivity;
import com.bellebex.youyi.ui.view.TopView;
import com.pelritra.library.widget.InfoDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are filled in onCreate or by server callbacks and then read by the click handlers.
 */
public class SetActivity extends BaseActivity {

    /**
     * Hint views whose visibility records whether a gesture lock or pay password is missing; the
     * pay_passs and hand_pass taps branch on it.
     */
    private TextView handNoView,payNoView;
    private String channelType;
    private ApkDownloadTask apkDownloadTask;
    private String userMobile;

    /**
     * Becomes true once the server reports no upgrade, so later taps show the toast without
     * another request.
     */
    boolean latestVersion=false;
    /**
     * Set together with payNoView's visibility in refreshPayPwdStatus and read by the pay_passs
     * branch.
     */
    private boolean payPwdSet=false;

    @Override
    protected void onResume() {
        super.onResume();
        refreshPayPwdStatus();
        initProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        channelType = ChanJetApplication.accountStore.getString("channel_type","");
        // Key for clearing account data on logout or cancellation and prefix of the gesture-lock
        // flag key.
        userMobile = ChanJetApplication.accountStore.getString("user_mobile");
        initViews();
    }
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(clickListener);

        TextView versionNoView = findViewById(R.id.version_no);
        versionNoView.setText(DeviceUtils2.getVersionName(this));

        handNoView = findViewById(R.id.hand_no_s);
        payNoView = findViewById(R.id.pay_no_s);
        findViewById(R.id.new_phone).setOnClickListener(clickListener);
        findViewById(R.id.check_update).setOnClickListener(clickListener);
        findViewById(R.id.new_passs).setOnClickListener(clickListener);
        findViewById(R.id.hand_pass).setOnClickListener(clickListener);
        findViewById(R.id.pay_passs).setOnClickListener(clickListener);
        findViewById(R.id.mine_address).setOnClickListener(clickListener);
        findViewById(R.id.exit_app).setOnClickListener(clickListener);
        findViewById(R.id.logoff).setOnClickListener(clickListener);

        CheckBox audioCheckBox = findViewById(R.id.switchAudio);
        //未实名认证 重新实名认证 禁止点击事件
        if (AppConfig.merchantDetail==null){
            audioCheckBox.setOnTouchListener((v, event) -> {
                // Consuming ACTION_DOWN stops the CheckBox from toggling and shows the toast once
                // per press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ToastUtils.show(SetActivity.this, "请先实名认证!");
                    return true;
                }
                return false;
            });
            return;
        }
        // The key is the merchant number plus a fixed suffix, so each merchant on the device keeps
        // its own voice-prompt setting.
        boolean audioSwitch = ChanJetApplication.accountStore.getBoolean(AppConfig.merchantDetail.getMerchantNo()+"sp_audio_switch_suffix");
        audioCheckBox.setChecked(audioSwitch);
        audioCheckBox.setOnClickListener(v -> {
            //如果是开，尝试 关闭动作
            if (!audioCheckBox.isChecked()) {
                DialogUtils.showDialogWithToggle(SetActivity.this, "提示", "您关掉此功能后，碰一碰贴纸收款时将不再有语音提示！", "取消", "确认", true, new InfoDialog.DialogActionListener() {
                    @Override
                    public void onCancel() {
                        // Restores the tick because cancelling leaves the stored value true.
                        audioCheckBox.setChecked(true);
                    }

                    @Override
                    public void onConfirm() {
                        ChanJetApplication.accountStore.putBoolean(AppConfig.merchantDetail.getMerchantNo()+"sp_audio_switch_suffix", false);
                    }
                });
            } else {
                // Turning the prompt on needs no confirmation and is saved at once.
                ChanJetApplication.accountStore.putBoolean(AppConfig.merchantDetail.getMerchantNo()+"sp_audio_switch_suffix", true);
            }
        });
    }

    private void openActivity(Class targetActivity) {
        Intent intent = new Intent(this, targetActivity);
        startActivity(intent);
    }

    /**
     * Handles the top bar (which reports its back button as R.id.back) and every settings row.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    ActivityStack.getInstance().finishActivity(SetActivity.this);
                    break;
                case R.id.new_phone:
                    openActivity(NewPhoneActivity.class);
                    break;
                case R.id.check_update:
                    if (latestVersion){
                        showToast("当前是最新版本");
                    }else {
                        checkUpdate();
                    }
                    break;
                case R.id.new_passs:
                    openActivity(ModifyPasswordActivity.class);
                    break;
                case R.id.hand_pass:
                    // Visible hint means no gesture lock is stored, so the lock screen opens with
                    // actionType 1; otherwise with 3.
                    if (handNoView.getVisibility()==View.VISIBLE){
                        startActivity(new Intent(SetActivity.this,ActivityLockviewActivity.class).putExtra("actionType",1));
                    }else {
                        startActivity(new Intent(SetActivity.this,ActivityLockviewActivity.class).putExtra("actionType",3));
                    }

                    break;
                case R.id.pay_passs:
                    // Visible hint means the server did not report a pay password, so the reset
                    // screen opens with type "7" or "6" depending on payPwdSet; otherwise the
                    // modify screen opens.
                    if (payNoView.getVisibility()==View.VISIBLE){
                        if (payPwdSet){
                            startActivity(new Intent(SetActivity.this, ResetPayPasswordActivity.class).putExtra("type","7"));
                        }else {
                            startActivity(new Intent(SetActivity.this, ResetPayPasswordActivity.class).putExtra("type","6"));
                        }

                    }else {
                        openActivity(ModifyPayPasswordActivity.class);
                    }
                    break;
                case R.id.mine_address:
                    openActivity(AddressListActivity.class);
                    break;
                case R.id.exit_app:
                    // The action runs only when the user confirms, through the helper methods
                    // below.
                    DialogUtils.showCustomDialog(SetActivity.this, "提示", "是否要退出登录？", "取消", "退出", ()->confirmExit());
                    break;
                case R.id.logoff:
                    DialogUtils.showCustomDialog(SetActivity.this, "特别提醒", "您的商户注销后，您当前的手机号、身份证号、绑定的银行卡都不可以在有亿app中使用。请谨慎操作！", "继续使用", "确认注销", ()->confirmLogoff());
                    break;
            }
        }
        private void confirmExit() {
            logout();
        }
        private void confirmLogoff() {
            cancelAccount();
        }
    };

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishActivity(this);
    }

    private void checkUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("version", DeviceUtils2.getVersionName(getApplicationContext()));
        // Sends the current version name with fixed file type values; the reply says whether an
        // upgrade is needed.
        params.put("fileType", "10");
        params.put("fileVersionType", "1");
        NetWorks.FindNewestVersion(params, this,new CommDataObserver<CommonData>(this){

            @Override
            public void onSuccess(CommonData data) {
                FindNewestVersion findNewestVersion = GsonUtil.gsonToObject(data, FindNewestVersion.class);
                // needUpgrade 0 means current, 1 an optional upgrade and 2 a forced one; any other
                // value does nothing.
                if (findNewestVersion.getNeedUpgrade() == 0) {
                    latestVersion=true;
                    showToast("当前是最新版本");
                } else if (findNewestVersion.getNeedUpgrade() == 1 || findNewestVersion.getNeedUpgrade() == 2) {
                    apkDownloadTask = new ApkDownloadTask(findNewestVersion.getFilePath());
                    // The download goes to the app's APK folder under the server file name, e.g.
                    // fileName "app" gives apkDir + "app.apk".
                    apkDownloadTask.setFilePath(AppPaths.apkDir + findNewestVersion.getFileName() + ".apk");
                    apkDownloadTask.setDescription(findNewestVersion.getUpgradeDescription());
                    apkDownloadTask.setVersion(findNewestVersion.getFileVersion());
                    if (findNewestVersion.getNeedUpgrade() == 1) {
                        showUpgradeDialog(false);
                    } else if (findNewestVersion.getNeedUpgrade() == 2) {
                        showUpgradeDialog(true);
                    }
                }
            }
        });
    }

    /**
     * 商户退出
     */
    private void logout() {
        // The progress dialog is closed in both onError and onSuccess, so it never outlives the
        // request.
        showProgressWithText("正在退出");
        NetWorks.MerchLogout(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                dismissProgress();
                // Only a response code equal to AppConfig.channel counts as success; any other
                // code just closes the progress dialog and leaves the user logged in.
                if (AppConfig.channel.equals(data.getCode())) {
                    AnalyticsTracker.trackCountEvent("appExitApp", "成功");
                    // Local data for this mobile is cleared before the login screen opens and
                    // every tracked activity is finished.
                    ChanJetApplication.accountStore.clearUserData(userMobile);
                    openActivity(LoginActivity.class);
                    ActivityStack.getInstance().finishAll();
                }
            }
        });
    }

    /**
     * 商户注销
     */
    private void cancelAccount() {
        // The progress dialog stays up across two requests, first the token and then the
        // cancellation, and is closed only by the cancellation callbacks.
        showProgressWithText("注销中...");
        AccountApi.getInstance().getToken(this, "59", new AccountApi.DataCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The token from the first request authorizes the cancellation call.
                cancelAccountWithToken((Token) obj);
            }

            public void cancelAccountWithToken(Token token) {
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("token", token.getToken());
                NetWorks.MerchantCancel(params2, SetActivity.this, new CommDataObserver<CommonData>(SetActivity.this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(CommonData data) {
                        dismissProgress();
                        // Same success test as logout; on success the account data is cleared and
                        // the user is sent back to login.
                        if (AppConfig.channel.equals(data.getCode())) {
                            showToast("注销成功");
                            AnalyticsTracker.trackCountEvent("appLogOffApp", "成功");
                            ChanJetApplication.accountStore.clearUserData(userMobile);
                            openActivity(LoginActivity.class);
                            ActivityStack.getInstance().finishAll();
                        }
                    }
                });
            }
        });

    }

    /**
     * Despite its name, only syncs the gesture-lock hint with the stored per-mobile lock flag,
     * which defaults to false and so shows the hint.
     */
    public void initProgressDialog() {
        if (ChanJetApplication.accountStore.getBoolean(userMobile+"lock_status",false)){
            handNoView.setVisibility(View.GONE);
        }else {
            handNoView.setVisibility(View.VISIBLE);
        }

    }

    public void refreshPayPwdStatus() {
        NetWorks.QueryMerchantPayPwdStatus(null,this,new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                // On a non-success code both the hint and payPwdSet keep their previous values.
                if (AppConfig.channel.equals(data.getCode())) {
                    PayPwdStatus payPwdStatus = GsonUtil.gsonToObject(data,PayPwdStatus.class);
                    // isSetPayPwd 1 hides the hint and sets payPwdSet; any other value shows the
                    // hint and clears it.
                    if ((payPwdStatus.getIsSetPayPwd()==1)){
                        payNoView.setVisibility(View.GONE);
                        payPwdSet=true;
                    }else {
                        payPwdSet=false;
                        payNoView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 升级弹框
     */
    private void showUpgradeDialog(boolean forceUpdate) {
        // The last argument is true on a mobile network: isMobileNetwork true gives
        // isConnectedWifi false, so true is passed.
        boolean isConnectedWifi = !DeviceUtils2.isMobileNetwork(this);
        DialogUtils.showLoadingDialog(this, apkDownloadTask, forceUpdate, !isConnectedWifi);
    }
}
