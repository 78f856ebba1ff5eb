/*
 * Shows a paged list of device-replacement applications fetched from the server, and opens a
 * detail screen for a tapped row. Every resume and every pull-to-refresh calls reload(), which
 * goes back to page 1, empties the shared list and requests it again. Scrolling to the end calls
 * onLoad(), which asks for the next page only while pageNo stays within the pageCount saved from
 * the last good reply. All replies go through one observer, which appends rows to the list the
 * adapter holds and stops the refresh and load spinners on completion or error.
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

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.ChangeMposOrderBean;
import com.bellebex.youyi.common.bean.ChangeMposOrderBeanInfo;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.ChangeMposOrderAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.RefreshLayout;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own refresh and load-more listener, so refreshLayout calls onRefresh() and
 * onLoad() back here.
 */
public class ApplyChangeMposOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    /**
     * This list is shared with the adapter and is indexed by ListView position in onItemClick.
     * Change it in place and then call adapter.setData so the rows stay in step.
     */
    private List<ChangeMposOrderBeanInfo> changeOrders = new ArrayList<>();
    private ChangeMposOrderAdapter adapter;
    /**
     * 1-based page that loadReplaceList() sends. onLoad raises it, onError lowers it back after a
     * failed load-more, and reload resets it.
     */
    private int pageNo = 1;
    /**
     * Upper bound for paging in onLoad(), from the reply's pageCount.
     */
    private int pageCount = 0;
    private RefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mpos_order);
        initView();
    }

    private void initView() {
        TopView topView1 = (TopView) findViewById(R.id.layout_top);
        topView1.setOnclick(backClickListener);
        refreshLayout = (RefreshLayout) findViewById(R.id.list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        ListView listView = (ListView) findViewById(R.id.list_items);
        // The footer view is added and then removed at once, so this screen shows no footer from
        // it.
        View foot = LayoutInflater.from(this).inflate(R.layout.listview_footer,null,false);
        listView.addFooterView(foot);
        listView.removeFooterView(foot);
        // The adapter is built on this list; reload() clears it in place and onSuccess appends
        // to it.
        adapter = new ChangeMposOrderAdapter(this,changeOrders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent,view,position,id));
    }

    private void onItemClick(AdapterView parent, View view , int position, long id) {
        // The tapped row's bean is passed under the "tag" extra, which the detail screen reads
        // back as a Serializable.
        if (position != -1) {
            startActivity(new Intent(this, ApplyChangeMposOrderDetailsActivity.class).putExtra("tag",changeOrders.get(position)));
        }
    }

    /**
     * 换机申请记录查询
     */
    private void loadReplaceList() {
        Map<String,String> map = new HashMap();
        // The page is sent as a decimal string with a fixed size of 20, for example pageNo 3 sends
        // "3" and "20".
        map.put("pageNo",""+pageNo);
        map.put("pageSize","20");
        NetWorks.ReplaceApplyList(map,this,new CommDataObserver<CommonData>(this){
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
                // Undoes the increment from onLoad() so the next scroll asks for the same page
                // again. Page 1 is never lowered.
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
                // Only a "00" code is read. Any other code leaves the rows and pageCount as they
                // were.
                if ("00".equals(data.getCode())) {
                    ChangeMposOrderBean mposOrderBean = GsonUtil.gsonToObject(data, ChangeMposOrderBean.class);
                    // pageCount is stored before the rows are checked, so even an empty reply
                    // updates the paging limit.
                    pageCount = mposOrderBean.getPageCount();
                    if (mposOrderBean.getReplaceList() != null && mposOrderBean.getReplaceList().size() > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Each page is appended; reload() clears the list for page 1.
                        changeOrders.addAll(mposOrderBean.getReplaceList());
                        adapter.setData(changeOrders);
                    }else {
                        // An empty page hides the whole refresh layout, including rows already
                        // shown from earlier pages.
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("设备管理");
        // Page 1 is fetched again each time the screen comes to the front, for example on return
        // from the detail screen.
        reload();
    }


    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("设备管理");
    }

    @Override
    public void onRefresh() {
        reload();
    }
    /**
     * Handles the top bar. Only the back button id is acted on, and other ids are ignored.
     */
    private OnViewClickListener backClickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.back://返回
                    onBackPressed();
                    break;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            refreshLayout.setLoading(false);
        }
    };

    @Override
    public void onLoad() {
        // pageNo is raised even when no request follows; a failed request lowers it again, and
        // reload() sets it back to 1.
        pageNo++;
        // For example, with pageCount 3 and pageNo raised from 3 to 4, the test 3 >= 4 fails. No
        // request is sent and the footer shows that loading is finished.
        if (pageCount >= pageNo) {
            refreshLayout.setListViewFooterText("正在加载 ...");
            loadReplaceList();
        } else {
            refreshLayout.setListViewFooterText("加载完成");
            loadHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void reload() {
        pageNo = 1;
        refreshLayout.setListViewFooterText("正在加载 ...");
        // Clearing before the request means the page-1 reply appends to an empty list instead of
        // adding the same rows twice.
        changeOrders.clear();
        adapter.setData(changeOrders);
        loadReplaceList();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through ActivityStack, which finishes this activity, instead of the
        // default back handling.
        ActivityStack.getInstance().finishActivity(this);
    }


}
