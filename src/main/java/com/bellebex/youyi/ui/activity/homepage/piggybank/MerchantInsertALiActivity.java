/*
 * Loads the Alipay business categories into a single-choice list and submits the chosen category's
 * classId to AlipayInsert. A row tap only records the choice in selectedIndex and in the adapter's
 * highlight; nothing is sent until the submit button is pressed. The categories list is final and
 * filled in place, so the adapter built in onCreate keeps showing it after each load. A successful
 * insert shows the server message and closes the screen.
 */
package com.bellebex.youyi.ui.activity.homepage.piggybank;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.HsyMccAliList;
import com.bellebex.youyi.common.bean.HsyWXSecond;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.SecondCategoryAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付宝报备: the merchant picks its Alipay business category and is reported to the Alipay
 * channel with it (AlipayInsert).
 */
public class MerchantInsertALiActivity extends BaseActivity {
    /**
     * Filled in place with clear and addAll rather than replaced, because the adapter holds this
     * exact list object.
     */
    private final List<HsyWXSecond> categories = new ArrayList<>();
    private SecondCategoryAdapter categoryAdapter;
    /**
     * -1 means nothing has been chosen; submit refuses to send until a row has been tapped.
     */
    private int selectedIndex = -1;

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.btn_submit:
                    submit();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_insert_ali);
        ((TopView) findViewById(R.id.top_view)).setOnclick(clickListener);
        findViewById(R.id.btn_submit).setOnClickListener(clickListener);
        ListView listView = findViewById(R.id.listview);
        categoryAdapter = new SecondCategoryAdapter(this, categories);
        // No row is highlighted until the user picks one.
        categoryAdapter.setSelectedIndex(-1);
        listView.setAdapter(categoryAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Stored apart from the adapter so that submit can read it. Tapping the third row
            // stores 2, and submit then sends categories.get(2).getClassId().
            selectedIndex = position;
            categoryAdapter.setSelectedIndex(position);
        });
        loadCategories();
    }

    private void loadCategories() {
        NetWorks.FindAlipayClass(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                // Success here is a reply code equal to AppConfig.channel; any other code leaves
                // the list as it was.
                if (AppConfig.channel.equals(data.getCode())) {
                    HsyMccAliList list = GsonUtil.gsonToObject(data, HsyMccAliList.class);
                    // Clearing first keeps a repeated load from appending duplicate rows.
                    categories.clear();
                    categories.addAll(list.getMccInfoList());
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void submit() {
        // With no selection, a toast asks the user to choose and no request is made.
        if (selectedIndex < 0) {
            showToast(getString(R.string.screens1_choose_category));
            return;
        }
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("classId", categories.get(selectedIndex).getClassId());
        NetWorks.AlipayInsert(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                // The base observer's error handling runs before the progress indicator is hidden.
                super.onError(e);
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                // Other codes were shown as a toast already; the form stays for another try.
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast(data.getMessage());
                    finish();
                }
            }
        });
    }
}
