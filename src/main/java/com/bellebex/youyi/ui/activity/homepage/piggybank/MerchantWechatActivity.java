/*
 * Reports the merchant to the WeChat channel under a chosen category in two picks:
 * loadSecondClasses fills the upper list once, a tap there loads that item's third-level list by
 * its mcc, a tap on the lower list records thirdIndex, and submit sends that item's classId
 * through WxInsert. Replies count only when their code equals AppConfig.channel. thirdIndex is the
 * only gate for submitting, and each new second-level pick resets it to -1.
 */
package com.bellebex.youyi.ui.activity.homepage.piggybank;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.HsyWXSecond;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.SecondCategoryAdapter;
import com.bellebex.youyi.ui.adapter.WxSecondAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信报备: the merchant picks a WeChat second-level industry, then one of its third-level
 * categories, and is reported to the WeChat channel with it (WxInsert).
 */
public class MerchantWechatActivity extends BaseActivity {
    /**
     * Replaced as a whole on each load, so the adapter is handed the new list through setItems.
     */
    private List<HsyWXSecond> secondClasses = new ArrayList<>();
    /**
     * Shared by reference with thirdAdapter and changed in place, so the adapter only needs
     * notifyDataSetChanged.
     */
    private final List<HsyWXSecond> thirdClasses = new ArrayList<>();
    private WxSecondAdapter secondAdapter;
    private SecondCategoryAdapter thirdAdapter;
    /**
     * Index into thirdClasses; -1 while nothing is chosen.
     */
    private int thirdIndex = -1;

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
        setContentView(R.layout.activity_merchant_wechat);
        ((TopView) findViewById(R.id.top_view)).setOnclick(clickListener);
        findViewById(R.id.btn_submit).setOnClickListener(clickListener);

        ListView secondList = findViewById(R.id.listview_second);
        secondAdapter = new WxSecondAdapter(this, secondClasses);
        // -1 leaves no row highlighted.
        secondAdapter.setSelectedIndex(-1);
        secondList.setAdapter(secondAdapter);
        secondList.setOnItemClickListener((parent, view, position, id) -> {
            secondAdapter.setSelectedIndex(position);
            loadThirdClasses(secondClasses.get(position).getMcc());
        });

        ListView thirdList = findViewById(R.id.listview_third);
        thirdAdapter = new SecondCategoryAdapter(this, thirdClasses);
        thirdAdapter.setSelectedIndex(-1);
        thirdList.setAdapter(thirdAdapter);
        thirdList.setOnItemClickListener((parent, view, position, id) -> {
            thirdIndex = position;
            thirdAdapter.setSelectedIndex(position);
        });
        loadSecondClasses();
    }

    private void loadSecondClasses() {
        NetWorks.FindWxTowClass(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if (AppConfig.channel.equals(data.getCode())) {
                    List<HsyWXSecond> list = GsonUtil.gsonToObjectList(data, HsyWXSecond.class);
                    // A null parse becomes an empty list, so the adapter and the click handler
                    // always have a list to index.
                    secondClasses = list == null ? new ArrayList<HsyWXSecond>() : list;
                    secondAdapter.setItems(secondClasses);
                }
            }
        });
    }

    /** A new second-level industry replaces the third-level list and clears its choice. */
    private void loadThirdClasses(String secondMcc) {
        // Cleared before the request, so until the reply arrives the list is empty and submit
        // refuses with a toast instead of sending a classId from the previous industry.
        thirdIndex = -1;
        thirdClasses.clear();
        thirdAdapter.setSelectedIndex(-1);
        Map<String, String> params = new HashMap<>();
        params.put("mcc", secondMcc);
        NetWorks.FindWxThreeClass(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if (AppConfig.channel.equals(data.getCode())) {
                    List<HsyWXSecond> list = GsonUtil.gsonToObjectList(data, HsyWXSecond.class);
                    // Cleared again here so the list holds only this reply's items, even if
                    // another reply filled it in the meantime.
                    thirdClasses.clear();
                    thirdClasses.addAll(list == null ? new ArrayList<HsyWXSecond>() : list);
                    thirdAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void submit() {
        if (thirdIndex < 0) {
            showToast(getString(R.string.screens1_choose_category));
            return;
        }
        showProgress();
        Map<String, String> params = new HashMap<>();
        // Precondition: thirdIndex points into thirdClasses; the guard above and the reset in
        // loadThirdClasses keep it so.
        params.put("classId", thirdClasses.get(thirdIndex).getClassId());
        NetWorks.WxInsert(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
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
