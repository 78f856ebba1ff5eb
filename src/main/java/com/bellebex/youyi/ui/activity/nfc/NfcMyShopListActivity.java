/*
 * Lists the merchant's shops and, in select mode, returns the ticked ones. onCreate builds the
 * adapter over an empty list and sets its edit mode from the "select" extra. It then loads either
 * the chain list (type "1") or the ordinary list (any other type, including none), and both
 * loaders hand their list to showShops. The add button returns the adapter's selection with
 * RESULT_OK and closes, or shows a toast and stays when nothing is ticked.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QueryNfcMyShop;
import com.bellebex.youyi.common.bean.QueryNfcMyShopBean;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.NfcShopAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的店铺 picker: the merchant's shops of "type" ("0" ordinary, "1" chain) with check boxes when
 * "select" is set; the button returns the checked shops to the caller as "shop".
 */
public class NfcMyShopListActivity extends BaseActivity {

    /**
     * The list starts empty so the adapter has one before any reply arrives, and showShops
     * replaces it.
     */
    private List<QueryNfcMyShopBean> shopList = new ArrayList<>();
    private NfcShopAdapter shopAdapter;

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.btn_add:
                    List<QueryNfcMyShopBean> selected = shopAdapter.getSelectedShops();
                    // An empty selection keeps the screen open, and that includes a list that
                    // never loaded.
                    if (selected.size() > 0) {
                        // The list is cast to Serializable to fit putExtra, and the caller reads
                        // it under the key "shop".
                        setResult(RESULT_OK, new Intent().putExtra("shop", (Serializable) selected));
                        finish();
                    } else {
                        showToast("请选择店铺！");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_my_shop_list);
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        findViewById(R.id.btn_add).setOnClickListener(clickListener);
        shopAdapter = new NfcShopAdapter(this, shopList);
        // Without the "select" extra, edit mode is false.
        shopAdapter.setEditMode(getIntent().getBooleanExtra("select", false));
        ((ListView) findViewById(R.id.shop_list)).setAdapter(shopAdapter);
        // Only the exact string "1" picks the chain list.
        if ("1".equals(getIntent().getStringExtra("type"))) {
            loadChainShops();
        } else {
            loadShops();
        }
    }

    private void loadShops() {
        NetWorks.ListNfcStoreName(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    showShops(GsonUtil.gsonToObjectList(data, QueryNfcMyShopBean.class));
                }
            }
        });
    }

    private void loadChainShops() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", "1");
        // Only the first page of up to 100 shops is requested, so shops beyond that are not
        // fetched.
        params.put("pageSize", "100");
        NetWorks.NfcStoreListChain(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    QueryNfcMyShop shops = GsonUtil.gsonToObject(data, QueryNfcMyShop.class);
                    // A reply that parses to null is passed on as null, and showShops treats it as
                    // empty.
                    showShops(shops == null ? null : shops.getList());
                }
            }
        });
    }

    private void showShops(List<QueryNfcMyShopBean> list) {
        // On a null or empty list the toast shows and the adapter keeps whatever it showed before.
        if (list == null || list.size() == 0) {
            showToast("暂无记录");
            return;
        }
        shopList = list;
        shopAdapter.setData(shopList);
    }
}
