/*
 * Shows the settlement card change records as a paged list with pull-to-refresh and load-more. The
 * records list is shared with the adapter: a refresh or any resume clears it and requests page 1.
 * Load-more increments pageNo and requests the next page only while that page does not pass the
 * pageCount from the last response. Successful pages are appended and a failed page rolls pageNo
 * back; both paths stop the refresh and loading indicators. Tapping a record's change action opens
 * BankCardNewActivity, and returning reloads from page 1 through onResume.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.BankCardRecord;
import com.bellebex.youyi.common.bean.BankCardRecordBean;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.BankCardRecordAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.RefreshLayout;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardChangeRecordActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        BankCardRecordAdapter.BankRecordChangeListener,RefreshLayout.OnLoadListener {
    /**
     * Owned by this activity and handed to the adapter; each change to it is followed by
     * setRecords.
     */
    private List<BankCardRecord> records = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private BankCardRecordAdapter recordAdapter;
    /**
     * This is the 1-based page to request next. pageCount stays 0 until the first successful
     * response, so load-more does nothing before then.
     */
    private int pageNo = 1;
    private int pageCount = 0;
    private OnViewClickListener backClickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            if (view.getId() == R.id.back) {
                ActivityStack.getInstance().finishActivity(BankCardChangeRecordActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changebank_record);
        initViews();
    }

    private void initViews() {
        TopView topView = ( (TopView) findViewById(R.id.top_view));
        topView.setOnclick(backClickListener);
        refreshLayout = (RefreshLayout) findViewById(R.id.order_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        recordAdapter = new BankCardRecordAdapter(this, records);
        recordAdapter.setOnItemChangeClickListener(this::onItemChange);

        ListView recordList = (ListView) findViewById(R.id.order_list);
        View footerView = LayoutInflater.from(this)
                .inflate(R.layout.listview_footer, null,
                        false);
        // Adding a footer before setAdapter makes ListView wrap the adapter so that footers can be
        // added later on older platform versions; removing it right away leaves no footer visible.
        recordList.addFooterView(footerView);
        recordList.setAdapter(recordAdapter);
        recordList.removeFooterView(footerView);
    }


    @Override
    public void onItemChange(int pos) {
        // The tapped position is not used, so every change action opens the same new-card screen.
        startActivity(new Intent(this,BankCardNewActivity.class));
    }

    /**
     * 请求数据
     */
    private void loadRecords() {
        AnalyticsTracker.trackCountEvent(
                "appChangeBankRecord",
                "结算卡变更记录查询");
        // The refresh spinner is shown for every request, including load-more ones.
        refreshLayout.setRefreshing(true);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", pageNo + "");
        // Pages hold 20 records each, and an empty checkStatus is sent rather than left out.
        params.put("pageSize", "20");
        params.put("checkStatus", "");
        NetWorks.QueryAccountBankCardRecord(params, this,
                new CommDataObserver<CommonData>(this) {
                    @Override
                    public void onCompleted() {
                        refreshLayout.setRefreshing(false);
                        if (refreshLayout.isLoading())
                            refreshLayout.setLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed page is taken back so the next load-more asks for the same page
                        // again; page 1 is never decremented.
                        if (pageNo > 1)
                            pageNo--;
                        refreshLayout.setRefreshing(false);
                        if (refreshLayout.isLoading())
                            refreshLayout.setLoading(false);
                    }

                    @Override
                    public void onSuccess(CommonData commonData) {
                        if ("00".equals(commonData.getCode())) {
                            BankCardRecordBean bean = GsonUtil.gsonToObject(
                                    commonData,
                                    BankCardRecordBean.class);
                            if (bean == null) {
                                return;
                            }
                            // pageCount arrives as a string and bounds the later load-more calls.
                            pageCount = Integer.parseInt(bean.getPageCount());
                            if (bean.getRecordList() != null &&
                                    bean.getRecordList()
                                            .size() > 0) {
                                // New records are appended after the earlier pages, so the list
                                // grows by up to 20 per load.
                                records.addAll(bean.getRecordList());
                                recordAdapter.setRecords(records);
                            } else {
                                records.clear();
                                recordAdapter.setRecords(records);
                                showToast("暂无记录");
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("结算卡变更记录查询");
        // Resets to page 1 on each resume, which also covers returning from BankCardNewActivity.
        pageNo = 1;
        records.clear();
        recordAdapter.setRecords(records);
        loadRecords();
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        records.clear();
        // The adapter is notified so the list stays consistent until the first page arrives.
        recordAdapter.setRecords(records);
        loadRecords();
    }

    @Override
    public void onLoad() {
        // Example: with pageCount 3 and pageNo 3, this makes pageNo 4, the check 3 >= 4 fails and
        // only the loading indicator is cleared; pageNo stays past the end until a refresh or
        // resume resets it.
        pageNo++;
        if (pageCount >= pageNo) {
            loadRecords();
        } else {
            refreshLayout.setLoading(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsTracker.trackPageEnd("结算卡变更记录查询");
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen through ActivityStack without setting a result.
        ActivityStack.getInstance().finishActivity(this);
    }
}
