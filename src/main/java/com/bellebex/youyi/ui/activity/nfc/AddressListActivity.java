/*
 * Shows the user's saved delivery addresses in a list, then either returns one to the caller or
 * opens an editor for it, depending on the boolean "select" extra. initProgressDialog wires the
 * title bar, the add button and the adapter once, from onCreate. onResume reloads the list from
 * AccountApi every time the screen becomes visible, so addresses added or edited in
 * AddressInsertActivity appear on return. The addresses field and the adapter's data are replaced
 * together on each successful load.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.UserAddress;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.listener.ItemClickListener;
import com.bellebex.youyi.ui.adapter.NfcAddressAdapter;
import com.bellebex.youyi.ui.view.ScrollviewListView;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseActivity {
    /**
     * Starts empty so the adapter built in initProgressDialog has a list before the first load
     * finishes; loadAddresses later swaps in a new list rather than filling this one.
     */
    private List<UserAddress> addresses = new ArrayList<>();
    private ScrollviewListView listView;

    private NfcAddressAdapter adapter;
    /**
     * Read once from the "select" extra, defaulting to false; it decides both the title and what
     * an item tap does.
     */
    Boolean selectMode;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.btn_add:
                    startActivity(new Intent(AddressListActivity.this, AddressInsertActivity.class).putExtra("titlename", "添加收货地址"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applynfc_addresslist);
        initProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("碰一碰地址列表");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("碰一碰地址列表");
        loadAddresses();
    }

    private void initProgressDialog() {
        TopView topView = (TopView) findViewById(R.id.topview);
        topView.setOnclick(clickListener);
        selectMode = getIntent().getBooleanExtra("select", false);
        adapter = new NfcAddressAdapter(this, addresses);

        listView = (ScrollviewListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        if (selectMode) {
            topView.setTitleText("选择收货地址");
            // In select mode the adapter is switched with setEditMode(true); what that changes in
            // each row is decided by NfcAddressAdapter.
            adapter.setEditMode(true);
        }
        findViewById(R.id.btn_add).setOnClickListener(clickListener);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(Object object) {
                // Select mode hands the tapped address back under the "address" key with RESULT_OK
                // and closes; ApplyNfcActivity reads that key for its request 102. Otherwise the
                // address is passed to AddressInsertActivity for editing.
                if (selectMode) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", (UserAddress) object);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    startActivity(new Intent(AddressListActivity.this, AddressInsertActivity.class).putExtra("address", (UserAddress) object).putExtra("titlename", "编辑收货地址"));
                }
            }
        });
    }

    private void loadAddresses() {
        AccountApi.getInstance().queryUserAddress(this, new AccountApi.DataCallback() {
            @Override
            public void onSuccess(Object rspData) {
                // A null response does nothing; only code "00" is parsed, and any other code shows
                // the server message.
                if (rspData != null) {
                    CommonData data = (CommonData) rspData;
                    if (data.getCode().equals("00")) {
                        addresses = (List<UserAddress>) GsonUtil.gsonToObjectList(data, UserAddress.class);
                        if (addresses != null && addresses.size() > 0) {
                            adapter.setAddresses(addresses);
                        } else {
                            // A null or empty result is replaced with a fresh empty list.
                            addresses = new ArrayList<>();
                            adapter.setAddresses(addresses);
                            showToast("暂无记录");
                        }
                    } else {
                        showToast(data.getMessage());
                    }
                }
            }
        });
    }
}
