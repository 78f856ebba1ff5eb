/*
 * Shows a paged list of transaction records for a chosen year, month and optional day, with a
 * summed amount line for the same range. A year/month/day picker overlay edits selectYear,
 * selectMonth and selectDay, and confirming or cancelling it hides the overlay and reloads from
 * page 1. Each load calls queryTotals and then requests one 20-row page, appending results into
 * transRecords, which the adapter shares. pageNo and totalPages drive load-more: onLoad advances
 * pageNo and requests only while it does not exceed the server's page count, and failures step
 * pageNo back. Tapping a row opens the detail screen with that record.
 */
package com.bellebex.youyi.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.CountTransInfo;
import com.bellebex.youyi.common.bean.QueryTransRecord;
import com.bellebex.youyi.common.bean.QueryTransRecordB;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.OrderListAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.RefreshLayout;
import com.bellebex.youyi.ui.view.TimeView.DatePickerView;
import com.bellebex.youyi.ui.view.TopView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    /**
     * Backing list shared with the adapter; it is cleared before each page-1 load and appended to
     * for later pages, so a row's list position equals its index here.
     */
    private List<QueryTransRecord> transRecords = new ArrayList<>();
    private OrderListAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * 1-based page that queryRecords requests next; the server's page count is stored in
     * totalPages after each successful response.
     */
    private int pageNo = 1;
    private int totalPages = 0;
    /**
     * Compared against 31 * 6 before each load; if it is larger, a toast is shown instead of
     * querying.
     */
    private int queryRange = 1; //查询范围

    /**
     * Picker labels keep their unit characters, e.g. "2024年" and "02月"; the query code reads the
     * numbers back with substring(0, 4) and substring(0, 2), so the year must stay four digits and
     * the month zero-padded.
     */
    private String selectYear = "";
    private String selectMonth = "";
    /**
     * "全部" means the whole month; otherwise a label such as "05日" selects a single day.
     */
    private String selectDay = "全部";

    private TextView txtTime;
    private TextView tiMan;

    private List<String> years = new ArrayList<>();
    private List<String> months = new ArrayList<>();
    private List<String> days = new ArrayList<>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_order);

        initViews();
    }

    private void initViews() {

        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(clickListener);

        refreshLayout = (RefreshLayout) findViewById(R.id.order_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        pageNo = 1;
        transRecords.clear();

        adapter = new OrderListAdapter(this, transRecords);
        ListView listView = (ListView) findViewById(R.id.lviDetail);
        // Adding a footer before setAdapter makes ListView wrap the adapter so footers can be
        // added or removed later; older ListView versions allow footers only if one was added
        // before setAdapter.
        View view = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(view);
        listView.setAdapter(adapter);
        listView.removeFooterView(view);
        listView.setOnItemClickListener((parent, view2, position, id) -> onItemClick(parent, view2, position, id));
        findViewById(R.id.date_select).setOnClickListener(clickListener);
        findViewById(R.id.back_add).setOnClickListener(clickListener);
        findViewById(R.id.ok_add).setOnClickListener(clickListener);
        txtTime = ((TextView) findViewById(R.id.txt_time));
        tiMan = ((TextView) findViewById(R.id.ti_man));
        // Year choices run from 2010 to 2070 inclusive, 61 entries; the current year must fall in
        // this range for setSelected to find it.
        for (int start_year = 2010; start_year <= 2070; start_year++) {
            years.add(start_year + "年");
        }
        for (int start_month = 1; start_month <= 12; start_month++) {
            // Zero padding keeps every month label two digits before 月, which the substring
            // parsing needs.
            months.add((start_month < 10 ? "0" : "") + start_month + "月");
        }
        // The overlay consumes every touch, so taps do not reach the list beneath it.
        findViewById(R.id.select_year).setOnTouchListener((view1, motionEvent) -> onSelectTouch(view1, motionEvent));
        Calendar calendar = Calendar.getInstance();
        selectYear = calendar.get(Calendar.YEAR) + "年";
        // Calendar.MONTH is 0-based, so 1 is added to build the label.
        int month = calendar.get(Calendar.MONTH) + 1;
        selectMonth = (month < 10 ? "0" : "") + month + "月";
        updateTimeText();

        DatePickerView yearPicker = (DatePickerView) findViewById(R.id.year);
        DatePickerView monthPicker = (DatePickerView) findViewById(R.id.month);

        yearPicker.setData(years);
        yearPicker.setSelected(selectYear);
        monthPicker.setData(months);
        monthPicker.setSelected(selectMonth);
        // Runs after selectYear and selectMonth are set, because refreshDays parses both.
        refreshDays();

        yearPicker.setOnSelectListener(selected -> onYearSelected(selected));
        monthPicker.setOnSelectListener(selected -> onMonthSelected(selected));
    }

    /**
     * position is used directly as an index: the footer was removed after setAdapter, so no footer
     * offset applies.
     */
    private void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
        Intent intent = new Intent(this, OrderDetailsCodeActivity.class);
        Bundle bundle = new Bundle();
        // The record is passed as a Serializable under "transInfo", the key
        // OrderDetailsCodeActivity reads.
        bundle.putSerializable("transInfo", transRecords.get(arg2));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private static boolean onSelectTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * A year change can change February's length, so the day list is rebuilt and the day is reset
     * to 全部.
     */
    private void onYearSelected(String selected) {
        selectYear = selected;
        refreshDays();
        updateTimeText();
    }

    private void onMonthSelected(String selected) {
        selectMonth = selected;
        refreshDays();
        updateTimeText();
    }

    private void updateTimeText() {
        txtTime.setText(selectYear + selectMonth + selectDay);
    }

    /**
     * Rebuilds the day choices for the selected month and resets the selection to "全部". selectDay
     * is reset as well, so the text and the query match the picker after the month changes.
     */
    private void refreshDays() {
        DatePickerView dayPicker = (DatePickerView) findViewById(R.id.day);
        selectDay = "全部";
        int month = Integer.parseInt(selectMonth.substring(0, 2));
        int year = Integer.parseInt(selectYear.substring(0, 4));
        // Empties the list in place, keeping the same list object that was handed to the picker.
        days.removeAll(days);
        days.add("全部");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling day 1 back by one wraps within the same month without changing the month, so it
        // lands on the last day: 2024 and 02 give 29, 2023 and 02 give 28.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        for (int start_day = 1; start_day <= maxDayOfMonth; start_day++) {
            days.add((start_day < 10 ? "0" : "") + start_day + "日");
        }
        dayPicker.setData(days);
        dayPicker.setSelected("全部");
        // The day listener is set again on each rebuild, after setSelected.
        dayPicker.setOnSelectListener(selected -> onDaySelected(selected));
    }

    private void onDaySelected(String selected) {
        selectDay = selected;
        updateTimeText();
    }

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("交易记录");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground reloads page 1 for the current selection.
        AnalyticsTracker.trackPageStart("交易记录");
        refreshLayout.setListViewFooterText("正在加载 ...");
        if (queryRange > 31 * 6) {
            showToast("查询时间不能超过6个月！");
        } else {
            pageNo = 1;
            transRecords.clear();
            adapter.setRecords(transRecords);
            queryRecords();
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * 查询订单数据
     */
    private void queryRecords() {

        AnalyticsTracker.trackCountEvent("appRecord", "交易记录查询");
        refreshLayout.setRefreshing(true);
        // Totals for the same date range are requested alongside the page; that call only updates
        // tiMan.
        queryTotals();
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "20");
        // Whole-month range: 2024年 02月 全部 gives transDateStart 2024-02-01 and transDateEnd
        // 2024-02-29. The end day is not padded, but it is always at least 28, so it has two
        // digits.
        if(selectDay.equals("全部")){
            Calendar calendar = Calendar.getInstance();
            int month = Integer.parseInt(selectMonth.substring(0, 2));
            int year = Integer.parseInt(selectYear.substring(0, 4));
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.roll(Calendar.DAY_OF_MONTH, -1);
            int maxDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            params.put("transDateStart", selectYear.substring(0, 4) + "-" + selectMonth.substring(0, 2) +"-"+"01") ;
            params.put("transDateEnd", selectYear.substring(0, 4) + "-" + selectMonth.substring(0, 2) +"-"+ maxDayOfMonth) ;
        }else{
            // A single day is used as both bounds, e.g. 05日 in 2024年 02月 gives 2024-02-05 to
            // 2024-02-05.
            params.put("transDateStart", selectYear.substring(0, 4) + "-" + selectMonth.substring(0, 2) +"-"+ selectDay.substring(0, 2)) ;
            params.put("transDateEnd", selectYear.substring(0, 4) + "-" + selectMonth.substring(0, 2) +"-"+ selectDay.substring(0, 2)) ;
        }

        params.put("transType", "");
        NetWorks.QueryTransRecord(params, this, new CommDataObserver<CommonData>(this) {

            @Override
            public void onCompleted() {
                // Clears both the pull-refresh spinner and the load-more state once the request
                // finishes.
                refreshLayout.setRefreshing(false);
                if (refreshLayout.isLoading()) {
                    refreshLayout.setLoading(false);
                }
            }

            @Override
            public void onError(Throwable exception) {
                // Stepping back undoes the increment from onLoad, so the next load-more asks for
                // the same page again.
                if (pageNo > 1) {
                    pageNo--;
                }
                refreshLayout.setRefreshing(false);
                if (refreshLayout.isLoading()) {
                    refreshLayout.setLoading(false);
                }
            }

            @Override
            public void onSuccess(CommonData commonData) {
                // "00" marks success, and the page count is taken from each successful response.
                if ("00".equals(commonData.getCode())) {
                    QueryTransRecordB recordPage = GsonUtil.gsonToObject(commonData, QueryTransRecordB.class);
                    if (recordPage == null) {
                        return;
                    }
                    totalPages = Integer.parseInt(recordPage.getPages());
                    // Page 1 fills the list that was already cleared; later pages append only when
                    // they are non-empty.
                    if (pageNo == 1) {
                        transRecords.addAll(recordPage.getTransList());
                        adapter.setRecords(transRecords);
                    } else {
                        if (recordPage.getTransList().size() != 0) {
                            transRecords.addAll(recordPage.getTransList());
                            adapter.setRecords(transRecords);
                        }
                    }
                } else if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }
    /**
     * Requests totals for the same range as queryRecords, building the dates the same way, and
     * writes the summary line into tiMan.
     */
    private void queryTotals() {
        Map<String, String> params = new HashMap<>();
        if(selectDay.equals("全部")){
           Calendar calendar = Calendar.getInstance();
            int month = Integer.parseInt(selectMonth.substring(0, 2));
            int year = Integer.parseInt(selectYear.substring(0, 4));
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.roll(Calendar.DAY_OF_MONTH, -1);
            int maxDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            params.put("transDateStart", selectYear.substring(0, 4) + "-" + selectMonth.substring(0, 2) +"-"+"01") ;
            params.put("transDateEnd", selectYear.substring(0, 4) + "-" + selectMonth.substring(0, 2) +"-"+ maxDayOfMonth) ;
        }else{
            params.put("transDateStart", selectYear.substring(0, 4) + "-" + selectMonth.substring(0, 2) +"-"+ selectDay.substring(0, 2)) ;
            params.put("transDateEnd", selectYear.substring(0, 4) + "-" + selectMonth.substring(0, 2) +"-"+ selectDay.substring(0, 2)) ;
        }

        NetWorks.CountTransInfo(params,this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData commonData) {
                if ("00".equals(commonData.getCode()))
                {
                    CountTransInfo countTransInfo = GsonUtil.gsonToObject(commonData, CountTransInfo.class);
                    // Empty amounts count as 0.00, so a missing channel does not break the sum.
                    BigDecimal quick = new BigDecimal(StringUtils.isEmpty(countTransInfo.getQuicktotalAmount())?"0.00":countTransInfo.getQuicktotalAmount());
                    BigDecimal pos = new BigDecimal(StringUtils.isEmpty(countTransInfo.getPostotalAmount())?"0.00":countTransInfo.getPostotalAmount());
                    BigDecimal code = new BigDecimal(StringUtils.isEmpty(countTransInfo.getQrcodetotalAmount())?"0.00":countTransInfo.getQrcodetotalAmount());
                    BigDecimal mpos_pos= new BigDecimal(StringUtils.isEmpty(countTransInfo.getNfcConsumeTotalAmount())?"0.00":countTransInfo.getNfcConsumeTotalAmount());
                    BigDecimal mpos_code= new BigDecimal(StringUtils.isEmpty(countTransInfo.getQrcodeConsumeTotalAmount())?"0.00":countTransInfo.getQrcodeConsumeTotalAmount());
                    // 收款 is the sum of all five amounts, while 消费 shows only the QR-code consume
                    // amount; quick 10.00, pos empty, qrcode 5.50, nfc 0.00 and qrcode consume
                    // 2.00 give "收款：17.50元  消费：2.00元".
                    BigDecimal   amount = quick.add(pos).add(code).add(mpos_pos).add(mpos_code);
                    tiMan.setText("收款："+ amount.toString()+"元"+"  消费："+mpos_code.toString()+"元");
                }
            }


            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {}
        });
    }
    @Override
    public void onRefresh() {
        // Pull-to-refresh clears the list and restarts at page 1 before the range check.
        pageNo = 1;
        transRecords.clear();
        adapter.setRecords(transRecords);
        if (queryRange > 31 * 6) {
            showToast("查询时间不能超过6个月！");
        } else {
            queryRecords();
        }
    }

    @Override
    public void onLoad() {
        // pageNo is advanced before the check: with totalPages 3 and pageNo 3, pageNo becomes 4,
        // which exceeds 3, so no request is made.
        pageNo = pageNo + 1;
        if (totalPages >= pageNo) {
            if (queryRange > 31 * 6) {
                showToast("查询时间不能超过6个月！");
            } else {
                queryRecords();
            }
        } else {
            // No pages remain, so only the load-more indicator is stopped.
            refreshLayout.setLoading(false);
        }
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    ActivityStack.getInstance().finishActivity(OrderActivity.this);
                    break;
                case R.id.date_select:
                    // Shows the picker overlay; the picker callbacks update the selection fields
                    // immediately.
                    findViewById(R.id.select_year).setVisibility(View.VISIBLE);
                    break;
                case R.id.back_add:
                // Cancel and confirm act the same way: the fields were already changed by the
                // picker callbacks, so both hide the overlay and reload page 1 with the current
                // selection.
                case R.id.ok_add:
                    findViewById(R.id.select_year).setVisibility(View.GONE);
                    pageNo = 1;
                    transRecords.clear();
                    adapter.setRecords(transRecords);
                    queryRecords();
                    refreshLayout.setRefreshing(true);
                    break;
            }
        }
    };

}
