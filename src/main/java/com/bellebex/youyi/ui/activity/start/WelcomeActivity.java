/*
 * Launch screen that makes sure a client key is stored before moving on. onCreate checks
 * accountStore for "client_value1": when it is empty it requests the key, otherwise it calls next
 * at once. On the first start next shows the intro fragment and records that it did. On later
 * starts it opens LoginActivity and finishes this activity through ActivityStack.
 */
package com.bellebex.youyi.ui.activity.start;

import android.content.Intent;
import android.os.Bundle;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.bean.GetClientPrivateKeyBean;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.sm2.SMEncrypt;
import com.bellebex.youyi.ui.fragment.start.FirstStartAppFragment;

import java.util.HashMap;
import java.util.Map;

import http.HttpSubscriber;

/**
 * The launcher. A device without a client key fetches one first, since every signed request
 * needs it; then the first start shows the intro pages, whose last page opens the login screen,
 * and later starts open the login screen directly.
 */
public class WelcomeActivity extends BaseActivity {

    private static final String INTRO_SHOWN = "intro_shown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (StringUtils.isEmpty(ChanJetApplication.accountStore.getString("client_value1", ""))) {
            fetchClientPrivateKey();
        } else {
            next();
        }
    }

    private void fetchClientPrivateKey() {
        String deviceNo = DeviceUtils2.getDeviceNo(this);
        Map<String, String> params = new HashMap<>();
        params.put("osType", "1");
        params.put("appVersion", DeviceUtils2.getVersionName(this));
        params.put("deviceNo", deviceNo);
        // masterKey and sign are both derived from AppConfig.getDeviceId(), the same value later
        // used to decrypt the returned key.
        params.put("masterKey", SMEncrypt.SM2Enc(AppConfig.getDeviceId()));
        params.put("applicationType", "3");
        params.put("sign", SMEncrypt.SM4Enc(deviceNo, AppConfig.getDeviceId()));
        NetWorks.GetClientPrivateKey(params, new HttpSubscriber<GetClientPrivateKeyBean>() {
            @Override
            public void onNext(GetClientPrivateKeyBean bean) {
                // Only the AppConfig.channel code stores the key. The decrypted value goes to
                // AppConfig.pushToken for this run and to accountStore, with its fetch time, for
                // later starts.
                if (AppConfig.channel.equals(bean.getCode())) {
                    AppConfig.pushToken = SMEncrypt.SM4Dec(bean.getData().getKey(), AppConfig.getDeviceId());
                    ChanJetApplication.accountStore.putString("client_value1", AppConfig.pushToken);
                    ChanJetApplication.accountStore.putLong("client_time1", System.currentTimeMillis());
                }
            }

            @Override
            public void onCompleted() {
                // next runs whether or not the key was stored, so a refused reply still reaches
                // the intro or the login screen.
                next();
            }

            @Override
            public void onError(Throwable e) {
                // The login screen fetches the key again when a login is refused for it.
                next();
            }
        });
    }

    private void next() {
        // This guards against acting once the activity is closing, for example when the key
        // request ends after the user has left.
        if (isFinishing()) {
            return;
        }
        if (ChanJetApplication.accountStore.getBoolean(INTRO_SHOWN)) {
            startActivity(new Intent(this, LoginActivity.class));
            ActivityStack.getInstance().finishActivity(this);
        } else {
            // The flag is written before the intro shows, so an intro left midway is not shown
            // again.
            ChanJetApplication.accountStore.putBoolean(INTRO_SHOWN, true);
            // commitAllowingStateLoss lets this run from a network callback after the state was
            // saved, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.welcome_container, new FirstStartAppFragment())
                    .commitAllowingStateLoss();
        }
    }
}
