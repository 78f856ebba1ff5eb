/*
 * Binds a new card reader to the merchant, or replaces an existing reader, depending on the "tag"
 * extra: 0 means bind, anything else means replace. On start it loads the merchant's name and
 * masked ID card number and starts location so the address field can be filled automatically. The
 * serial number comes from launching SearchBluetoothActivity for result with request code 101; the
 * returned ksn and MAC are kept in fields, and the ksn is shown on screen. Submitting checks the
 * serial and the address, then calls the bind or replace endpoint. On an accepted code it stores
 * the ksn and MAC per merchant, opens the result page and returns RESULT_OK.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QrcMerchantNeedInfo;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.LocationHelper;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.ResultInfoActivity;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

public class BindPosDeviceActivity extends BaseActivity implements View.OnClickListener {
    private TopView topView;
    private RelativeLayout oldCodeLayout;
    private TextView oldCodeText;
    private TextView nameText;
    private TextView idCardText;
    /*序列号*/
    private TextView snCodeText;
    private EditText addressEdit;
    private Button smsCodeButton;
    private Button snButton;
    /**
     * 0 selects binding a new device; any other value selects replacing the device named by
     * oriBodyNo.
     */
    private int bindType = 0;
    /*旧设备号*/
    private String oriBodyNo;
    /*MAC地址*/
    private String macAddress;
    /*机身号*/
    private String ksn;
    /**
     * These location strings start empty and are overwritten only when a fix with a non-empty city
     * arrives.
     */
    private String city = "";
    private String province = "";
    private String addrStr = "";
    private String locationDescribe = "";
    private LocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_devices);
        // The extras are read before initProgressDialog because it uses bindType and oriBodyNo to
        // pick the title and to show the old-code row.
        bindType = getIntent().getIntExtra("tag", 0);
        oriBodyNo = getIntent().getStringExtra("oriBodyNo");
        initProgressDialog();
        loadMerchantInfo();
        // Location starts at once so the address can be filled before the user types. Tapping the
        // location icon calls startLocation again, which creates a new helper.
        startLocation();
    }

    private void initProgressDialog() {
        topView = (TopView) findViewById(R.id.top);
        topView.setOnclick(this);
        oldCodeLayout = (RelativeLayout) findViewById(R.id.rl_oldcode);//动态显示旧设备号
        oldCodeText = (TextView) findViewById(R.id.sn_old_code);
        if (bindType == 0) {
            topView.setTitleText("新增设备");
            oldCodeLayout.setVisibility(View.GONE);
        } else {
            topView.setTitleText("更换设备");
            oldCodeLayout.setVisibility(View.VISIBLE);
            oldCodeText.setText(oriBodyNo);
        }
        nameText = (TextView) findViewById(R.id.card_name_);    //姓名
        addressEdit = (EditText) findViewById(R.id.et_address);  //详细地址
        idCardText = (TextView) findViewById(R.id.card_n_);   //商户身份号
        smsCodeButton = (Button) findViewById(R.id.authentication_btn);   //发送验证码
        snButton = (Button) findViewById(R.id.sn_btn);        //获取序列号
        smsCodeButton.setOnClickListener(this);
        snButton.setOnClickListener(this);
        snCodeText = (TextView) findViewById(R.id.sn_code);
        findViewById(R.id.iv_location).setOnClickListener(this);    //定位
        findViewById(com.yzy.voice.R.id.add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored whenever ClickUtils reports a fast click for this view id. This keeps a
        // double tap from sending a request or opening the search screen twice.
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.authentication_btn://发送验证码
                sendSmsCode();
                break;
            case R.id.sn_btn://获取mfkey序列号
                // Both modes open the same search screen with request code 101. Binding passes
                // "isBind" and replacement passes "isGetKsn", and onActivityResult reads the
                // serial back the same way for both.
                if (bindType == 0) {
                    startActivityForResult(new Intent(this, SearchBluetoothActivity.class).putExtra("isBind", true), 101);
                } else {
                    startActivityForResult(new Intent(this, SearchBluetoothActivity.class).putExtra("isGetKsn", true), 101);
                }
                break;
            case R.id.iv_location://定位
                startLocation();
                break;
            case com.yzy.voice.R.id.add://提交
                if (bindType == 0) {
                    submitBind();
                } else {
                    submitReplaceBind();
                }
                break;
        }
    }

    /**
     * 绑定设备
     */
    private void submitBind() {
        // snCodeText is filled only in onActivityResult, so this check requires a completed
        // Bluetooth search. The address may come from location or from typing.
        if (StringUtils.isEmpty(snCodeText.getText().toString())) {
            showToast("请获取序列号！");
            return;
        }
        if (StringUtils.isEmpty(addressEdit.getText().toString())) {
            showToast("请输入详细地址！");
            return;
        }
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("bodyNo", snCodeText.getText().toString());
        map.put("address", addressEdit.getText().toString());
        NetWorks.BindTerminal(map, this, new CommDataObserver<CommonData>(this) {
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
                AnalyticsTracker.trackCountEvent("appBindTerminal", commonData.getMessage());
                // Only a code equal to AppConfig.channel counts as success. Any other code leaves
                // the page open with the serial and address still filled in.
                if (AppConfig.channel.equals(commonData.getCode())) {
                    showToast(commonData.getMessage());
                    onBindSuccess();
                }
            }
        });
    }

    /**
     * 换机设备
     */
    private void submitReplaceBind() {
        if (StringUtils.isEmpty(snCodeText.getText().toString())) {
            showToast("请获取序列号！");
            return;
        }
        if (StringUtils.isEmpty(addressEdit.getText().toString())) {
            showToast("请输入详细地址！");
            return;
        }
        showProgress();
        Map<String, String> map = new HashMap<>();
        // The request is the same as in submitBind, plus oriBodyNo, the body number of the device
        // being replaced as passed in by the caller.
        map.put("oriBodyNo", oriBodyNo);
        map.put("bodyNo", snCodeText.getText().toString());
        map.put("address", addressEdit.getText().toString());
        NetWorks.ReplaceBind(map, this, new CommDataObserver<CommonData>(this) {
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
                AnalyticsTracker.trackCountEvent("appChangeTerminal", commonData.getMessage());
                if (AppConfig.channel.equals(commonData.getCode())) {
                    showToast(commonData.getMessage());
                    onBindSuccess();
                }
            }
        });
    }

    /**
     * Shared by both submit paths. It saves the reader's identifiers, shows the result page and
     * hands RESULT_OK back to the caller.
     */
    private void onBindSuccess() {
        // 保存KSN
        if (AppConfig.merchantDetail != null) {
            // The keys are the merchant number plus a suffix. For merchant number "M1", ksn goes
            // under "M1mf60ksn" and the MAC under "M1mf60ksn_macaddress". Nothing is saved when
            // merchantDetail is null.
            ChanJetApplication.accountStore.putString(AppConfig.merchantDetail.getMerchantNo() + "mf60ksn", ksn);
            ChanJetApplication.accountStore.putString(AppConfig.merchantDetail.getMerchantNo() + "mf60ksn_macaddress", macAddress);
        }
        // The result page receives the bound serial as "tag" and status "0".
        startActivity(new Intent(this, ResultInfoActivity.class).putExtra("tag", snCodeText.getText().toString()).putExtra("status", "0"));
        // RESULT_OK lets an activity that started this page for a result know the binding
        // finished.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ksn and MAC change only on an OK result for request 101, so a cancelled search keeps the
        // earlier values and the text shown.
        if (resultCode == RESULT_OK && requestCode == 101) {
            ksn = data.getStringExtra("ksn");
            macAddress = data.getStringExtra("kmac");
            snCodeText.setText(ksn);
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Each call replaces locationHelper with a new instance whose callback forwards every fix
        // to onLocationReceived.
        locationHelper = new LocationHelper(this, location -> onLocationReceived(location));
    }

    /**
     * 收到定位信息
     */
    private void onLocationReceived(BDLocation location) {
        // This first branch takes every non-null fix whose type is not a server error.
        if (location != null && location.getLocType() != BDLocation.TypeServerError) {
            if (!StringUtils.isEmpty(location.getCity())) {
                try {
                    province = location.getProvince();
                    city = location.getCity();
                    addrStr = location.getAddrStr();
                    locationDescribe = location.getLocationDescribe();
                    // The address is written and location stopped only when the province is also
                    // present. A fix with a city but no province leaves the helper running, so a
                    // later fix can fill the field.
                    if (!StringUtils.isEmpty(province)) {
                        addressEdit.setText(addrStr + locationDescribe);
                        locationHelper.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //未获取到城市时提示定位失败
                locationHelper.stop();
                runOnUiThread(() -> showAddressLocateFailed());
            }
        } else if (location == null) {
            // A null fix is ignored, and the helper keeps running.
            return;
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            // The failure toasts are posted through runOnUiThread so they show on the main thread.
            runOnUiThread(() -> showServerLocateFailed());
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            runOnUiThread(() -> showNetworkLocateFailed());
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            runOnUiThread(() -> showNoLocateBasis());
        }
    }

    /*
     * 地址定位失败
     */
    private void showAddressLocateFailed() {
        showToast("地址定位失败");
    }

    /*
     * 服务端定位失败
     */
    private void showServerLocateFailed() {
        showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
    }

    /*
     * 网络不通导致定位失败
     */
    private void showNetworkLocateFailed() {
        showToast("网络不同导致定位失败，请检查网络是否通畅");
    }

    /*
     * 无法获取有效定位依据
     */
    private void showNoLocateBasis() {
        showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
    }

    /**
     * 请求商户信息
     */
    private void loadMerchantInfo() {
        // This success check compares against the literal "00" rather than AppConfig.channel. Only
        // then are the real name and masked ID card number shown, and other codes leave those
        // fields empty.
        NetWorks.AddQrcMerchantNeedInfo(null, BindPosDeviceActivity.this, new CommDataObserver<CommonData>(BindPosDeviceActivity.this) {
            @Override
            public void onSuccess(CommonData commonData) {
                if (commonData.getCode().equals("00")) {
                    // GsonUtil turns the response into a QrcMerchantNeedInfo.
                    QrcMerchantNeedInfo qmnInfo = GsonUtil.gsonToObject(commonData, QrcMerchantNeedInfo.class);
                    nameText.setText(qmnInfo.getRealName());
                    idCardText.setText(qmnInfo.getIdCardNoMask());
                }
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        try {
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("validateType", "17");
            // The progress dialog is handled as in the submit calls. The confirmation toast shows
            // only when the code equals AppConfig.channel.
            NetWorks.HsyMerchantSessionIdObtainValidateInfo(null, BindPosDeviceActivity.this, new CommDataObserver<CommonData>(BindPosDeviceActivity.this) {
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
                    if (AppConfig.channel.equals(commonData.getCode())) {
                        showToast("验证码已发送，请注意查收！");
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while sending is printed and not passed on.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is chosen by bindType, and onPause uses the same choice. bindType is set
        // only in onCreate, so each start event has a matching end event.
        if(bindType==0) {
            AnalyticsTracker.trackPageStart("绑定设备");
        }else {
            AnalyticsTracker.trackPageStart("更换设备");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(bindType==0) {
            AnalyticsTracker.trackPageEnd("绑定设备");
        }else {
            AnalyticsTracker.trackPageEnd("更换设备");
        }
    }
}
