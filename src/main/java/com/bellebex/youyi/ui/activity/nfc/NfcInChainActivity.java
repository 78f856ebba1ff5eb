/*
 * Entry screen for chain NFC shops: every screen it opens gets "type" "1". onResume queries the
 * user's addresses and sets hasAddress from the reply. That flag tells the add-shop screen whether
 * an address exists, and it decides whether applying for tags goes to shop selection or to address
 * entry first. The query is asynchronous, so a click before its reply uses the previous value,
 * which is false on the first visit.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.UserAddress;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.List;

/**
 * 连锁商户碰一碰: the entry of the chain (type "1") NFC application: add a shop, apply for tags for
 * the shops (after a delivery address is set), the application records, and 我的店铺.
 */
public class NfcInChainActivity extends BaseActivity {

    /** Refreshed on every resume, so an address added meanwhile counts. */
    private boolean hasAddress = false;

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.add_shop:
                    // hasAddress is read at click time, so the extra carries the value from the
                    // last completed address query.
                    startActivity(new Intent(NfcInChainActivity.this, AddNfcShopActivity.class)
                            .putExtra("type", "1").putExtra("titlename", "添加店铺").putExtra("ishasaddress", hasAddress));
                    break;
                case R.id.apply_nfc:
                    // The same next step as after adding a shop: pick shops, or first add an address.
                    startActivity(new Intent(NfcInChainActivity.this, hasAddress ? NfcSelectShopActivity.class : AddressInsertActivity.class)
                            .putExtra("type", "1").putExtra("titlename", "申请标签").putExtra("select", true));
                    break;
                case R.id.apply_order:
                    // Unlike the apply path, the order list and the shop list below get no
                    // "select" or "titlename" extra.
                    startActivity(new Intent(NfcInChainActivity.this, ApplyNfcOrderActivity.class).putExtra("type", "1"));
                    break;
                case R.id.my_shops:
                    startActivity(new Intent(NfcInChainActivity.this, NfcSelectShopActivity.class).putExtra("type", "1"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_in_chain);
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        findViewById(R.id.add_shop).setOnClickListener(clickListener);
        findViewById(R.id.apply_nfc).setOnClickListener(clickListener);
        findViewById(R.id.apply_order).setOnClickListener(clickListener);
        findViewById(R.id.my_shops).setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a "00" reply changes hasAddress, and a failed query keeps the previous value.
        AccountApi.getInstance().queryUserAddress(this, new AccountApi.DataCallback<CommonData>() {
            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    List<UserAddress> list = GsonUtil.gsonToObjectList(data, UserAddress.class);
                    // A null or empty list sets false, for example after the last address is
                    // removed, so the next apply click goes to AddressInsertActivity.
                    hasAddress = list != null && list.size() > 0;
                }
            }
        });
    }
}
