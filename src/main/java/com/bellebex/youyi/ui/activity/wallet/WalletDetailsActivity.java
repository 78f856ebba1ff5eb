/*
 * Lists the user's withdrawal records for a date range, paging them from the server 20 at a time
 * into a pull-to-refresh list. The range is held as display strings (a year, "MM月" and "DD日") that
 * start at today. The 30, 90 and 180 day tabs, the confirm button and a range returned from
 * TimeSelectActivity all rewrite those strings. loadRecords then slices them back into yyyy-MM-dd
 * for the request. reloadRecords resets to page 1 and empties the list before loading, while
 * onLoad moves to the next page as long as totalPages allows it.
 */
package com.bellebex.youyi.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QueryWalletFlow;
import com.bellebex.youyi.common.bean.QueryWalletFlowList;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.WalletDetailsAdapter;
import com.bellebex.youyi.ui.view.RefreshLayout;
import com.bellebex.youyi.ui.view.TimeView.CalendarDay;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{

    private RefreshLayout refreshLayout;
    private TextView startTimeView,startYearView,endTimeView,endYearView,daysView,
            tabOneMonth,tabThreeMonths,tabSixMonths;
    private View tabOneMonthLine,tabThreeMonthsLine,tabSixMonthsLine;

    private WalletDetailsAdapter adapter;
    /**
     * pageNum is the 1-based page last requested. dayCount is the span shown as "N天" and is
     * changed only by a range returned from the picker.
     */
    private int pageNum = 1, dayCount = 1;
    /**
     * Page count from the last successful response. It stays 0 until one arrives, so an onLoad
     * before then finds no further page.
     */
    private int totalPages = 0;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<QueryWalletFlowList> records = new ArrayList<>();

    /**
     * Today's date as formatted in initView; it ends every tab range and is the fallback when no
     * picker range exists.
     */
    private String defaultYear = "", defaultMonth = "",defaultDay="";
    /**
     * Last range returned by TimeSelectActivity. It is null until one comes back, so tapping tv_ok
     * before that falls back to today.
     */
    private CalendarDay startDate, endDate;
    /**
     * Each month and day string is a two-digit number followed by one suffix character, which
     * loadRecords relies on when it takes substring(0,2).
     */
    private String startYear = "", startMonth = "",startDay="", endYear = "", endMonth = "",endDay = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_details);
        initView();
    }

    private void initView() {
        ((TopView) findViewById(R.id.top_title_rl)).setOnclick(tabClickListener);
        startTimeView = (TextView) findViewById(R.id.tv_starttime);
        startYearView = (TextView) findViewById(R.id.tv_startyear);
        endTimeView = (TextView) findViewById(R.id.tv_endtime);
        endYearView = (TextView) findViewById(R.id.tv_endyear);
        daysView = (TextView) findViewById(R.id.tv_days);
        tabOneMonth = (TextView) findViewById(R.id.detail_getone);
        tabOneMonthLine = findViewById(R.id.one_line);
        tabThreeMonths = (TextView) findViewById(R.id.detail_three);
        tabThreeMonthsLine = findViewById(R.id.three_line);
        tabSixMonths = (TextView) findViewById(R.id.detail_six);
        tabSixMonthsLine = findViewById(R.id.six_line);
        tabOneMonth.setOnClickListener(tabClickListener);
        tabThreeMonths.setOnClickListener(tabClickListener);
        tabSixMonths.setOnClickListener(tabClickListener);
        findViewById(R.id.ll_starttime).setOnClickListener(tabClickListener);
        findViewById(R.id.ll_endtime).setOnClickListener(tabClickListener);
        findViewById(R.id.tv_ok).setOnClickListener(tabClickListener);

        refreshLayout = (RefreshLayout) findViewById(R.id.list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        adapter = new WalletDetailsAdapter(this, records);
        ListView listView = (ListView) findViewById(R.id.record_listview);
        // Adding a footer before setAdapter makes the ListView wrap the adapter in a
        // header/footer-aware one, which lets footers be added later on older platform versions;
        // the footer itself is removed straight away.
        View footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1: March gives 2+1 = 3, padded to "03月".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day=calendar.get(Calendar.DAY_OF_MONTH);
        startYear = endYear = defaultYear = calendar.get(Calendar.YEAR) + "";
        startMonth = endMonth = defaultMonth = (month < 10 ? "0" + month : month) + "月";
        startDay=endDay=defaultDay=(day<10?"0"+day:day)+"日";
        // The first query covers just today, matching dayCount's starting value of 1.
        updateDateViews();
        loadRecords();
    }

    private void updateDateViews() {
        startYearView.setText(startYear);
        startTimeView.setText(startMonth+startDay);
        endYearView.setText(endYear);
        endTimeView.setText(endMonth+endDay);
        daysView.setText(dayCount + "天");
    }

    private CalendarDay dateDaysAgo(int days) { // 获取前几天的日期
        Calendar c = Calendar.getInstance(); // 建立为当前时间
        // Calendar is lenient, so out-of-range days roll into earlier months, and the +1 keeps
        // today inside the range. For example, on 15 March with days=30, the day becomes 15-30+1 =
        // -14, which rolls back to 14 February (non-leap year), a 30-day span including today.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - days + 1);
        return CalendarDay.from(new Date(c.getTimeInMillis()));
    }

    private void setRangeDays(int days) {
        // The start moves back and the end snaps to today. Only the strings and the records change
        // here; dayCount is untouched.
        CalendarDay day = dateDaysAgo(days);
        startYear = day.getYear() + "";
        startMonth = (day.getMonth() < 10 ? "0" + day.getMonth() : day.getMonth()) + "月";
        startDay=(day.getDay()<10?"0"+day.getDay():day.getDay())+"日";
        endYear = defaultYear;
        endMonth = defaultMonth;
        endDay = defaultDay;
        reloadRecords();
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    closeActivity();
                    break;
                case R.id.detail_getone:
                    tabOneMonth.setTextColor(getResources().getColor(R.color.red_light));
                    tabThreeMonths.setTextColor(getResources().getColor(R.color.text_black333));
                    tabSixMonths.setTextColor(getResources().getColor(R.color.text_black333));
                    tabOneMonthLine.setVisibility(View.VISIBLE);
                    tabThreeMonthsLine.setVisibility(View.GONE);
                    tabSixMonthsLine.setVisibility(View.GONE);
                    // Thirty days back including today, so the start is today minus 29 days.
                    setRangeDays(30);
                    break;
                case R.id.detail_three:
                    tabOneMonth.setTextColor(getResources().getColor(R.color.text_black333));
                    tabThreeMonths.setTextColor(getResources().getColor(R.color.red_light));
                    tabSixMonths.setTextColor(getResources().getColor(R.color.text_black333));
                    tabOneMonthLine.setVisibility(View.GONE);
                    tabThreeMonthsLine.setVisibility(View.VISIBLE);
                    tabSixMonthsLine.setVisibility(View.GONE);
                    setRangeDays(90);
                    break;
                case R.id.detail_six:
                    tabOneMonth.setTextColor(getResources().getColor(R.color.text_black333));
                    tabThreeMonths.setTextColor(getResources().getColor(R.color.text_black333));
                    tabSixMonths.setTextColor(getResources().getColor(R.color.red_light));
                    tabOneMonthLine.setVisibility(View.GONE);
                    tabThreeMonthsLine.setVisibility(View.GONE);
                    tabSixMonthsLine.setVisibility(View.VISIBLE);
                    // Six blocks of 30 days, so 180 days rather than calendar months.
                    setRangeDays(30*6);
                    break;
                case R.id.ll_starttime:
                    Intent intent = new Intent(WalletDetailsActivity.this, TimeSelectActivity.class);
                    // Both date fields open the same picker with request code 101.
                    // onActivityResult ignores the request code and sets both ends from the one
                    // returned range.
                    startActivityForResult(intent, 101);
                    break;
                case R.id.ll_endtime:
                    Intent intent2 = new Intent(WalletDetailsActivity.this, TimeSelectActivity.class);
                    startActivityForResult(intent2, 101);
                    break;
                case R.id.tv_ok:
                    tabOneMonth.setTextColor(getResources().getColor(R.color.text_black333));
                    tabThreeMonths.setTextColor(getResources().getColor(R.color.text_black333));
                    tabSixMonths.setTextColor(getResources().getColor(R.color.text_black333));
                    tabOneMonthLine.setVisibility(View.GONE);
                    tabThreeMonthsLine.setVisibility(View.GONE);
                    tabSixMonthsLine.setVisibility(View.GONE);
                    // Applies the stored picker range, or today when there is none, and reloads
                    // from page 1.
                    setDateRange(startDate, endDate);
                    reloadRecords();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so code 102 or a cancel keeps the current range. A new range
        // is shown at once but is not loaded until tv_ok is tapped.
        switch (resultCode) {
            case RESULT_OK:
                Bundle bundle = data.getExtras();
                dayCount = bundle.getInt("length");
                startDate = (CalendarDay) bundle.getSerializable("startDate");
                endDate = (CalendarDay) bundle.getSerializable("endDate");
                setDateRange(startDate, endDate);
                break;
        }
    }

    /**
     * Formats both ends the same way initView does and refreshes the labels. If either end is
     * null, it restores today's strings without touching the views.
     */
    private void setDateRange(CalendarDay startDate, CalendarDay endDate) {
        if (startDate != null && endDate != null) {
            startYear = startDate.getYear() + "";
            startMonth = (startDate.getMonth() < 10 ? "0" + startDate.getMonth() : startDate.getMonth()) + "月";
            startDay=(startDate.getDay()<10?"0"+startDate.getDay():startDate.getDay())+"日";
            endYear = endDate.getYear() + "";
            endMonth = (endDate.getMonth() < 10 ? "0" + endDate.getMonth() : endDate.getMonth()) + "月";
            endDay=(endDate.getDay()<10?"0"+endDate.getDay():endDate.getDay())+"日";
            updateDateViews();
        } else {
            startYear = endYear = defaultYear;
            startMonth = endMonth = defaultMonth;
            startDay=endDay=defaultDay;
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity(){
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("提现记录");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("提现记录");
        refreshLayout.setListViewFooterText("正在加载 ...");
        // onActivityResult runs before onResume, so this check sees the length the picker just
        // returned. The range is still kept; only a toast warns about the six-month limit.
        if (dayCount > 186){
            showToast("查询时间不能超过6个月！");
        }
    }

    private void loadRecords() {
        try {
            AnalyticsTracker.trackCountEvent("appWithdrawRecord", "成功");
            Map<String, String> map = new HashMap<>();
            // Takes the fixed-width prefixes, so startYear "2024", startMonth "03月" and startDay
            // "05日" give "2024-03-05".
            map.put("startTime", startYear.substring(0,4)+"-"+startMonth.substring(0,2)+"-"+startDay.substring(0,2));
            map.put("endTime", endYear.substring(0,4)+"-"+endMonth.substring(0,2)+"-"+endDay.substring(0,2));
            map.put("pageNum", pageNum + "");
            map.put("pageSize", "20");
            NetWorks.QueryWithdrawDepositRecord(map,this, new CommDataObserver<CommonData>(this) {

                @Override
                public void onCompleted() {
                    if(refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if(refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Undoes the increment made by onLoad, so the failed page is requested again
                    // on the next load.
                    if(pageNum > 1) {
                        pageNum--;
                    }
                    if(refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if(refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                    }
                }

                @Override
                public void onSuccess(CommonData bean) {
                    // Any other code leaves records and totalPages as they were.
                    if (bean.getCode().equals("00")){
                        QueryWalletFlow queryWalletFlow=GsonUtil.gsonToObject(bean,QueryWalletFlow.class);
                        totalPages = queryWalletFlow.getPages();
                        if (queryWalletFlow.getWithdrawRecord()!=null&&queryWalletFlow.getWithdrawRecord().size()>0) {
                            // A single-page result replaces the list instead of appending to it.
                            if (totalPages == 1)
                                records.clear();
                            List<QueryWalletFlowList> list = queryWalletFlow.getWithdrawRecord();
                            for (int i = 0; i < list.size(); i++) {
                                records.add(list.get(i));
                            }
                            adapter.setWallets(records);
                        }else {
                            // An empty page clears everything shown, including earlier pages, and
                            // shows a toast saying there are no records.
                            records.clear();
                            adapter.setWallets(records);
                            showToast("暂无记录");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        reloadRecords();
    }

    /**
     * Clears the list before the request, so the adapter shows nothing while page 1 loads.
     */
    private void reloadRecords(){
        pageNum = 1;
        records.clear();
        adapter.setWallets(records);
        refreshLayout.setListViewFooterText("正在加载 ...");
        loadRecords();
    }

    @Override
    public void onLoad() {
        // The page advances before the check. With totalPages 3, loads go to pages 2 and 3; the
        // next pull finds 4 > 3 and only shows the done footer.
        pageNum++;
        if (totalPages >= pageNum) {
            refreshLayout.setListViewFooterText("正在加载 ...");
            loadRecords();
        } else {
            refreshLayout.setListViewFooterText("加载完成");
            // Keeps the done footer visible for one second before the handler ends the loading
            // state.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Only message 0 is ever sent, and any message received stops the loading footer.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            refreshLayout.setLoading(false);
        }
    };
}
