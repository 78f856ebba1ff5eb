/*
 * Shows the merchant's NFC shops, either ordinary shops (type "0") or chain shops (type "1"),
 * loads them from the server, and lets the user cancel a shop or pick shops to apply for tags. The
 * intent extras "type" and "select" decide which list loads, the title, and whether the adapter
 * offers deleting or selecting. shopList is replaced on every load and handed to the adapter.
 * Picked shops go to ApplyNfcActivity, and the list it returns decides which shops stay marked.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QueryNfcMyShop;
import com.bellebex.youyi.common.bean.QueryNfcMyShopBean;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.NfcShopAdapter;
import com.bellebex.youyi.ui.view.TopView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择标签或者申请标签门店列表
 */
public class NfcSelectShopActivity extends BaseActivity {

    /**
     * Each load replaces this list instead of filling it in place, so the adapter must be given
     * the new list through setData every time.
     */
    private List<QueryNfcMyShopBean> shopList = new ArrayList<>();
    private NfcShopAdapter shopAdapter;

    private ListView shopListView;
    private Button addButton;

    private Boolean selectMode = false; //是否为选择模式
    /**
     * Refreshed from the adapter on every add click and sent to ApplyNfcActivity as an extra.
     */
    private List<QueryNfcMyShopBean> selectedShops = new ArrayList<>();
    /**
     * initProgressDialog overwrites this with the intent's "type" extra before it is read; if that
     * extra is absent it becomes null and no list is loaded.
     */
    private String shopType = "1"; //默认为连锁门店

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_select_shoplist);
        // Must run before the branch below because it copies the intent's type into shopType, so
        // the default "1" never decides which list loads.
        initProgressDialog();
        if ("0".equals(shopType)) {
            loadShops();
        } else if ("1".equals(shopType)) {
            loadChainShops();
        }
    }

    private void initProgressDialog() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        selectMode = getIntent().getBooleanExtra("select",false);
        shopType = getIntent().getStringExtra("type");
        addButton = (Button) findViewById(R.id.btn_add);
        shopAdapter = new NfcShopAdapter(NfcSelectShopActivity.this, shopList);
        shopListView = (ListView) findViewById(R.id.shop_list);
        shopListView.setAdapter(shopAdapter);
        // A delete tap reports an adapter position, which cancelShop uses as an index into
        // shopList.
        shopAdapter.setmOnMyDeleteClickListener(this::cancelShop);
        if ("0".equals(shopType)) {
            topView.setTitleText("普通商户店铺列表");
            shopAdapter.setDeleteMode(true);
        } else if ("1".equals(shopType)) {
            topView.setTitleText("我的店铺");
            shopAdapter.setDeleteMode(false);
        }
        // Checked after the type branch so the apply title replaces the type title; the delete
        // mode set above is kept.
        if (selectMode) {
            topView.setTitleText("申请标签");
            shopAdapter.setEditMode(true);
        }
        addButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_add:
                    selectedShops = shopAdapter.getSelectedShops();
                    // At least one shop must be ticked. The list is cast to Serializable so it can
                    // travel as an extra, and request code 102 links the reply to
                    // onActivityResult.
                    if (selectedShops.size() > 0) {
                        Intent intent = new Intent(NfcSelectShopActivity.this, ApplyNfcActivity.class);
                        intent.putExtra("titlename", "申请标签");
                        intent.putExtra("shop", (Serializable) selectedShops);
                        intent.putExtra("type", shopType);
                        startActivityForResult(intent, 102);
                    } else {
                        showToast("请选择店铺！");
                    }
                    break;

                case R.id.back:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // Selection is rebuilt by shop name: each shop is first unticked, then ticked if
                // any returned shop has the same NfcMerName. Example: list A, B, C and returned
                // [C] leaves only C ticked.
                List<QueryNfcMyShopBean> list = (List<QueryNfcMyShopBean>) data.getSerializableExtra("shop");
                for (int x = 0; x < shopList.size(); x++) {
                    shopList.get(x).setSelect(false);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getNfcMerName().equals(shopList.get(x).getNfcMerName())) {
                            shopList.get(x).setSelect(true);
                        }
                    }
                }
            }
            // Runs for request 102 whatever the result code, so a cancelled screen still redraws
            // with the current marks.
            shopAdapter.setData(shopList);
        }
    }

    /**
     * 获取门店列表信息
     */
    private void loadShops() {
        NetWorks.ListNfcStoreName(null, NfcSelectShopActivity.this, new CommDataObserver<CommonData>(NfcSelectShopActivity.this) {
            @Override
            public void onSuccess(CommonData commonData) {
                if (commonData.getCode().equals("00")) {
                    // Only code "00" updates the list, and any other code keeps the old one. A
                    // null or empty result still reaches the adapter before the toast.
                    shopList = GsonUtil.gsonToObjectList(commonData, QueryNfcMyShopBean.class);
                    shopAdapter.setData(shopList);
                    if (shopList == null || shopList.size() <= 0) {
                        showToast("暂无记录");
                    }
                }
            }
        });
    }

    /**
     * 获取连锁商户门店列表信息
     */
    private void loadChainShops() {
        HashMap<String, String> params = new HashMap<>();
        // Asks for the first page of up to 100 chain shops; no later page is requested.
        params.put("pageNo","1");
        params.put("pageSize","100");
        NetWorks.NfcStoreListChain(params, NfcSelectShopActivity.this, new CommDataObserver<CommonData>(NfcSelectShopActivity.this) {
            @Override
            public void onSuccess(CommonData commonData) {
                if (commonData.getCode().equals("00")) {
                    QueryNfcMyShop shopBean = GsonUtil.gsonToObject(commonData, QueryNfcMyShop.class);
                    shopList = shopBean.getList();
                    shopAdapter.setData(shopList);
                    if (shopList == null || shopList.size() <= 0) {
                        showToast("暂无记录");
                    }
                }
            }
        });
    }

    /**
     * 注销店铺: an ordinary shop through CancelNfcStoreName, a chain shop through stopIndirectShop;
     * the list reloads once it is gone.
     */
    private void cancelShop(int position) {
        HashMap<String, String> params = new HashMap<>();
        // position comes from the adapter and must still be a valid index into the current
        // shopList.
        params.put("nfcStoreId", shopList.get(position).getId());
        // One observer serves both cancel endpoints and, on "00", reloads whichever list matches
        // shopType.
        CommDataObserver<CommonData> observer = new CommDataObserver<CommonData>(NfcSelectShopActivity.this) {
            @Override
            public void onSuccess(CommonData commonData) {
                if (commonData.getCode().equals("00")) {
                    showToast(commonData.getMessage());
                    if ("0".equals(shopType)) {
                        loadShops();
                    } else {
                        loadChainShops();
                    }
                }
            }
        };
        if ("0".equals(shopType)) {
            NetWorks.CancelNfcStoreName(params, NfcSelectShopActivity.this, observer);
        } else {
            NetWorks.stopIndirectShop(params, NfcSelectShopActivity.this, observer);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with trackPageStart in onResume, so the tracked page time covers only the period
        // when the list is visible.
        AnalyticsTracker.trackPageEnd("碰一碰我的店铺列表");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("碰一碰我的店铺列表");
    }
}
