/*
 * Assembles and submits an application for tags for a list of shops delivered to a chosen address.
 * The shop list arrives in the "shop" extra, and the "type" extra picks the endpoint: "0" calls
 * Apply, "1" calls ApplyChain, and anything else is refused. A default address is loaded on
 * creation; the user may pick another through AddressListActivity (request 102) and add shops
 * through NfcMyShopListActivity (request 101), and the two submit buttons differ only in the
 * team-leader flag sent. Leaving by the title-bar back button or the back key returns the
 * adapter's current shop list to the caller.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.ApplyShopInfo;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.NfcAddShopInfo;
import com.bellebex.youyi.common.bean.QueryNfcMyShopBean;
import com.bellebex.youyi.common.bean.UserAddress;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.mine.SuccessResult2Activity;
import com.bellebex.youyi.ui.adapter.NfcAddShopAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.ScrollviewListView;
import com.bellebex.youyi.ui.view.TopView;
import com.yzy.voice.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplyNfcActivity extends BaseActivity {
    private TopView topView;
    /**
     * Null until loadDefaultAddress or the address picker sets it; both submit buttons refuse to
     * send while it is null.
     */
    private UserAddress address;
    private TextView tv_Name, tv_phone, tv_address;
    private ScrollviewListView mListView;
    private NfcAddShopAdapter mShopAdapter;
    /**
     * Holds the shops shown and submitted; before a merge and before returning, it is reassigned
     * from mShopAdapter.getShops() so changes made in the adapter are kept.
     */
    private List<QueryNfcMyShopBean> shopList = new ArrayList<QueryNfcMyShopBean>();
    /**
     * Taken from the "type" extra; it chooses the title, is forwarded to both pickers and decides
     * which endpoint submitApply calls.
     */
    private String type;

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case com.bellebex.youyi.R.id.back:
                    // The back button returns the shop list as the result, the same as the back
                    // key in dispatchKeyEvent.
                    initProgressDialog();
                    break;
                case com.bellebex.youyi.R.id.add_shop://添加店铺

                    startActivityForResult(new Intent(ApplyNfcActivity.this, NfcMyShopListActivity.class).putExtra("select", true).putExtra("type", type), 101);

                    break;
                case com.bellebex.youyi.R.id.rl_address:
                    startActivityForResult(new Intent(ApplyNfcActivity.this, AddressListActivity.class).putExtra("type", type).putExtra("select", true), 102);

                    break;
                case com.bellebex.youyi.R.id.add_team://团队长
                    if (address != null) {
                        if (shopList != null && shopList.size() > 0) {
                            // The add_team button sends "1" as the team-leader flag and the add
                            // button sends "0"; the endpoint still follows the type extra, not the
                            // button.
                            submitApply("1");
                        } else {
                            showToast("请添加店铺！");
                        }
                    } else {
                        showToast("收货地址不能为空！");
                    }

                    break;
                case R.id.add://商户 普通网点

                    if (address != null) {
                        if (shopList != null && shopList.size() > 0) {
                            submitApply("0");
                        } else {
                            showToast("请添加店铺！");
                        }
                    } else {
                        showToast("收货地址不能为空！");
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bellebex.youyi.R.layout.activity_apply_nfc);
        initViews();
    }

    private void initViews() {
        topView = (TopView) findViewById(com.bellebex.youyi.R.id.topview);
        topView.setOnclick(clickListener);
        type = getIntent().getStringExtra("type");
        List<QueryNfcMyShopBean> datas = (List<QueryNfcMyShopBean>) getIntent().getSerializableExtra("shop");
        // On first load shopList is empty, so removeAll removes nothing. The same remove-then-add
        // pattern in onActivityResult drops incoming shops that are equal (by equals) to ones
        // already listed before appending.
        datas.removeAll(shopList);
        shopList.addAll(datas);
        if ("0".equals(type)) {
            topView.setTitleText("普通商户申请标签");
        } else if ("1".equals(type)) {
            topView.setTitleText("申请标签");
        }

        tv_Name = (TextView) findViewById(com.bellebex.youyi.R.id.type_);
        tv_phone = (TextView) findViewById(com.bellebex.youyi.R.id.phone_);
        tv_address = (TextView) findViewById(com.bellebex.youyi.R.id.address_);
        mListView = (ScrollviewListView) findViewById(com.bellebex.youyi.R.id.shop_listview);
        // The adapter receives shopList itself, so entries added above show on the first draw.
        mShopAdapter = new NfcAddShopAdapter(shopList, ApplyNfcActivity.this);
        mListView.setAdapter(mShopAdapter);

        findViewById(com.bellebex.youyi.R.id.rl_address).setOnClickListener(clickListener);
        findViewById(com.bellebex.youyi.R.id.add_shop).setOnClickListener(clickListener);
        findViewById(R.id.add).setOnClickListener(clickListener);
        findViewById(com.bellebex.youyi.R.id.add_team).setOnClickListener(clickListener);
        loadDefaultAddress();

    }

    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tv_Name.setText(address.getRealName());
            tv_phone.setText(address.getMobile());
            tv_address.setText(address.getDetailAddress());
        }
    };

    void initProgressDialog() {
        // Takes the adapter's list so that per-shop changes made in the rows are what the caller
        // receives.
        shopList = mShopAdapter.getShops();
        Intent intent = new Intent();
        intent.putExtra("shop", (Serializable) shopList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The back key is consumed on both press and release, so the default back handling never runs;
     * the result is sent only on release, once per press.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {

            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    initProgressDialog();
                }
                return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        if (requestCode == 102) {//选择地址
            if (resultCode == RESULT_OK) {
                Bundle mybundle = i.getExtras();
                address = (UserAddress) mybundle.getSerializable("address");
                if (address != null) {
                    mhandler.sendEmptyMessage(11);
                }
            }
        } else if (requestCode == 101) {

            if (resultCode == RESULT_OK) {
                List<QueryNfcMyShopBean> dataList = (List<QueryNfcMyShopBean>) i.getSerializableExtra("shop");
                // Merge example: if the adapter holds shops A and B and the picker returns B and
                // C, B is dropped from the incoming list and the result is A, B, C.
                shopList = mShopAdapter.getShops();
                dataList.removeAll(shopList);
                shopList.addAll(dataList);
            }
            // Runs even when the picker was cancelled, re-applying the current list to the
            // adapter.
            mShopAdapter.setShops(shopList);
        }
    }


    private void loadDefaultAddress() {
        AccountApi.getInstance().queryUserAddress(this, rspData -> {
            if (rspData != null) {
                CommonData data = (CommonData) rspData;
                if (data.getCode().equals("00")) {
                    List<UserAddress> addresses = (List<UserAddress>) GsonUtil.gsonToObjectList(data, UserAddress.class);
                    // Picks the first entry whose isDefault is "1". If none is marked, the first
                    // address is used, and an empty list shows a toast asking for a default
                    // address.
                    for (int i = 0; i < addresses.size(); i++) {
                        if (addresses.get(i).getIsDefault().equals("1")) {
                            address = addresses.get(i);
                            mhandler.sendEmptyMessage(11);
                            break;
                        }
                    }
                    if (address == null) {
                        if (addresses.size() > 0) {
                            address = addresses.get(0);
                            mhandler.sendEmptyMessage(11);
                        } else {
                            showToast("请设置默认地址");
                        }
                    }
                } else {
                    showToast(data.getMessage());
                }
            }


        });
    }


    private void submitApply(String type) {
        showProgress();
        // applyNum is always "1"; each shop in shopList becomes an ApplyShopInfo, with its count
        // converted to a string quantity and its id used as storeId.
        NfcAddShopInfo info = new NfcAddShopInfo();
        info.setAddrId(address.getId());
        info.setForTeamLeader(type);//0普通商户   1 团队长
        info.setApplyNum("1");//次数
        List<ApplyShopInfo> list = new ArrayList<ApplyShopInfo>();
        for (QueryNfcMyShopBean nfcShopInfo : shopList) {
            ApplyShopInfo shopInfo = new ApplyShopInfo();
            shopInfo.setQuantity(nfcShopInfo.getCount() + "");
            shopInfo.setStoreId(nfcShopInfo.getId());
            list.add(shopInfo);
        }
        info.setNfcStoreList(list);

        // The endpoint depends on this.type from the intent, not on the parameter, which only sets
        // the team-leader flag.
        if ("0".equals(this.type)) {
            NetWorks.Apply(info, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onCompleted() {
                    dismissProgress();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData rspData) {
                    AnalyticsTracker.trackCountEvent("appnfcApplyCard",rspData.getMessage());
                    if (AppConfig.channel.equals(rspData.getCode())) {
                        showToast(rspData.getMessage());
                        // On success the plain application simply closes this screen, with no
                        // result set.
                        finish();
                    }
                }
            });
        } else if ("1".equals(this.type)) {
            NetWorks.ApplyChain(info, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onCompleted() {
                    dismissProgress();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData rspData) {
                    AnalyticsTracker.trackCountEvent("appnfcApplyCard",rspData.getMessage());
                    if (AppConfig.channel.equals(rspData.getCode())) {
                        showToast(rspData.getMessage());
                        // The chain path shows a success screen, then closes both
                        // NfcSelectShopActivity and this activity through ActivityStack.
                        startActivity(new Intent(ApplyNfcActivity.this, SuccessResult2Activity.class).putExtra("message", "申请碰一碰标签成功"));
                        ActivityStack.getInstance().finishActivity(NfcSelectShopActivity.class);
                        ActivityStack.getInstance().finishActivity(ApplyNfcActivity.this);

                    }
                }
            });
        } else {
            // An unknown type sends nothing, so the progress dialog shown at the top is dismissed
            // here, since no observer will do it.
            dismissProgress();
            showToast("请返回重试!");

        }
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
