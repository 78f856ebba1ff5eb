/*
 * Runs the screen that binds a new MF69 terminal or replaces an existing one, picked by the "tag"
 * intent extra: 0 binds, any other value replaces the terminal named by "oriBodyNo". The serial
 * number comes from a QR scan behind a camera-permission check, and the address field is filled
 * from a location fix delivered to onLocationReceived. The add button validates both fields and
 * posts them through NetWorks. A response whose code equals AppConfig.channel opens
 * ResultInfoActivity and closes this screen.
 */
package com.bellebex.youyi.ui.activity.mpos69;

import android.annotation.TargetApi;
import android.app.Activity;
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
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.scan.ScanActivity;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.LocationHelper;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.activity.ResultInfoActivity;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

public class BindMF69PosDeviceActivity extends BaseActivity implements View.OnClickListener{
    private TopView titleBar;
    /**
     * Mode flag read from the intent: 0 means bind a new device, any other value means replace
     * oriBodyNo.
     */
    private int tag = 0;
    private EditText snCode, addressInput;
    private Button snButton;
    /**
     * Serial of the device being replaced; it is shown in the old-code row and sent as "oriBodyNo"
     * in replace mode only.
     */
    private String oriBodyNo;
    private RelativeLayout oldCodeLayout;
    private TextView oldSnCode;
    private LocationHelper locationHelper;
    /**
     * Start empty and are overwritten from each location fix that has a city; only addrStr and
     * locationDescription reach the address field.
     */
    private String city = "", province = "", addrStr = "", locationDescription = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mf69devices);
        // A missing "tag" extra falls back to 0, so the screen opens in bind mode.
        tag = getIntent().getIntExtra("tag", 0);
        oriBodyNo = getIntent().getStringExtra("oriBodyNo");
        // Views must be bound before initLocation, because the location callback writes into
        // addressInput.
        initProgressDialog();

        initLocation();
    }
    /**
     * Binds the views and, by tag, sets the title and hides or shows the old-serial row. It also
     * wires the back, scan, locate and add clicks to onClick.
     */
    private void initProgressDialog() {
        titleBar = (TopView) findViewById(R.id.topView);
        titleBar.setOnclick(this);
        oldCodeLayout = (RelativeLayout) findViewById(R.id.rl_oldcode);
        oldSnCode = (TextView) findViewById(R.id.sn_old_code);
        if (tag == 0) {
            titleBar.setTitleText("新增设备");
            oldCodeLayout.setVisibility(View.GONE);
        } else {
            titleBar.setTitleText("更换设备");
            oldCodeLayout.setVisibility(View.VISIBLE);
            oldSnCode.setText(oriBodyNo);
        }
        addressInput = (EditText) findViewById(R.id.et_address);
        snButton = (Button) findViewById(R.id.sn_btn);
        snButton.setOnClickListener(this);
        snCode = (EditText) findViewById(R.id.sn_code);
        findViewById(R.id.iv_location).setOnClickListener(this);
        // The add button's id comes from com.yzy.voice.R, and onClick matches on that same id.
        findViewById(com.yzy.voice.R.id.add).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Returns early when ClickUtils reports a fast repeat click for this view id, so one tap
        // cannot start two requests.
        if (ClickUtils.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.sn_btn:
                requestCameraPermission();
                break;
            case com.yzy.voice.R.id.add:
                if (tag == 0) bindDevice();
                else replaceDevice();
                break;
            case R.id.iv_location:
                // Tapping the location icon starts a fresh location request to refill the address.
                initLocation();
                break;
        }
    }
    /**
     * Both fields must be non-empty, and the first one missing shows its toast and stops the call.
     * The request sends the text as "bodyNo" and "address".
     */
    private void bindDevice() {
        if (StringUtils.isEmpty(snCode.getText().toString())) {
            showToast("请获取序列号！");
            return;
        }
        if (StringUtils.isEmpty(addressInput.getText().toString())) {
            showToast("请输入详细地址！");
            return;
        }
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("bodyNo", snCode.getText().toString());
        map.put("address", addressInput.getText().toString());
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
            public void onSuccess(CommonData data) {
                // The event is tracked with the server message whatever the result code.
                AnalyticsTracker.trackCountEvent("appBindMF69Terminal",data.getMessage());
                // Only a code equal to AppConfig.channel counts as success. Any other code leaves
                // the user on this screen with no toast here.
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast(data.getMessage());
                    // 设备绑定成功打开结果页面
                    openResultPage();
                }
            }
        });
    }
    /**
     * Same checks as bindDevice, but it also sends the old serial as "oriBodyNo" and calls the
     * replace endpoint.
     */
    private void replaceDevice() {
        if (StringUtils.isEmpty(snCode.getText().toString())) {
            showToast("请获取序列号！");
            return;
        }
        if (StringUtils.isEmpty(addressInput.getText().toString())) {
            showToast("请输入详细地址！");
            return;
        }
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("oriBodyNo", oriBodyNo);
        map.put("bodyNo", snCode.getText().toString());
        map.put("address", addressInput.getText().toString());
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
            public void onSuccess(CommonData data) {
                AnalyticsTracker.trackCountEvent("appChangeMF69Terminal",data.getMessage());
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast(data.getMessage());
                    // 设备更换成功打开结果页面
                    openResultPage();
                }
            }
        });
    }
    /**
     * Passes the new serial under the "tag" extra with status "0". It then finishes, so back does
     * not return to this form.
     */
    private void openResultPage() {
        startActivity(new Intent(this, ResultInfoActivity.class)
                .putExtra("tag", snCode.getText().toString())
                .putExtra("status", "0"));
        finish();
    }

    // 扫描二维码返回响应
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed scans are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 103 is the request code startScan uses to launch ScanActivity.
                case 103:
                    String barCode = data.getExtras().getString("barCode");
                    if (!StringUtils.isEmpty(barCode)) {
                        String sm = barCode;
                        // Only the last 15 characters are kept. For example, a 20-character code
                        // keeps characters 6 through 20, while a code of 15 or fewer is used
                        // as-is.
                        if (barCode.length() > 15) {
                            sm = barCode.substring(barCode.length() - 15);
                        }
                        snCode.setText(sm);
                    } else {
                        showToast("扫描的二维码有误！");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 请求相机权限
    @TargetApi(23)
    private void requestCameraPermission(){
        // PermissionManager is given startScan as the action to run once camera permission is
        // available.
        PermissionManager.getInstance(this).checkAndRequestPermissions(this,
                "为了您正常使用拍照功能，请您允许安捷使用手机拍照权限。", this::startScan, PermissionManager.cameraPermissions);
    }

    // 打开扫码页面
    private void startScan(){
        Intent intent = new Intent(this, ScanActivity.class);
        startActivityForResult(intent, 103);
    }
    // 权限申请回调
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the manager returns 2, the camera permission request is made again.
        int r =PermissionManager.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if(r == 2){
            requestCameraPermission();
        }
        super.onRequestPermissionsResult(requestCode, permissions,grantResults);
    }

    /**
     * Callback for LocationHelper. A fix with a city fills the address field and stops the helper;
     * server errors and missing cities show a toast instead.
     */
    private void onLocationReceived(BDLocation bdLocation) {
        // A null location is ignored.
        if(bdLocation == null) {
            return;
        }
        // A server-error fix shows the server-failure toast on the UI thread and ends this
        // callback without touching the fields.
        if(bdLocation.getLocType() == BDLocation.TypeServerError) {
            if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                runOnUiThread(() -> showServerFailed());
            } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                runOnUiThread(() -> showNetworkFailed());
            } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                runOnUiThread(() -> showNoLocationData());
            }
            return;
        }
        // With no city the fix is unusable, so updates stop and an address-failure toast is
        // posted.
        if(StringUtils.isEmpty(bdLocation.getCity())) {
            locationHelper.stop();
            runOnUiThread(() -> showAddressFailed());
            return;
        }

        try {
            province = bdLocation.getProvince();
            city = bdLocation.getCity();
            addrStr = bdLocation.getAddrStr();
            locationDescription = bdLocation.getLocationDescribe();
            // The address text is written and updates stop only when a province is present.
            // Otherwise the helper keeps running and a later fix can fill the field.
            if(!StringUtils.isEmpty(province)) {
                addressInput.setText(addrStr + locationDescription);
                locationHelper.stop();
            }
        } catch (Exception e) {
            // Any exception while reading the fix is only printed; the field stays unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces locationHelper with a new helper whose callback is onLocationReceived;
     * onDestroy stops whichever helper is current.
     */
    private void initLocation(){
        locationHelper = new LocationHelper(this, this::onLocationReceived);
    }

    private void showAddressFailed() {
        showToast("地址定位失败");
    }

    private void showServerFailed() {
        showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
    }

    private void showNetworkFailed() {
        showToast("网络不同导致定位失败，请检查网络是否通畅");
    }

    private void showNoLocationData() {
        showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name depends on the mode, and onPause uses the same name so each start is
        // paired with an end.
        if(tag == 0){
            AnalyticsTracker.trackPageStart("绑定MF69设备");
        } else {
            AnalyticsTracker.trackPageStart("更换MF69设备");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(tag == 0){
            AnalyticsTracker.trackPageEnd("绑定MF69设备");
        } else {
            AnalyticsTracker.trackPageEnd("更换MF69设备");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate never reached initLocation; otherwise stops location updates when the
        // screen is destroyed.
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }
}
