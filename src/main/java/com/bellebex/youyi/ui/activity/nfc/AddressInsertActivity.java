/*
 * Form for adding, editing or deleting a shipping address. An "address" extra puts it in edit
 * mode: the fields are pre-filled, the button reads "保存", and a submit goes to EditQkUserAddress,
 * while otherwise it goes to AddQkUserAddress. The region picker fills province, city and county,
 * and the checkbox listener keeps isDefault in step. A response counts as success when its code
 * equals AppConfig.channel. After an add, titleName decides which screen opens next.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.UserAddress;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.EmailUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.activity.mpos.ApplyMposActivity;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;
import com.yzy.voice.R;

import java.util.HashMap;
import java.util.Map;

public class AddressInsertActivity extends BaseActivity {

    private TopView topView;
    private CheckBox defaultCheck;
    /**
     * Its label doubles as the mode switch: "保存" sends clicks to saveAddress, and any other text
     * sends them to addAddress.
     */
    Button submitButton;
    //收货人姓名以及手机号
    private EditText nameEdit, phoneEdit;
    //具体地址
    private EditText addressEdit;
    //收货人信息编辑区域
    private LinearLayout editLayout;
    //选择区域
    private TextView areaText;
    /**
     * Null until the region picker returns. In edit mode, all three null means the region is taken
     * unchanged from userAddress. Values are read through getAreaCode/getAreaName.
     */
    private Area province, city, county;
    /**
     * Non-null means edit mode; it supplies addressNo for save and delete and the fallback region
     * for save.
     */
    private UserAddress userAddress;

    /**
     * "1" or "0", mirroring the checkbox, pre-filled one included.
     */
    private String isDefault = "0", titleName, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bellebex.youyi.R.layout.activity_applynfc_address);
        initProgressDialog();
    }

    private void initProgressDialog() {
        // titleName is later compared with equals when no address is passed and after a successful
        // add, so callers must supply "titlename".
        userAddress = (UserAddress) getIntent().getSerializableExtra("address");
        titleName = getIntent().getStringExtra("titlename");
        type = getIntent().getStringExtra("type");
        topView = (TopView) findViewById(com.bellebex.youyi.R.id.top_view);
        topView.setOnclick(clickListener);
        topView.setTitleText(titleName);
        editLayout = (LinearLayout) findViewById(com.bellebex.youyi.R.id.ll_edit);
        defaultCheck = (CheckBox) findViewById(com.bellebex.youyi.R.id.default_check);
        nameEdit = (EditText) findViewById(com.bellebex.youyi.R.id.card_name_);
        phoneEdit = (EditText) findViewById(com.bellebex.youyi.R.id.iphone_no);
        areaText = (TextView) findViewById(com.bellebex.youyi.R.id.tv_province);
        addressEdit = (EditText) findViewById(com.bellebex.youyi.R.id.et_address);
        submitButton = (Button) findViewById(R.id.add);
        submitButton.setOnClickListener(clickListener);
        findViewById(com.bellebex.youyi.R.id.rl_delete).setOnClickListener(clickListener);
        areaText.setOnClickListener(clickListener);
        // The listener is registered before the pre-fill's setChecked below, which is how a
        // pre-filled default reaches isDefault; registering it afterwards would leave isDefault at
        // "0" for a default address.
        defaultCheck.setOnCheckedChangeListener((b, ischecked) -> onDefaultChanged(b, ischecked));
        if (userAddress != null) {
            editLayout.setVisibility(View.VISIBLE);
            nameEdit.setText(userAddress.getRealName());
            phoneEdit.setText(userAddress.getMobile());
            areaText.setText(userAddress.getProvince() + userAddress.getCity() + userAddress.getCounty());
            addressEdit.setText(userAddress.getAddress());
            defaultCheck.setChecked(parseDefault(userAddress.getIsDefault()));
            submitButton.setText("保存");
        } else if (titleName.equals("添加收货地址")) {
            submitButton.setText("确认");
        }
    }

    private void onDefaultChanged(CompoundButton b, boolean checked) {
        if (checked) isDefault = "1";
        else isDefault = "0";
    }

    /**
     * Only the exact string "1" gives true; null, empty and any other value give false.
     */
    private boolean parseDefault(String isDefault) {
        if (StringUtils.isEmpty(isDefault)) return false;
        else if (isDefault.equals("1")) return true;
        else return false;
    }

    /**
     * A single listener serves the top bar, the submit button, the region label and the delete
     * row, switching on the view id.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case com.bellebex.youyi.R.id.back:
                    finish();
                    break;
                case R.id.add:
                    if (submitButton.getText().toString().equals("保存")) {
                        saveAddress();
                    } else {
                        addAddress();
                    }
                    break;
                case com.bellebex.youyi.R.id.tv_province:
                    // Request code 101 must match the check in onActivityResult. The extras ask
                    // the picker for the full address range in add-address form.
                    startActivityForResult(new Intent(AddressInsertActivity.this, MerchantAearMoreActivity.class).putExtra("isAllAddress", true).putExtra("isAddAddress",true), 101);
                    break;
                case com.bellebex.youyi.R.id.rl_delete:
                    // The delete request runs only after "确定" is pressed in the confirmation
                    // dialog.
                    DialogUtils.showDialogWithSubtitle(AddressInsertActivity.this, "提示", "确定删除此收货地址？",
                            "确定", () -> {
                                confirmDelete();
                            });
                    break;
            }
        }
    };

    private void confirmDelete() {
        deleteAddress();
    }

    //修改保存
    private void saveAddress() {
        // Checks run in order: name, phone present, phone format via EmailUtils.isMobileNumber,
        // then detailed address. The region is not checked here because it can fall back to the
        // stored one.
        if (StringUtils.isEmpty(nameEdit.getText().toString())) {
            showToast("请填写收货人姓名！");
            return;
        } else if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
            showToast("请填写手机号！");
            return;
        } else if (!EmailUtils.isMobileNumber(phoneEdit.getText().toString())) {
            showToast("手机号格式有误！");
            return;
        } else if (StringUtils.isEmpty(addressEdit.getText().toString())) {
            showToast("请填写详细地址！");
            return;
        }
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("realName", nameEdit.getText().toString());
        map.put("mobile", phoneEdit.getText().toString());
        // The fallback applies only when no region was picked. Once the picker has returned,
        // province and city are used directly, and a missing county is sent as empty code and
        // name.
        if (province == null && city == null && county == null) {
            map.put("provinceCode", userAddress.getProvinceCode());
            map.put("province", userAddress.getProvince());
            map.put("cityCode", userAddress.getCityCode());
            map.put("city", userAddress.getCity());
            map.put("countyCode", userAddress.getCountyCode());
            map.put("county", userAddress.getCounty());
        } else {
            map.put("provinceCode", province.getAreaCode());
            map.put("province", province.getAreaName());
            map.put("cityCode", city.getAreaCode());
            map.put("city", city.getAreaName());
            if (county != null) {
                map.put("countyCode", county.getAreaCode());
                map.put("county", county.getAreaName());
            } else {
                map.put("countyCode", "");
                map.put("county", "");
            }
        }
        map.put("address", addressEdit.getText().toString());
        map.put("isDefault", isDefault);
        // addressNo identifies which stored address the server updates.
        map.put("addressNo", userAddress.getAddressNo());
        NetWorks.EditQkUserAddress(map, this, new CommDataObserver<CommonData>(this) {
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
                AnalyticsTracker.trackCountEvent("appnfcAddressEdit", data.getMessage());
                // Any other code keeps the screen open so the user can retry; the progress dialog
                // is still dismissed by onCompleted or onError.
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast(data.getMessage());
                    finish();
                }
            }
        });
    }

    //添加
    private void addAddress() {
        if (StringUtils.isEmpty(nameEdit.getText().toString())) {
            showToast("请填写收货人姓名！");
            return;
        } else if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
            showToast("请填写手机号！");
            return;
        } else if (!EmailUtils.isMobileNumber(phoneEdit.getText().toString())) {
            showToast("手机号格式有误！");
            return;
        } else if (province == null) {
            showToast("请先选择省！");
            return;
        } else if (city == null) {
            showToast("请先选择城市！");
            return;
        } else if (StringUtils.isEmpty(addressEdit.getText().toString())) {
            showToast("请填写详细地址！");
            return;
        }
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("realName", nameEdit.getText().toString());
        map.put("mobile", phoneEdit.getText().toString());
        map.put("provinceCode", province.getAreaCode());
        map.put("province", province.getAreaName());
        map.put("cityCode", city.getAreaCode());
        map.put("city", city.getAreaName());
        // A region picked without a county is sent with empty countyCode and county, e.g. province
        // + city only.
        if (county != null) {
            map.put("countyCode", county.getAreaCode());
            map.put("county", county.getAreaName());
        } else {
            map.put("countyCode", "");
            map.put("county", "");
        }
        map.put("address", addressEdit.getText().toString());
        map.put("isDefault", isDefault);
        NetWorks.AddQkUserAddress(map, this, new CommDataObserver<CommonData>(this) {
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
                AnalyticsTracker.trackCountEvent("appnfcAddressEdit", data.getMessage());
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast(data.getMessage());
                    // After success, titleName picks the next screen. "添加收货地址" just closes this
                    // one. "申请设备" opens ApplyMposActivity. Any other title opens
                    // NfcSelectShopActivity with type forwarded and select true. Every path closes
                    // this screen through ActivityStack.
                    if (titleName.equals("添加收货地址")) {
                        ActivityStack.getInstance().finishActivity(AddressInsertActivity.this);
                    } else if (titleName.equals("申请设备")) {
                        startActivity(new Intent(AddressInsertActivity.this, ApplyMposActivity.class));
                        ActivityStack.getInstance().finishActivity(AddressInsertActivity.this);
                    } else {
                        startActivity(new Intent(AddressInsertActivity.this, NfcSelectShopActivity.class).putExtra("type", type).putExtra("titlename", "申请标签").putExtra("select", true));
                        ActivityStack.getInstance().finishActivity(AddressInsertActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Uses userAddress's addressNo, so it needs edit mode; the screen closes only on a success
     * code.
     */
    private void deleteAddress() {
        showProgress();
        HashMap<String, String> map = new HashMap<>();
        map.put("addressNo", userAddress.getAddressNo());
        NetWorks.DeleteQkUserAddress(map, this, new CommDataObserver<CommonData>(this) {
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
                AnalyticsTracker.trackCountEvent("appnfcDeleteAddress", data.getMessage());
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast(data.getMessage());
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK is handled; a cancelled pick leaves the previous region
        // and label in place.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                province = (Area) bundle.getSerializable("selectedProvince");
                city = (Area) bundle.getSerializable("selectedCity");
                county = (Area) bundle.getSerializable("selectedStreet");
                // With no county the label joins only two names, e.g. "A" + "B" shows "AB".
                if (county != null)
                    areaText.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
                else
                    areaText.setText(province.getAreaName() + city.getAreaName());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with trackPageStart in onResume under the same page name, so each visible period
        // is recorded as one page view.
        AnalyticsTracker.trackPageEnd("碰一碰编辑地址");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("碰一碰编辑地址");
    }
}
