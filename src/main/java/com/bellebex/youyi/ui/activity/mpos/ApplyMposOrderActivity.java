/*
 * Lists the user's terminal applications filtered by status. Two tabs choose status "0" or "1",
 * with pull-to-refresh and load-more paging of 20 rows. Tab clicks and refreshes go through
 * reload(), which resets to page 1 and empties the list before loadOrders() sends status, page and
 * size. onLoad() moves to the next page while it stays within the server's pageCount. Each request
 * remembers the status it asked for, and a reply that arrives after the tab changed is dropped.
 * Tapping a row opens ApplyMposOrderDetailsActivity with that row's bean.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QuerMPOSBean;
import com.bellebex.youyi.common.bean.QueryMposOrder;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.MposOrderAdapter;
import com.bellebex.youyi.ui.view.RefreshLayout;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own refresh and load-more listener for refreshLayout.
 */
public class ApplyMposOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private RefreshLayout refreshLayout;
    /**
     * The text and underline of the two tabs are restyled together when a tab is clicked.
     */
    private TextView sixTab;
    private View sixLine;
    private TextView fourTab;
    private View fourLine;
    private MposOrderAdapter adapter;
    private int pageNo = 1;
    private int pageCount = 0;
    /**
     * This list is shared with the adapter. It is changed in place and then passed to
     * adapter.setBeans, and onItemClick indexes it by position.
     */
    private ArrayList<QuerMPOSBean> orders = new ArrayList<>();
    //按申请状态筛选，由选中的标签决定
    private String applyStatus = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applympos_order);
        initView();
    }

    private void initView() {
        TopView topView1 = (TopView) findViewById(R.id.layout_top);
        topView1.setOnclick(tabClickListener);
        sixTab = (TextView) findViewById(R.id.detail_six);
        sixLine = findViewById(R.id.six_line);
        fourTab = (TextView) findViewById(R.id.detail_four);
        fourLine = findViewById(R.id.four_line);
        sixTab.setOnClickListener(tabClickListener);
        fourTab.setOnClickListener(tabClickListener);

        refreshLayout = (RefreshLayout) findViewById(R.id.list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        adapter = new MposOrderAdapter(this,orders);
        ListView listView = (ListView) findViewById(R.id.list_items);
        View foot = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(foot);
        listView.setAdapter(adapter);
        listView.removeFooterView(foot);
        listView.setOnItemClickListener((adapterView, view, position, id) -> onItemClick(adapterView,view,position,id));
        // The first load runs here with status "0" and page 1. onResume does not reload, so
        // returning to this screen keeps the current rows.
        loadOrders();
    }

    private void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (position != -1) {
            Intent intent = new Intent(this, ApplyMposOrderDetailsActivity.class);
            // The whole row bean is passed under the "applyno" extra.
            intent.putExtra("applyno", orders.get(position));
            startActivity(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * mPOS申请记录查询
     */
    private void loadOrders() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("applyStatus", this.applyStatus);
            // Captures the status at request time so onSuccess can tell whether the tab changed
            // while the request was running.
            final String requestedStatus = this.applyStatus;
            map.put("pageNo", "" + pageNo);
            map.put("pageSize", "20");
            NetWorks.ApplyList(map, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onCompleted() {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // Undoes the increment from onLoad() so the same page is asked for again. Page
                    // 1 is never lowered.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                    }
                }

                @Override
                public void onSuccess(CommonData data) {
                    // For example, a request for "0" whose reply arrives after the user switched
                    // to "1" is ignored, so old rows do not mix into the new tab. onCompleted
                    // still stops the spinners.
                    if (!requestedStatus.equals(applyStatus)) {
                        return;
                    }
                    if (data.getCode().equals("00")) {
                        QueryMposOrder mposOrderBean = GsonUtil.gsonToObject(data, QueryMposOrder.class);
                        // pageCount from the server caps load-more requests in
                        // onLoad().
                        pageCount = mposOrderBean.getPageCount();
                        if (mposOrderBean.getApplyList() != null && mposOrderBean.getApplyList().size() > 0) {
                            // When the server reports a single page, the current rows are dropped
                            // before appending, so that page replaces the list. With more pages,
                            // each reply is appended.
                            if (pageCount == 1) {
                                orders.clear();
                            }
                            List<QuerMPOSBean> querMPOSBeans = mposOrderBean.getApplyList();
                            for (int i = 0; i < querMPOSBeans.size(); i++) {
                                orders.add(querMPOSBeans.get(i));
                            }
                            adapter.setBeans(orders);
                        } else {
                            // An empty reply clears every row, even on a load-more, and shows a
                            // no-records toast.
                            orders.clear();
                            adapter.setBeans(orders);
                            showToast("暂无记录");
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are only printed, and the
            // spinners stay as they were.
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * Shared by the top bar back button and both tabs. Each tab sets applyStatus before reload()
     * so the new request carries it.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back://返回
                    onBackPressed();
                    break;
                case R.id.detail_six:
                    // Switching tabs resets pageNo and clears the current rows before the new
                    // status is loaded.
                    applyStatus = "0";
                    sixTab.setTextColor(getResources().getColor(R.color.red_light));
                    fourTab.setTextColor(getResources().getColor(R.color.text_black333));
                    sixLine.setVisibility(View.VISIBLE);
                    fourLine.setVisibility(View.GONE);
                    reload();
                    break;
                case R.id.detail_four:
                    applyStatus = "1";
                    sixTab.setTextColor(getResources().getColor(R.color.text_black333));
                    fourTab.setTextColor(getResources().getColor(R.color.red_light));
                    sixLine.setVisibility(View.GONE);
                    fourLine.setVisibility(View.VISIBLE);
                    reload();
                    break;
            }
        }
    };

    private void reload() {
        pageNo = 1;
        orders.clear();
        adapter.setBeans(orders);
        refreshLayout.setListViewFooterText("正在加载 ...");
        loadOrders();
    }

    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            refreshLayout.setLoading(false);
        }
    };

    @Override
    public void onLoad() {
        // pageNo is raised even when no request follows; a failed request lowers it again, and
        // reload() puts it back to 1.
        pageNo++;
        // For example, with pageCount 2 and pageNo raised to 3, the test 2 >= 3 fails. No request
        // is sent and the footer shows that loading is finished.
        if (pageCount >= pageNo) {
            refreshLayout.setListViewFooterText("正在加载 ...");
            loadOrders();
        } else {
            refreshLayout.setListViewFooterText("加载完成");
            loadHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

}
