/*
 * Tests the wallet's withdrawal records and money flows under Robolectric. Withdrawals are made
 * through the Withdraw helper with pay password 135790, and then the records screen and the flows
 * screen are opened. Each test waits for the list to fill and then reads rows from the adapter.
 * rows unwraps any header/footer wrapper so that row counts exclude the loading footer. The paging
 * test reads the footer through the full adapter instead, using footerText.
 */
package com.bellebex.youyi.ui.activity.wallet;

import static com.bellebex.youyi.ui.activity.wallet.Withdraw.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.Screens;
import com.bellebex.youyi.ServerReplies;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The withdrawal records and the wallet flows of the withdrawals made. */
@RunWith(RobolectricTestRunner.class)
public class WalletRecordsTest {

    @Test
    public void theWithdrawalsMadeShowInTheRecordsAndTheFlows() throws Exception {
        Withdraw.merchant("13710001201", "300.00");
        // Two withdrawals are made, 100 and then 20, so the records list them newest first: 20 at
        // row 0 and 100 at row 1.
        assertEquals("提现成功！", Withdraw.withdraw("100", "135790"));
        assertEquals("提现成功！", Withdraw.withdraw("20", "135790"));

        WalletWithdrawalsDoingActivity screen = Withdraw.open();
        screen.findViewById(R.id.tix_lu).performClick();
        WalletDetailsActivity records = Robolectric.buildActivity(WalletDetailsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.record_listview);
        // Rows arrive with a server reply, so the test waits until both are present.
        ServerReplies.await(() -> rows(list).getCount() == 2 ? true : null);
        View newest = rows(list).getView(0, null, list);
        assertEquals("到账中国工商银行(尾号0001)", text(newest, R.id.type_));
        assertEquals("20.00元", text(newest, R.id.mon_));
        assertEquals("提现成功", text(newest, R.id.status_));
        // The amounts are formatted with two decimals, so "100" shows as 100.00元.
        assertEquals("100.00元", text(rows(list).getView(1, null, list), R.id.mon_));

        // the flows: what reached the card, the fee taken off (2.00 and 0.5 %)
        WalletDetailsActivity2 flows = Robolectric.buildActivity(WalletDetailsActivity2.class).setup().get();
        ListView flowList = flows.findViewById(R.id.listView);
        ServerReplies.await(() -> rows(flowList).getCount() == 2 ? true : null);
        // 20 less the fee of 2.00 + 0.10 (0.5 % of 20) gives 17.90; 100 less 2.00 + 0.50 gives
        // 97.50 in the next row.
        assertEquals("17.90元", text(rows(flowList).getView(0, null, flowList), R.id.mon_));
        assertEquals("97.50元", text(rows(flowList).getView(1, null, flowList), R.id.mon_));
    }

    /** Flows come ten a page: the end of the list loads the next page, and after the last one says so. */
    @Test
    public void theFlowsLoadPageByPageUntilTheLast() throws Exception {
        Withdraw.merchant("13710001202", "200.00");
        // Eleven withdrawals of 10 (110 of the 200 balance) make one row more than a full page of
        // ten.
        for (int i = 0; i < 11; i++) {
            assertEquals("提现成功！", Withdraw.withdraw("10", "135790"));
        }
        WalletDetailsActivity2 flows = Robolectric.buildActivity(WalletDetailsActivity2.class).setup().get();
        ListView list = flows.findViewById(R.id.listView);
        ServerReplies.await(() -> rows(list).getCount() == 10 ? true : null);
        // Scrolling to the end of the first page of ten loads the eleventh row.
        scrollToEnd(flows);
        ServerReplies.await(() -> rows(list).getCount() == 11 ? true : null);
        // A second scroll finds no further page, so the footer shows the load-complete text.
        scrollToEnd(flows);
        ListAdapter withFooter = list.getAdapter();
        // The footer is the last item of the unwrapped adapter, so it is read from there rather
        // than through rows.
        View footer = withFooter.getView(withFooter.getCount() - 1, null, list);
        assertEquals("加载完成", footerText(footer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second the full adapter holds just the 11 rows: the footer is gone and no
        // further page was loaded.
        assertEquals(11, list.getAdapter().getCount());
    }

    /** The user flings the list to its last row. */
    private static void scrollToEnd(WalletDetailsActivity2 flows) {
        Screens.scrollToEnd(flows.findViewById(R.id.listView), flows.findViewById(R.id.list_refresh));
    }

    /**
     * A ListView with header or footer views returns a HeaderViewListAdapter, so the wrapped
     * adapter is returned so that counts cover data rows only.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * A depth-first search returns the text of the first TextView found in the view tree, or null
     * if there is none.
     */
    private static String footerText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = footerText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
