/*
 * Lists the merchant's terminals for one device model and lets the user switch models, bind or
 * replace a device, or call the number from the merchant info. Each tab sets modelName and calls
 * refreshList, which empties the adapter and starts loadDevices. The reply fills the adapter or
 * shows the empty layout, and replies for a model no longer selected are dropped. onResume reloads
 * both the list and the merchant info, whose mobile number feeds the confirm dialog and, once call
 * permission is granted, the dial intent.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.DeviceBean;
import com.bellebex.youyi.common.bean.DeviceBeanInfo;
import com.bellebex.youyi.common.bean.MerchUpSpInfo;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.mpos69.BindMF69PosDeviceActivity;
import com.bellebex.youyi.ui.adapter.DeviceListAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.RefreshLayout;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备列表
 */
public class DeviceListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, DeviceListAdapter.OnItemApplyClickListener, DeviceListAdapter.OnItemChangeClickListener {

    private List<DeviceBeanInfo> deviceList = new ArrayList<DeviceBeanInfo>();
    private RefreshLayout refreshLayout;
    private DeviceListAdapter deviceAdapter;
    private boolean pending = false;
    public static boolean active = false;

    /**
     * Stays null until a 00 reply to loadMerchantInfo arrives, which confirmCall checks before
     * using it.
     */
    MerchUpSpInfo merchInfo;
    private boolean flag = false;
    /**
     * Starts as MP70R, which neither tab selects; the first load in onResume uses it, and the add
     * and change actions treat it like MF69S.
     */
    private String modelName = "MP70R";
    private RelativeLayout emptyLayout;
    private TextView mposTab;
    private TextView mf69Tab;

    /**
     * One listener serves the title bar, both tabs and the add button; a tab changes modelName
     * before refreshList, so the new request carries the new model.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    DeviceListActivity.this.onBackPressed();
                    break;
                case R.id.tv_mpos://mpos
                    modelName = "MF60N";
                    mf69Tab.setTextColor(getResources().getColor(R.color.text_black333));
                    mposTab.setTextColor(getResources().getColor(R.color.red_light));
                    refreshList();
                    break;
                case R.id.tv_mf69:

                    modelName = "MF69S";

                    mf69Tab.setTextColor(getResources().getColor(R.color.red_light));
                    mposTab.setTextColor(getResources().getColor(R.color.text_black333));
                    refreshList();
                    break;
                case R.id.tv_add_mpos:
                    // Binding opens only for MF69S and MP70R; on the MF60N tab the add button does
                    // nothing.
                    if (!StringUtils.isEmpty(modelName)) {
                        if (modelName.equals("MF69S") || modelName.equals("MP70R")) {
                            startActivity(new Intent(DeviceListActivity.this, BindMF69PosDeviceActivity.class));
                        }
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_devicelist);
        initProgressDialog();
        initData();
    }

    private void initData() {


    }

    /**
     * 初始化方法
     */
    private void initProgressDialog() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_add_mpos);
        mposTab = (TextView) findViewById(R.id.tv_mpos);
        mf69Tab = (TextView) findViewById(R.id.tv_mf69);
        refreshLayout = (RefreshLayout) findViewById(R.id.list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        ListView itemsList = (ListView) findViewById(R.id.list_items);

        deviceAdapter = new DeviceListAdapter(this, deviceList);
        itemsList.setAdapter(deviceAdapter);
        deviceAdapter.setOnItemChangeClickListener(this);
        deviceAdapter.setOnItemApplyClickListener(this);
        findViewById(R.id.tv_add_mpos).setOnClickListener(clickListener);
        mposTab.setOnClickListener(clickListener);
        mf69Tab.setOnClickListener(clickListener);
    }

    /**
     * Requests the first page of up to 20 terminals for the current model.
     */
    private void loadDevices() {
        Map<String, String> params = new HashMap<>();
        params.put("modelName", modelName);
        params.put("pageNo", "1");
        params.put("pageSize", "20");
        // Captured so a reply can be matched to the tab that asked for it. If the user switches
        // from MF60N to MF69S while the MF60N request is open, that reply compares 'MF60N' with
        // 'MF69S' and is ignored.
        final String requestedModel = modelName;
        NetWorks.TerminalList(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onCompleted() {
                // Both onCompleted and onError stop the spinner started in onResume or by a pull.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Throwable e) {

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onSuccess(CommonData data) {
                if (!requestedModel.equals(modelName)) {
                    return;
                }
                // A non-00 code changes nothing, leaving the list that refreshList emptied.
                if ("00".equals(data.getCode())) {
                    DeviceBean deviceBean = GsonUtil.gsonToObject(data, DeviceBean.class);
                    if (deviceBean.getTerminalList() != null && deviceBean.getTerminalList().size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // The field now points at the reply's list, the one handed to the adapter,
                        // so positions passed to onChangeClick index the items being shown.
                        deviceList = deviceBean.getTerminalList();
                        deviceAdapter.setDevices(deviceList);
                    } else {
                        // With no terminals, the list container and its pull-to-refresh are hidden
                        // and the empty layout is shown.
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("设备管理");
        loadMerchantInfo();
        refreshList();
        // The spinner is switched on after the request is started; the callbacks in loadDevices
        // switch it off.
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("设备管理");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results act: request 121 goes back to the call permission check, and any other
        // request code reloads the list.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 121://拨打电话
                        requestCallPermission();
                        break;
                    default:
                        refreshList();
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes through ActivityStack instead of the default handling; the title-bar back
        // button takes the same path.
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    private void refreshList() {
        // Emptying first means a failed or stale reply leaves an empty list instead of the
        // previous model's terminals.
        deviceList.clear();
        deviceAdapter.setDevices(deviceList);
        loadDevices();

    }

    /**
     * 更换设备
     *
     * @param position
     */
    @Override
    public void onChangeClick(int position) {
        // MF69S and MP70R replacements reuse the bind screen with the old body number and tag 1.
        // Other models, such as MF60N, go to ApplyReplaceMposActivity with body number, model id
        // and model name.
        if (!StringUtils.isEmpty(modelName)) {
            if (modelName.equals("MF69S") || modelName.equals("MP70R")) {
                startActivity(new Intent(this, BindMF69PosDeviceActivity.class).putExtra("oriBodyNo", deviceList.get(position).getBodyNo()).putExtra("tag", 1));
            } else {
                DeviceBeanInfo device = deviceList.get(position);
                startActivity(new Intent(this, ApplyReplaceMposActivity.class).putExtra("TAG1", device.getBodyNo())
                        .putExtra("TAG2", device.getModelId()).putExtra("TAG3", device.getModelName()));
            }

        }
    }

    /**
     * 申请pos机
     *
     * @param position
     */
    @Override
    public void onApplyClick(int position) {
        // Every item's apply button leads to the same call flow; the position is not used.
        confirmCall();

    }

    private void confirmCall() {
        // merchInfo is filled by a request started in onResume; until it has arrived the tap
        // only starts the request again.
        if (merchInfo == null) {
            loadMerchantInfo();
            return;
        }
        DialogUtils.showTextDialog(this, merchInfo.getMobile(), () -> onCallConfirmed());
    }

    private void onCallConfirmed() {
        requestCallPermission();
    }

    private void requestCallPermission() {
        // dialMerchant runs only once the call-phone permissions are granted; the message tells
        // the user why they are requested.
        PermissionManager.getInstance(this).checkAndRequestPermissions(this,
                "为了您正常使用拨打电话功能，请您允许有亿使用手机电话权限。", () -> dialMerchant(), PermissionManager.callPhonePermissions);
    }

    private void dialMerchant() {
        // ACTION_CALL places the call directly without a dialer step, which is why the permission
        // check comes first.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + merchInfo.getMobile())));
    }

    private void loadMerchantInfo() {
        try {
            // Sent with no parameters; a non-00 reply leaves merchInfo as it was.
            NetWorks.MerchUpSpInfo(null, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onSuccess(CommonData data) {
                    if (data.getCode().equals("00")) {
                        merchInfo = GsonUtil.gsonToObject(data, MerchUpSpInfo.class);

                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
