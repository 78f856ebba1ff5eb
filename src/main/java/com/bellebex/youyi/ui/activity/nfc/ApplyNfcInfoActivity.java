/*
 * Shows whether the merchant may apply for a QR code or a sticker, and lets the merchant switch
 * the code's status on or off through a checkbox. Every onResume sends two independent requests.
 * The merchant-status reply picks which layout is visible, sets the checkbox and recomputes
 * qrcDisabled and canApplySticker. The address reply sets hasAddress. The click handlers read
 * these three flags to decide between opening a follow-up screen and showing a refusal toast.
 * Because the two requests are not ordered, a click made before both replies arrive uses the
 * values from the previous load.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QrcMerStatus;
import com.bellebex.youyi.common.bean.UserAddress;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplyNfcInfoActivity extends BaseActivity {

    private CheckBox loginStatusBox;
    /**
     * Only one of the two is visible at a time. topLayout is shown when the status reply has
     * isShowNfc "1"; emptyLayout is shown in every other case.
     */
    private LinearLayout topLayout, emptyLayout;
    /**
     * These flags start false, so until the first status response arrives both apply buttons only
     * show their refusal toast. qrcDisabled and canApplySticker are recomputed from every status
     * query.
     */
    private boolean qrcDisabled = false, canApplySticker = false, hasAddress =false;

    /**
     * Receives clicks from the top view and from the four action views registered in
     * initProgressDialog. Every screen it opens goes through openActivity, so each one gets the
     * same extras.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    ActivityStack.getInstance().finishActivity(ApplyNfcInfoActivity.this);
                    break;
                case R.id.apply_insert:
                    // This branch is true only when the last status reply had applyQrcFlag and
                    // openQrcFlag both "1" and a qrcBusinessStatus that was empty or not "1".
                    if(qrcDisabled){
                        openActivity(ApplyInsertNfcActivity.class);
                    }else {
                        showToast("当前商户不符合开通条件或已开通！");
                    }
                    break;
                case R.id.apply_nfc:
                    // Both status flags must allow the sticker. Then hasAddress chooses the
                    // screen: it stays false until the address reply arrives, so an early click
                    // goes to AddressInsertActivity.
                    if(!qrcDisabled && canApplySticker){
                        if(hasAddress){
                            openActivity(ApplyNfcActivity.class);
                        }else{
                            openActivity(AddressInsertActivity.class);
                        }
                    }else {
                        showToast("当前商户不符合申请条件或已申请！");
                    }
                    break;
                case R.id.apply_order:
                    openActivity(ApplyNfcOrderActivity.class);
                    break;
                case R.id.my_shops:
                    openActivity(NfcSelectShopActivity.class);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applynfc_info);
        // Runs once and only binds views and listeners. The data loads live in onResume, so they
        // run again whenever the screen returns to the front, for example after an address is
        // added.
        initProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two requests are independent and their callbacks can arrive in either order.
        loadMerchantStatus();
        loadAddresses();
    }

    private void initProgressDialog() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        findViewById(R.id.apply_insert).setOnClickListener(clickListener);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        loginStatusBox = (CheckBox) findViewById(R.id.cb_loginstatus);
        findViewById(R.id.apply_nfc).setOnClickListener(clickListener);
        findViewById(R.id.apply_order).setOnClickListener(clickListener);
        findViewById(R.id.my_shops).setOnClickListener(clickListener);
        // A CheckBox toggles itself before onClick runs, so isChecked here is already the new
        // state. Each branch undoes that toggle so the box keeps showing the server's state until
        // the update succeeds.
        loginStatusBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!qrcDisabled){
                    if(loginStatusBox.isChecked()){
                        loginStatusBox.setChecked(false);
                        // Box was unchecked before the click, so this asks the server to turn the
                        // status on ("1").
                        updateNfcStatus("1");
                    }else{
                        // The box was checked before the click, so it is restored to checked and
                        // the server is asked to turn the status off ("0").
                        loginStatusBox.setChecked(true);
                        updateNfcStatus("0");
                    }
                }else{
                    // When qrcDisabled is true, the toggle is undone and no request is sent.
                    if(loginStatusBox.isChecked()){
                        loginStatusBox.setChecked(false);
                    }else{
                        loginStatusBox.setChecked(true);
                    }
                    showToast("当前不可操作");
                }
            }
        });
    }

    // 打开activity通用方法
    private void openActivity(Class clz) {
        Intent intent = new Intent(ApplyNfcInfoActivity.this, clz);
        intent.putExtra("titlename", "申请标签");
        // They run the ordinary merchant's flow (type "0"); ApplyNfcActivity starts with no shop.
        intent.putExtra("type", "0").putExtra("shop", new ArrayList<>());
        startActivity(intent);
    }

    /**
     * 商户码状态变更
     */
    private void updateNfcStatus(final String operType) {
        // operType is the only parameter the request sends.
        HashMap<String, String> params = new HashMap<>();
        params.put("operType", operType);
        NetWorks.QrCodeStatusOpt(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData o) {
                // The box changes only when the reply code is "00". Any other code leaves it in
                // the state restored by the click handler.
                if (o.getCode().equals("00")) {
                    showToast(o.getMessage());
                    if(operType.equals("1")){
                        loginStatusBox.setChecked(true);
                    }else {
                        loginStatusBox.setChecked(false);
                    }
                }
            }
        });
    }

    /**
     * 查询商户码状态
     */
    private void loadMerchantStatus() {
        // The status query sends no parameters.
        NetWorks.CheckQrcMerStatus(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onError(Throwable e) {
                showError(e);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccess(CommonData o) {
                if (o.getCode().equals("00")) {
                    QrcMerStatus statusBean = GsonUtil.gsonToObject(o, QrcMerStatus.class);
                    if(statusBean!=null){
                        // 是否显示NFC
                        if(!StringUtils.isEmpty(statusBean.getIsShowNfc()) && statusBean.getIsShowNfc().equals("1")){
                            topLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }else{
                            topLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        // Both flags are reset before being recomputed, so a later reply whose
                        // flags are no longer "1" clears a true value left by an earlier load.
                        qrcDisabled = false;
                        canApplySticker = false;
                        // 判断是否符合申请条件且未申请
                        if(statusBean.getApplyQrcFlag().equals("1")
                                && statusBean.getOpenQrcFlag().equals("1")
                                && (StringUtils.isEmpty(statusBean.getQrcBusinessStatus()) || !statusBean.getQrcBusinessStatus().equals("1"))){
                            qrcDisabled = true;
                        }
                        // 是否能申请粘贴
                        if(!StringUtils.isEmpty(statusBean.getApplyStickerFlag()) && statusBean.getApplyStickerFlag().equals("1")){
                            canApplySticker = true;
                        }
                        // NFC状态
                        if(StringUtils.isEmpty(statusBean.getNfcQrcodeStatus())){
                            loginStatusBox.setChecked(false);
                        }else{
                            if(statusBean.getNfcQrcodeStatus().equals("0")){
                                loginStatusBox.setChecked(false);
                            }else if(statusBean.getNfcQrcodeStatus().equals("1")){
                                loginStatusBox.setChecked(true);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取地址列表
     */
    private void loadAddresses() {
        AccountApi.getInstance().queryUserAddress(ApplyNfcInfoActivity.this, new AccountApi.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                // A null result leaves hasAddress unchanged. A code other than "00" shows the
                // server message and also leaves it unchanged.
                if (data!=null) {
                    CommonData response = (CommonData) data;
                    if (response.getCode().equals("00")) {
                        List<UserAddress> list = (List<UserAddress>) GsonUtil.gsonToObjectList(response, UserAddress.class);
                        // A non-empty list sets true. A null or empty list sets false.
                        if(list!=null && list.size()>0){
                            hasAddress = true;
                        }else{
                            hasAddress = false;
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        });
    }

}
