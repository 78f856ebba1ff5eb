/*
 * Shows a range calendar that runs from 1 January 2017 to today, or to yesterday when the caller
 * passes start_today as false, and returns the picked range to the calling activity. The range
 * listener fills startDate, endDate and length. Both click handlers and the back key read those
 * fields to choose a result before ActivityStack removes the activity. A complete range comes back
 * as RESULT_OK with startDate, endDate and length in the extras. Otherwise the reply is code 102
 * with no data, except that the confirm button keeps the screen open and shows a toast.
 */
package com.bellebex.youyi.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.uitls.ToastUtils;
import com.bellebex.youyi.ui.view.TimeView.CalendarDay;
import com.bellebex.youyi.ui.view.TimeView.CalendarPickerView;
import com.bellebex.youyi.ui.view.TimeView.RangeSelectedListener;
import com.bellebex.youyi.ui.view.TopView;
import com.bellebex.youyi.ui.view.OnViewClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class TimeSelectActivity extends BaseActivity {

    /**
     * Null until the range listener first fires; both ends must be set before a RESULT_OK reply is
     * built.
     */
    private CalendarDay startDate;
    private CalendarDay endDate;
    /**
     * Day count the picker reported with the last range; it is sent back under the key length.
     */
    private int length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_select);
        initView();
    }

    private void initView() {
        TopView topView = (TopView) findViewById(R.id.top_title_rl);
        topView.setOnclick(clickListener);
        topView.setOkSubmitOnclick(clickListener);

        // Earliest selectable day. It is parsed as yyyyMMdd, so 20170101 becomes 1 January 2017 at
        // local midnight.
        String time="20170101";
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd");
        Date date=null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e){

        }
        CalendarPickerView calendarView= (CalendarPickerView)findViewById(R.id.calendar_view);
        ArrayList<Date> list=new ArrayList<>();
        // A missing extra counts as true, so a plain launch lets the range end today.
        boolean startToday = getIntent().getBooleanExtra("start_today",true);
        if (startToday){
            // Passing the same date twice preselects a one-day range on the upper bound.
            list.add(new Date());
            list.add(new Date());
            calendarView.setDecorators(Collections.emptyList());
            calendarView.init(date, new Date())
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(list);
        }else {
            // 24*60*60*1000 = 86,400,000 ms back from now, which is this time yesterday; it serves
            // as both the upper bound and the preselected single day.
            Date now24_time=new Date(System.currentTimeMillis()-1000*60*60*24);
            list.add(now24_time);
            list.add(now24_time);
            calendarView.setDecorators(Collections.emptyList());
            calendarView.init(date, now24_time)
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(list);
        }
        // The listener is registered after init, so the preselected range never reaches the fields
        // through it; only a range the user picks does.
        calendarView.setOnRangeSelectedListener(new RangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull CalendarDay day1, @NonNull CalendarDay day2, @NonNull int count) {
                startDate = day1;
                endDate = day2;
                length = count;
            }
        });
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    // With a full range, the top-bar back icon replies just like the confirm
                    // button; otherwise it replies with code 102 and no Intent.
                    if (startDate != null && endDate != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("startDate", startDate);
                        bundle.putSerializable("endDate", endDate);
                        bundle.putInt("length", length);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        ActivityStack.getInstance().finishActivity(TimeSelectActivity.this);
                    } else {
                        setResult(102);
                        ActivityStack.getInstance().finishActivity(TimeSelectActivity.this);
                    }
                    break;
                case R.id.ok_submit:
                    // Confirm closes only with a complete range; otherwise the user stays here and
                    // gets a toast asking for a valid time.
                    if (startDate != null && endDate != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("startDate", startDate);
                        bundle.putSerializable("endDate", endDate);
                        bundle.putInt("length", length);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        ActivityStack.getInstance().finishActivity(TimeSelectActivity.this);
                    } else
                        ToastUtils.show(TimeSelectActivity.this, "请选择正确的时间！");
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The system back key always discards any picked range and replies with code 102.
        setResult(102);
        ActivityStack.getInstance().finishActivity(this);
    }
}
