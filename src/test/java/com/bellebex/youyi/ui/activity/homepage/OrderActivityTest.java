/*
 * Three tests seed transactions with TradePaths.addTransaction for a signed-in merchant and check
 * OrderActivity's rows, totals line, paging, date filter and the detail screens. records() unwraps
 * a HeaderViewListAdapter so that row counts and positions count only the records, not any header
 * or footer views the list wraps around them; rows() and row() build on it. The two text()
 * overloads read a TextView from a screen or from a built row. drag() moves the date picker wheels
 * with synthetic touches, and scrollToEnd() triggers the next page.
 */
package com.bellebex.youyi.ui.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.Screens;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.fragment.main.HomePageFragment;
import com.bellebex.youyi.ui.view.RefreshLayout;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import standin.server.State;
import standin.server.TradePaths;

/** The transaction records, their pages, their date range and the details of one. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @Test
    public void merchantReadsItsRecordsAndTheDetailsOfOne() throws Exception {
        Intent intent = SignedIn.merchant("13700000701", "pass0701");
        State.Merchant m = StandInServer.get().state.merchants.get("13700000701");
        m.fields.put("supplyCheckStatus", "2");
        m.fields.put("companyName", "王记小吃");
        // The totals later read 收款 23.70 (3.20 + 12.50) and 消费 8.00, so the third type code is
        // counted apart from the first two.
        TradePaths.addTransaction(m.merchantNo, "1217", "3.20", "", "");
        TradePaths.addTransaction(m.merchantNo, "1000", "12.50", "6222021234567890", "工商银行");
        TradePaths.addTransaction(m.merchantNo, "1219", "8.00", "", "");
        // supplyCheckStatus is static, so it is cleared first; the await below then only succeeds
        // once this merchant's home page has set it, not on a value left by an earlier test.
        HomePageFragment.supplyCheckStatus = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ServerReplies.await(() -> "2".equals(HomePageFragment.supplyCheckStatus) ? true : null);
        main.findViewById(R.id.home_jinrong).performClick();
        // The Intent started by home_jinrong is taken from the shadow and built into a real
        // OrderActivity.
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // Row count and totals are checked together so the assertions after run only when both
        // have been filled in.
        ServerReplies.await(() -> rows(orders) == 3 && text(orders, R.id.ti_man).startsWith("收款") ? true : null);
        assertEquals("收款：23.70元  消费：8.00元", text(orders, R.id.ti_man));
        // Rows come newest first: row 0 is the 8.00 record, row 1 the card record, row 2 the 3.20
        // record.
        View card = row(orders, 1);
        // The bank name is followed by the card's last four digits: 6222021234567890 gives "工商银行
        // (7890)".
        assertEquals("工商银行 (7890)", text(card, R.id.order_no));
        assertEquals("12.50元", text(card, R.id.order_many));
        assertEquals("银联主扫", text(row(orders, 2), R.id.order_no));

        ListView list = orders.findViewById(R.id.lviDetail);
        // Position 2 is the 3.20 record, whose details screen is opened from the next started
        // Intent.
        list.performItemClick(row(orders, 2), 2, 2);
        OrderDetailsCodeActivity details = Robolectric.buildActivity(OrderDetailsCodeActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        ServerReplies.await(() -> text(details, R.id.merchant_manoy).isEmpty() ? null : true);
        assertEquals("3.20", text(details, R.id.merchant_manoy));
        assertEquals("0.01", text(details, R.id.fee_pay));
        // The settled amount is the paid amount minus the fee: 3.20 − 0.01 = 3.19.
        assertEquals("3.19", text(details, R.id.jiesuan_ma));
        assertEquals("银联主扫", text(details, R.id.daozhang_type));
        assertEquals("支付成功", text(details, R.id.jiesuan_jd));
        assertEquals("王记小吃", text(details, R.id.mer_name));

        details.findViewById(R.id.ok_submit).performClick();
        Activity receipt = Robolectric.buildActivity(OrderDetailsPActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals(m.merchantNo, text(receipt, R.id.mer_nu));
        // The receipt must repeat the merchant number and the same order number the details screen
        // showed.
        assertEquals(text(details, R.id.order_n), text(receipt, R.id.order_n));
    }

    @Test
    public void moreRowsLoadAtTheEndOfTheListUntilTheLastPage() throws Exception {
        Intent intent = SignedIn.merchant("13700000702", "pass0702");
        State.Merchant m = StandInServer.get().state.merchants.get("13700000702");
        // Amounts 1.00 to 25.00 are added in order, so newest first the list starts at 25.00 and
        // ends at 1.00.
        for (int i = 1; i <= 25; i++) {
            TradePaths.addTransaction(m.merchantNo, "1205", i + ".00", "", "");
        }
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        // The first page holds 20 rows; scrolling to the end loads the remaining 5, making row 24
        // the 1.00 record.
        ServerReplies.await(() -> rows(orders) == 20 ? true : null);
        assertEquals("25.00元", text(row(orders, 0), R.id.order_many));

        scrollToEnd(orders);
        ServerReplies.await(() -> rows(orders) == 25 ? true : null);
        assertEquals("1.00元", text(row(orders, 24), R.id.order_many));
        RefreshLayout refresh = orders.findViewById(R.id.order_list_refresh);
        // Waiting for loading to finish lets the second scroll start from an idle list, so a load
        // it wrongly began would show in isLoading.
        ServerReplies.await(() -> refresh.isLoading() ? null : true);

        scrollToEnd(orders);
        // Idling the main looper runs anything the second scroll posted; with all 25 records
        // shown, no load starts and the count stays 25.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refresh.isLoading());
        assertEquals(25, rows(orders));
    }

    @Test
    public void theDateRangeChosenFiltersRecordsAndTotals() throws Exception {
        Intent intent = SignedIn.merchant("13700000703", "pass0703");
        State.Merchant m = StandInServer.get().state.merchants.get("13700000703");
        TradePaths.addTransaction(m.merchantNo, "1202", "6.60", "", "");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        ServerReplies.await(() -> rows(orders) == 1 ? true : null);

        Calendar today = Calendar.getInstance();
        // The month wheel moves forward one month, or back one in December (MONTH 11), so it stays
        // inside the year; in March it goes to April, then back.
        int otherMonth = today.get(Calendar.MONTH) < 11 ? 1 : -1;
        orders.findViewById(R.id.date_select).performClick();
        drag(orders.findViewById(R.id.month), otherMonth);
        orders.findViewById(R.id.ok_add).performClick();
        // The test expects its one record on today's date, so another month gives no rows and zero
        // totals.
        ServerReplies.await(() -> rows(orders) == 0 && text(orders, R.id.ti_man).equals("收款：0.00元  消费：0.00元") ? true : null);

        orders.findViewById(R.id.date_select).performClick();
        drag(orders.findViewById(R.id.month), -otherMonth);
        // The day wheel is dragged by today's day of the month, 15 rows on the 15th, and the
        // heading must then read today's date with two-digit month and day.
        drag(orders.findViewById(R.id.day), today.get(Calendar.DAY_OF_MONTH));
        assertEquals(String.format("%d年%02d月%02d日", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)), text(orders, R.id.txt_time));
        orders.findViewById(R.id.ok_add).performClick();
        ServerReplies.await(() -> rows(orders) == 1 && text(orders, R.id.ti_man).equals("收款：6.60元  消费：0.00元") ? true : null);
        // The 1202 record is the one shown as 支付宝主扫.
        assertEquals("支付宝主扫", text(row(orders, 0), R.id.order_no));
    }

    /** The user drags a picker wheel up by steps rows (down when negative) and lets go. */
    private static void drag(View picker, int steps) {
        // A row is 40 dp in pixels: at density 2.0 it is 80 px, so steps 3 moves the finger from y
        // 500 to 260; negative steps move it down.
        float rowHeight = 40 * picker.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP share down time t and x 10, 100 ms apart, so the wheel sees one
        // continuous drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 500 - steps * rowHeight, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 500 - steps * rowHeight, 0));
    }

    /** The user flings the list to its last row. */
    private static void scrollToEnd(OrderActivity orders) {
        Screens.scrollToEnd(orders.findViewById(R.id.lviDetail), orders.findViewById(R.id.order_list_refresh));
    }

    private static ListAdapter records(OrderActivity orders) {
        ListAdapter adapter = ((ListView) orders.findViewById(R.id.lviDetail)).getAdapter();
        // Without unwrapping, a list with a footer would report one more row than records and
        // shift nothing but the count.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int rows(OrderActivity orders) {
        return records(orders).getCount();
    }

    private static View row(OrderActivity orders, int position) {
        return records(orders).getView(position, null, orders.findViewById(R.id.lviDetail));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
