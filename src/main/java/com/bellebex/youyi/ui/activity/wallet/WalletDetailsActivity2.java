/*
 * Shows the user's wallet flow records for one chosen month, or for one day within it, as a list
 * that pages in ten records at a time. A year/month/day picker overlay writes selectedYear,
 * selectedMonth and selectedDay directly, and requestFlowList later cuts those strings into the
 * startTime and endTime it sends. Pull-to-refresh, the overlay buttons and onResume all go through
 * reloadList, which resets pageNum to 1 and empties flowList before it requests. Scrolling to the
 * end calls onLoad to fetch the next page. Results are appended to flowList, the same list the
 * adapter displays, and the totalPages value in each response decides whether onLoad requests
 * again.
 */
package com.bellebex.youyi.ui.activity.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QueryWalletFlow;
import com.bellebex.youyi.common.bean.QueryWalletFlowList;
import com.bellebex.youyi.common.uitls.ToastUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.WalletDetailsAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.RefreshLayout;
import com.bellebex.youyi.ui.view.TimeView.DatePickerView;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看钱包明细界面
 *
 */
public class WalletDetailsActivity2 extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener {

    /**
     * Page numbers start at 1; reloadList resets to 1 and onLoad increments before
     * deciding whether to request.
     */
    private int pageNum = 1;// 默认是1
    private int monthSpan = 1;// 查询间隔
    /**
     * Page count reported by the last successful response. While it is 0, as before any reply
     * arrives, onLoad finds no further page and only shows the finished footer.
     */
    private int totalPages = 0;// 总页数
    private TextView timeText;
    /**
     * Picker labels with the unit character appended, such as a four-digit year followed by 年 or a
     * two-digit month followed by 月. requestFlowList and updateDayList read the first four and
     * first two characters as numbers, so these strings must keep that shape.
     */
    private String selectedYear = "";// 当前选中的年
    private String selectedMonth = "";// 当前选中的月
    /**
     * Either 全部 for the whole month or a two-digit day label such as 05日. updateDayList resets it
     * to 全部 whenever the year or month changes.
     */
    private String selectedDay = "全部";// 当前选中的一个月内的日期。缺省为全部
    private List<String> yearList = new ArrayList<>();
    private List<String> monthList = new ArrayList<>();
    /**
     * Rebuilt in place by updateDayList with 全部 first and then one label per day of the selected
     * month, so a 30-day month gives 31 entries.
     */
    private List<String> dayList = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private WalletDetailsAdapter adapter;
    /**
     * Shared with the adapter. reloadList clears it and each successful page response appends to
     * it, so the rows on screen grow page by page.
     */
    private ArrayList<QueryWalletFlowList> flowList = new ArrayList<>();

    // 回调接口：返回，添加
    private OnViewClickListener topClickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:// 返回
                    closeActivity();
                    break;
                // Only shows the picker overlay; nothing is queried until one of the overlay's
                // buttons is pressed.
                case R.id.date_select:// 查询条件(年月)选择
                    findViewById(R.id.select_year).setVisibility(View.VISIBLE);
                    break;
                // Cancel and OK behave the same way. The pickers already wrote their choices into
                // the selected fields on each scroll, so both buttons hide the overlay and reload
                // with the year, month and day currently shown.
                case R.id.back_add:// 取消查询
                case R.id.ok_add:// 查询
                    findViewById(R.id.select_year).setVisibility(View.GONE);
                    reloadList();
                    // Shows the spinner for the request that reloadList has just started;
                    // onCompleted or onError in requestFlowList turns it off again.
                    refreshLayout.setRefreshing(true);
                    break;
            }
        }
    };

    /*
     * 延时结束加载状态
     */
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            // The only message sent here is the delayed one from onLoad when no page remains, so
            // this ends the load-more state about one second after the footer reads 加载完成.
            refreshLayout.setLoading(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_details2);
        initViews();
    }

    /**
     * Wires up the list, the refresh callbacks and the picker overlay, then seeds the pickers with
     * the current year and month. It runs from onCreate, before onResume uses refreshLayout.
     */
    private void initViews() {

        ((TopView) findViewById(R.id.top)).setOnclick(topClickListener);// 顶部返回、添加

        refreshLayout = (RefreshLayout) findViewById(R.id.list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        adapter = new WalletDetailsAdapter(this, flowList);

        ListView listView = (ListView) findViewById(R.id.listView);
        // A footer is added before setAdapter and then removed, so the ListView wraps the adapter
        // with header/footer support. Older platform versions allow footers to be added later only
        // if one existed when the adapter was set.
        View footerView = LayoutInflater.from(this).inflate(
                R.layout.listview_footer, null, false);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);

        // 条件选择
        findViewById(R.id.date_select).setOnClickListener(topClickListener);// 选择
        findViewById(R.id.back_add).setOnClickListener(topClickListener);
        findViewById(R.id.ok_add).setOnClickListener(topClickListener);
        timeText = ((TextView) findViewById(R.id.txt_time));

        // 初始化年、月数据
        for (int i = 2010; i <= 2070; i++) {
            yearList.add(i + "年");
        }
        for (int i = 1; i <= 12; i++) {
            // Months are zero-padded as 01月 to 12月, which keeps substring(0, 2) a valid month
            // number.
            monthList.add(i < 10 ? "0" + i + "月" : i + "月");
        }

        // 预防穿透
        findViewById(R.id.select_year).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consuming every touch stops taps on the open overlay from reaching the
                        // list behind it.
                        return true;
                    }
                });

        // 初始化选中数据
        Calendar calendar = Calendar.getInstance();
        // Uses the same label format as the picker lists, so month 3 becomes 03月, which lets
        // setSelected match the entries.
        selectedYear = calendar.get(Calendar.YEAR) + "年";
        int month = calendar.get(Calendar.MONTH) + 1;
        selectedMonth = month < 10 ? "0" + month + "月" : month + "月";

        // 日期联动
        DatePickerView yearPickerView = (DatePickerView) findViewById(R.id.year);
        DatePickerView monthPickerView = (DatePickerView) findViewById(R.id.month);

        // 当前年
        yearPickerView.setData(yearList);
        yearPickerView.setSelected(selectedYear);
        // 当前月
        monthPickerView.setData(monthList);
        monthPickerView.setSelected(selectedMonth);
        // Needs selectedYear and selectedMonth to be set first, because it parses them to count
        // the month's days.
        updateDayList();

        updateTimeText();

        // 当年变化联动
        yearPickerView
                .setOnSelectListener(new DatePickerView.OnSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        // A year change can change February's length, so the day list is rebuilt,
                        // and that also resets the day to 全部.
                        selectedYear = text;
                        updateDayList();
                        updateTimeText();
                    }
                });

        // 当月变化
        monthPickerView
                .setOnSelectListener(new DatePickerView.OnSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        selectedMonth = text;
                        updateDayList();
                        updateTimeText();
                    }
                });
    }

    /**
     * 显示当前选中的时间
     */
    private void updateTimeText() {
        // Shows the selection as one run-together label, such as the year label followed by 03月全部.
        // It does not start a query.
        timeText.setText(selectedYear + selectedMonth + selectedDay);
    }

    /**
     * 查询的日期跟随年月的变化动态调整
     */
    private void updateDayList() {
        DatePickerView dayPickerView = (DatePickerView) findViewById(R.id.day);

        // Month and year are parsed back out of their labels, so 03月 gives 3.
        int month = Integer.parseInt(selectedMonth.substring(0, 2));
        int year = Integer.parseInt(selectedYear.substring(0, 4));
        // Empties the same list object rather than replacing it.
        dayList.removeAll(dayList);
        dayList.add("全部");
        Calendar time = Calendar.getInstance();
        time.set(Calendar.YEAR, year);
        time.set(Calendar.MONTH, month - 1);// Calendar.MONTH 从0开始
        time.set(Calendar.DATE, 1);// 设置日期为本月1日
        // 回滚到本月最后一天
        time.roll(Calendar.DATE, -1);
        // 得到天数
        int maxDay = time.get(Calendar.DATE);
        for (int i = 1; i <= maxDay; i++) {
            // Day labels are zero-padded from 01日 up to the month's last day, so requestFlowList
            // can take the first two characters as the day.
            dayList.add(i < 10 ? "0" + i + "日" : i + "日");
        }
        dayPickerView.setData(dayList);
        // Resets both the picker and selectedDay to "全部".
        dayPickerView.setSelected("全部");// 每次默认选中全部
        selectedDay = "全部";
        // The listener is registered again on every rebuild. Picking a day only updates
        // selectedDay and the label; it does not start a query.
        dayPickerView.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedDay = text;
                updateTimeText();
            }
        });

    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        ActivityStack.getInstance().finishActivity(WalletDetailsActivity2.this);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshLayout.setListViewFooterText("正在加载 ...");

        // A reload happens on every resume unless monthSpan exceeds 186. In that case only a
        // warning toast is shown and the current list stays as it is.
        if (monthSpan > 186) {
            ToastUtils.show(WalletDetailsActivity2.this, "查询时间不能超过6个月！");
        } else {
            reloadList();
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * Builds the date range and page parameters from the current selection and requests one page.
     * Results are appended to flowList, so callers reset pageNum and clear the list first when
     * they want a fresh query.
     */
    private void requestFlowList() {
        try {
            Map<String, String> map = new HashMap<>();
            // For the whole month, startTime is day 01 and endTime is the month's last day, found
            // by the same set-then-roll steps as updateDayList; a 30-day month therefore ends on
            // day 30.
            if (selectedDay.equals("全部")) {// 默认是选择的全部
                Calendar calendar = Calendar.getInstance();
                // selectedMonth月份值
                int month = Integer.parseInt(selectedMonth.substring(0, 2));
                calendar.set(Calendar.YEAR,
                        Integer.parseInt(selectedYear.substring(0, 4)));
                calendar.set(Calendar.MONTH, month - 1);//Calendar.MONTH 从0开始，需要1月就设置0，11月就是设置10即可
                calendar.set(Calendar.DATE, 1);// 设置日期为本月1日
                // 回滚到本月最后一天
                calendar.roll(Calendar.DATE, -1);
                // 得到天数
                int maxDay = calendar.get(Calendar.DATE);
                map.put("startTime", selectedYear.substring(0, 4) + "-"
                        + selectedMonth.substring(0, 2) + "-" + "01");
                map.put("endTime", selectedYear.substring(0, 4) + "-"
                        + selectedMonth.substring(0, 2) + "-" + maxDay);
            } else {// 年月日全选则返回当天的开始时间值和结束时间值
                // A single day gives equal startTime and endTime, both in year-month-day form
                // built from the first characters of each label.
                map.put("startTime", selectedYear.substring(0, 4) + "-"
                        + selectedMonth.substring(0, 2) + "-"
                        + selectedDay.substring(0, 2));
                map.put("endTime", selectedYear.substring(0, 4) + "-"
                        + selectedMonth.substring(0, 2) + "-"
                        + selectedDay.substring(0, 2));
            }
            map.put("pageNum", "" + pageNum);
            // The page size is fixed at 10; onLoad checks against the totalPages value from the
            // reply.
            map.put("pageSize", "10");
            NetWorks.QueryWalletFlow(map, this, new CommDataObserver<CommonData>(this) {

                @Override
                public void onCompleted() {

                    // Both indicators are checked because this request may have come from either a
                    // refresh or a load-more.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Steps pageNum back so the failed page is requested again on the next load.
                    // Page 1 is never decremented, since reloadList always starts there.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                    }
                }

                @Override
                public void onSuccess(CommonData commonData) {
                    // Only code 00 changes the list; any other code leaves flowList and totalPages
                    // as they were.
                    if (commonData.getCode().equals("00")) {
                        QueryWalletFlow queryWalletFlow = GsonUtil.gsonToObject(commonData, QueryWalletFlow.class);
                        totalPages = queryWalletFlow.getPages();
                        // Records are appended, not replaced, and the same list is handed to the
                        // adapter again so it redraws with the added rows.
                        if (queryWalletFlow.getWithdrawRecord().size() > 0) {
                            List<QueryWalletFlowList> walletLists = queryWalletFlow.getWithdrawRecord();
                            for (int i = 0; i < walletLists.size(); i++) {
                                flowList.add(walletLists.get(i));
                            }
                            // 更新mAdapter
                            adapter.setWallets(flowList);
                        }
                    }

                }
            });
        } catch (Exception e) {
            // Errors while building the request, such as a label too short for substring, are only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        reloadList();
    }

    /**
     * Resets paging and clears the list before requesting, so the page-1 results don't mix with
     * rows from an earlier selection.
     */
    private void reloadList() {
        pageNum = 1;
        flowList.clear();
        // Hands the now-empty list to the adapter so the old rows disappear at once, before the
        // reply arrives.
        adapter.setWallets(flowList);
        refreshLayout.setListViewFooterText("正在加载 ...");
        requestFlowList();
    }

    @Override
    public void onLoad() {
        // pageNum is raised before the check. With totalPages 3 and pageNum 3, pageNum becomes 4,
        // the test 3 >= 4 fails, and only the 加载完成 footer appears. pageNum stays raised until
        // reloadList sets it back to 1.
        pageNum++;

        if (totalPages >= pageNum) {
            refreshLayout.setListViewFooterText("正在加载 ...");
            requestFlowList();
        } else {
            refreshLayout.setListViewFooterText("加载完成");
            loadHandler.sendEmptyMessageDelayed(0, 1000);// 1秒后结束加载状态
        }

    }
}
