/*
 * Lists the user's applications in three status tabs, with pull-to-refresh and paging on scroll. A
 * tab click sets the status parameters and label and resets the page to 1. A pull clears the list
 * and reloads page 1. Reaching the end of the list advances pageNo and loads while pageNo stays
 * within pageCount. loadOrders sends the current fields as request parameters and remembers which
 * page and tab it asked for. A successful reply replaces or extends orders, which the adapter
 * displays. The "type" extra becomes accessMode, which is sent with every query and sets the
 * title.
 */
package com.bellebex.youyi.ui.activity.nfc;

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
import com.bellebex.youyi.common.bean.QueryNfcBean;
import com.bellebex.youyi.common.bean.QueryNfcOrder;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.NfcOrderDetailAdapter;
import com.bellebex.youyi.ui.view.RefreshLayout;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyNfcOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private RefreshLayout refreshLayout;
    private TextView tabThree, tabSix, tabFour;
    private View lineThree, lineSix, lineFour;
    private NfcOrderDetailAdapter orderAdapter;
    /**
     * Read from the "type" extra and sent unchanged. Values other than "0" and "1" keep the title
     * from the layout.
     */
    private String accessMode;  //接入方式
    /**
     * pageNo is the 1-based page to request. pageCount is the total page count from the last
     * successful reply and stays 0 until one arrives.
     */
    private int pageNo = 1, pageCount = 0;
    private ArrayList<QueryNfcBean> orders = new ArrayList<>();
    /**
     * These start as the first tab's values, except that deliveryStatus is "" here while clicking
     * that tab sends "0".
     */
    private String applyStatus = "0", deliveryStatus = "", statusText = "待处理";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applynfc_order);
        initViews();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(tabClickListener);
        accessMode = getIntent().getStringExtra("type");
        if ("0".equals(accessMode)) {
            topView.setTitleText("普通商户申请记录");
        } else if ("1".equals(accessMode)) {
            topView.setTitleText("申请记录");
        }

        tabThree = (TextView) findViewById(R.id.detail_three);
        lineThree = (View) findViewById(R.id.three_line);
        tabSix = (TextView) findViewById(R.id.detail_six);
        lineSix = (View) findViewById(R.id.six_line);
        tabFour = (TextView) findViewById(R.id.detail_four);
        lineFour = (View) findViewById(R.id.four_line);
        //绑定监听
        tabThree.setOnClickListener(tabClickListener);
        tabSix.setOnClickListener(tabClickListener);
        tabFour.setOnClickListener(tabClickListener);

        refreshLayout = (RefreshLayout) findViewById(R.id.list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        orderAdapter = new NfcOrderDetailAdapter(this, orders);
        ListView listView = (ListView) findViewById(R.id.list_view);
        //设置适配器前先添加脚布局，之后再移除
        View footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(footerView);
        listView.setAdapter(orderAdapter);
        listView.removeFooterView(footerView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, position, id);
        });
        // The first load uses the field defaults, before any tab has been clicked.
        loadOrders();
    }


    /**
     * 记录详情
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != -1) {
            Intent intent = new Intent(this, ApplyNfcOrderDetailsActivity.class);
            // The list has no header views, so the click position indexes orders directly.
            intent.putExtra("applyno", orders.get(position).getApplyNo());
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The footer text is reset each time the screen resumes.
        refreshLayout.setListViewFooterText("正在加载 ...");
    }

    //查询申请记录
    private void loadOrders() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("applyStatus", applyStatus);
            params.put("deliveryStatus", deliveryStatus);
            params.put("pageNo", pageNo + "");
            params.put("pageSize", "20");
            params.put("accessMode", accessMode);
            // The page and tab are captured when the request is sent, so the callbacks can tell
            // whether a later request or tab click has changed them since.
            final int requestedPage = pageNo;
            final String requestedTab = statusText;
            NetWorks.QueryApplyListChain(params, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onCompleted() {
                    // Stops whichever indicator is active: the pull spinner or the load-more
                    // footer.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Rolls back a failed load-more. Example: if loading page 3 fails and pageNo
                    // is still 3, pageNo becomes 2, so the next onLoad asks for page 3 again. Page
                    // 1 is never rolled back. If a tab click or refresh has already reset pageNo,
                    // it is left alone.
                    if (requestedPage > 1 && pageNo == requestedPage) {
                        pageNo = requestedPage - 1;
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                    }
                }

                @Override
                public void onSuccess(CommonData o) {
                    // Drops a reply for a tab the user has already left. Example: a "待处理" request
                    // answered after switching to "待发货" is ignored, so rows from two tabs never
                    // mix.
                    if (!requestedTab.equals(statusText)) {
                        return;
                    }
                    if (o.getCode().equals("00")) {
                        QueryNfcOrder infoBean = GsonUtil.gsonToObject(o, QueryNfcOrder.class);
                        // onLoad compares this value with pageNo to decide whether another page
                        // exists.
                        pageCount = infoBean.getPageCount();
                        if (infoBean.getApplyList() != null && infoBean.getApplyList().size() > 0) {
                            // Page 1 replaces the list; later pages append. Tab clicks reset
                            // pageNo to 1 before calling loadOrders.
                            if (pageNo == 1) {// 执行刷新操作
                                orders.clear();
                            }
                            List<QueryNfcBean> tempList = infoBean.getApplyList();
                            for (int i = 0; i < tempList.size(); i++) {
                                orders.add(tempList.get(i));
                            }
                            orderAdapter.setKeyword(statusText);
                            orderAdapter.setItems(orders);
                        } else {
                            orders.clear();
                            orderAdapter.setItems(orders);
                            showToast("暂无记录");
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Errors thrown while building or sending the request are only printed. Nothing is
            // shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * Also receives the top view's back click. Each tab case sets its label and status pair
     * ("0"/"0", "1"/"0", "1"/"1"), highlights its own text and underline, and reloads from page 1.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.detail_three:
                    statusText = "待处理";
                    applyStatus = "0";
                    deliveryStatus = "0";
                    tabThree.setTextColor(getResources().getColor(R.color.red_light));
                    tabSix.setTextColor(getResources().getColor(R.color.text_black333));
                    tabFour.setTextColor(getResources().getColor(R.color.text_black333));
                    lineThree.setVisibility(View.VISIBLE);
                    lineSix.setVisibility(View.GONE);
                    lineFour.setVisibility(View.GONE);
                    // The list is not cleared here. The old rows stay visible until the page-1
                    // reply replaces them.
                    pageNo = 1;
                    loadOrders();
                    break;
                case R.id.detail_six:
                    statusText = "待发货";
                    applyStatus = "1";
                    deliveryStatus = "0";
                    tabThree.setTextColor(getResources().getColor(R.color.text_black333));
                    tabSix.setTextColor(getResources().getColor(R.color.red_light));
                    tabFour.setTextColor(getResources().getColor(R.color.text_black333));
                    lineThree.setVisibility(View.GONE);
                    lineSix.setVisibility(View.VISIBLE);
                    lineFour.setVisibility(View.GONE);
                    pageNo = 1;
                    loadOrders();
                    break;
                case R.id.detail_four:
                    statusText = "已发货";
                    applyStatus = "1";
                    deliveryStatus = "1";
                    tabThree.setTextColor(getResources().getColor(R.color.text_black333));
                    tabSix.setTextColor(getResources().getColor(R.color.text_black333));
                    tabFour.setTextColor(getResources().getColor(R.color.red_light));
                    lineThree.setVisibility(View.GONE);
                    lineSix.setVisibility(View.GONE);
                    lineFour.setVisibility(View.VISIBLE);
                    pageNo = 1;
                    loadOrders();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        refreshOrders();
    }

    //刷新
    private void refreshOrders() {
        // Unlike a tab switch, a refresh empties the list right away, before the reply arrives.
        pageNo = 1;
        orders.clear();
        orderAdapter.setItems(orders);
        refreshLayout.setListViewFooterText("正在加载 ...");
        loadOrders();
    }

    @Override
    public void onLoad() {
        // Example: with pageCount 3, a pageNo of 1 becomes 2 and page 2 is loaded. A pageNo of 3
        // becomes 4, which exceeds the count, so the footer shows completion and the loading state
        // ends one second later.
        pageNo = pageNo + 1;
        if (pageCount >= pageNo) {
            refreshLayout.setListViewFooterText("正在加载 ...");
            loadOrders();
        } else {
            refreshLayout.setListViewFooterText("加载完成");
            //延迟1秒结束加载状态
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    //接收handler的消息，主要用来更新UI
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message ends the loading state. The handler is created on the main thread during
            // activity construction, so this UI call runs there.
            refreshLayout.setLoading(false);
        }
    };

}
