/*
 * Lets the user apply for one payment terminal. It fetches the device models and tags the matching
 * radio buttons with their ids. It also loads the user's saved addresses to pick a default, and
 * the user can choose another from AddressListActivity. Submitting needs a checked button with a
 * non-empty tag and a set address, then sends the address id, quantity 1 and the chosen model id.
 * Both the address query and the picker update the screen through addressHandler, which copies the
 * current address into three text views.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.ModelNameBean;
import com.bellebex.youyi.common.bean.UserAddress;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.nfc.AddressListActivity;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;
import com.yzy.voice.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机具申请
 */
public class ApplyMposActivity extends BaseActivity {

    //页面顶部标题栏
    private TopView topView;
    //收货人姓名
    private TextView typeView;
    //电话
    private TextView phoneView;
    //邮寄地址
    private TextView addressView;
    //设备类型
    private RadioGroup deviceGroup;
    /**
     * The tag of the checked button holds the model id that is sent on submit. loadDeviceModels
     * sets the tag and makes the button visible when a model name matches.
     */
    private RadioButton mf60nButton, mp63Button,mf69sButton;
    //选择的收货地址
    private UserAddress address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bellebex.youyi.R.layout.activity_apply_mpos);
        initProgressDialog();
        // The model list and the address query are started one after the other and answer
        // independently. Each writes to fields the other does not touch.
        loadDeviceModels();
        registerAddressEvent();
    }

    private void initProgressDialog() {
        topView = (TopView) findViewById(com.bellebex.youyi.R.id.layout_top);
        topView.setOnclick(clickListener);
        typeView = (TextView) findViewById(com.bellebex.youyi.R.id.type_);
        phoneView = (TextView) findViewById(com.bellebex.youyi.R.id.phone_);
        addressView = (TextView) findViewById(com.bellebex.youyi.R.id.address_);
        deviceGroup = (RadioGroup) findViewById(com.bellebex.youyi.R.id.radiogroup);
        mf60nButton = (RadioButton) findViewById(com.bellebex.youyi.R.id.mf60n);
        mp63Button = (RadioButton) findViewById(com.bellebex.youyi.R.id.mp63);
        mf69sButton =  (RadioButton) findViewById(com.bellebex.youyi.R.id.mf69s);
        // Nothing starts checked, so submit requires the user to pick a device.
        deviceGroup.clearCheck();
        findViewById(com.bellebex.youyi.R.id.rl_address).setOnClickListener(clickListener);
        findViewById(R.id.add).setOnClickListener(clickListener);
        deviceGroup.setOnCheckedChangeListener((group, checkedId) -> onDeviceChecked(group,checkedId));
    }

    private void onDeviceChecked(RadioGroup group, int checkedId) {
        if (checkedId == mf60nButton.getId() || checkedId == mp63Button.getId() || (checkedId == mf69sButton.getId())) {

        }
    }

    private void registerAddressEvent() {
        AccountApi.getInstance().queryUserAddress(this,  object -> onAddressEvent(object));
    }

    private void onAddressEvent(Object object) {
        if (object != null) {
            CommonData data = (CommonData) object;
            if (data.getCode().equals("00")) {
                List<UserAddress> addressList = GsonUtil.gsonToObjectList(data, UserAddress.class);
                for (int i = 0; i < addressList.size(); i++) {
                    // The first address flagged "1" becomes the current one, and the loop stops
                    // there.
                    if (addressList.get(i).getIsDefault().equals("1")) {
                        address = addressList.get(i);
                        // The view update goes through addressHandler. Its handleMessage does not
                        // look at the code 11.
                        addressHandler.sendEmptyMessage(11);
                        break;
                    }
                }
                // With no default, the first address is used; for example, two addresses both
                // flagged "0" pick index 0. An empty list only shows a toast and leaves address
                // null, which blocks submit.
                if (address == null) {
                    if (addressList.size() > 0) {
                        address = addressList.get(0);
                        addressHandler.sendEmptyMessage(11);
                    } else {

                        showToast("请设置默认地址");
                    }
                }
            } else {
                showToast(data.getMessage());
            }
        }
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case com.bellebex.youyi.R.id.back://返回
                    onBackPressed();
                    break;
                case com.bellebex.youyi.R.id.rl_address://收货地址
                    // Request code 102 is matched again in onActivityResult to take the picked
                    // address.
                    startActivityForResult(new Intent(ApplyMposActivity.this, AddressListActivity.class).putExtra("select", true), 102);
                    break;
                case R.id.add://提交申请
                    // -1 means no radio button is checked.
                    if (deviceGroup.getCheckedRadioButtonId() == -1) {
                        showToast("请选择设备类型");
                        return;
                    }
                    // A button that loadDeviceModels never tagged gives a null id, which is
                    // refused below.
                    String id = (String) findViewById(deviceGroup.getCheckedRadioButtonId()).getTag();
                    if (StringUtils.isEmpty(id)) {
                        showToast("请选择设备类型");
                        return;
                    }
                    if (address != null) {
                        submitApply();
                    } else {
                        showToast("收货地址不能为空！");
                    }
                    break;
            }
        }
    };


    /**
     * 更新收货地址展示
     */
    @SuppressLint("HandlerLeak")
    Handler addressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Reads the address field when the message is handled, so it shows whatever address is
            // current at that moment.
            typeView.setText(address.getRealName());
            phoneView.setText(address.getMobile());
            addressView.setText(address.getDetailAddress());
        }

        ;
    };

    private void submitApply() {
        showProgress();
        final Map<String, String> map = new HashMap<>();
        // The model id is read again from the checked button's tag, which was checked as non-empty
        // before this call.
        map.put("addrId", address.getId());
        map.put("applyNum", "1");
        map.put("applyModelId", (String) findViewById(deviceGroup.getCheckedRadioButtonId()).getTag());
        NetWorks.ApplyTerminal(map, this, new CommDataObserver<CommonData>(this) {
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
                // The event is tracked with the server message for every reply, whatever its code.
                AnalyticsTracker.trackCountEvent("appnfcApplyCard", data.getMessage());
                // The screen closes only when the reply code equals AppConfig.channel. Otherwise
                // the form stays open and only the message is tracked.
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast(data.getMessage());
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only a RESULT_OK reply to request 102 is taken. A null address in the extras still
        // overwrites the field, so submit asks for an address again while the text views keep the
        // old values.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            address = (UserAddress) result.getExtras().getSerializable("address");
            if (address != null) {
                addressHandler.sendEmptyMessage(11);
            }
        }

    }

    private void loadDeviceModels() {
        // No parameters are sent. Only the model names "MF60N" and "MP63" are matched exactly, and
        // other names are ignored.
        NetWorks.TerminalModelList(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    List<ModelNameBean> modelNameBeans = GsonUtil.gsonToObjectList(data, ModelNameBean.class);
                    for (ModelNameBean modelNameBean : modelNameBeans) {
                        if (modelNameBean.getModelName().equals("MF60N")) {
                            mf60nButton.setTag(modelNameBean.getId());
                            mf60nButton.setVisibility(View.VISIBLE);
                        } else if (modelNameBean.getModelName().equals("MP63")) {
                            mp63Button.setTag(modelNameBean.getId());
                            mp63Button.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("碰一碰申请贴纸");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("碰一碰申请贴纸");
    }
}
