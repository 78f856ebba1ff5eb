/*
 * Drives a terminal replacement under Robolectric. A merchant binds an MF69S through bindMf69,
 * applies on ApplyReplaceMposActivity to replace it, then finds the order in
 * ApplyChangeMposOrderActivity and opens its detail screen. Every server round trip goes through
 * ServerReplies.await with a lambda that returns null for "not yet" and a value once the screen
 * shows the expected state. The second test checks that a serial the merchant does not hold is
 * refused and the form stays open.
 */
package com.bellebex.youyi.ui.activity.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.Screens;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.mine.SuccessResultActivity;
import com.bellebex.youyi.ui.activity.mpos69.BindMF69PosDeviceActivity;
import com.bellebex.youyi.ui.view.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.PosPaths;

/** Apply to replace a bound terminal; the replacement orders and their detail. */
@RunWith(RobolectricTestRunner.class)
public class ApplyReplaceMposActivityTest {

    @Test
    public void applyToReplaceABoundTerminalThenSeeTheOrder() throws Exception {
        SignedIn.merchant("13900002301", "abc12345");
        String sn = bindMf69();

        // TAG1 carries the serial, TAG2 "3" and TAG3 the model; the model is shown back in
        // modelname_, as the next assertion checks.
        ApplyReplaceMposActivity replace = Robolectric.buildActivity(ApplyReplaceMposActivity.class, new Intent()
                .putExtra("TAG1", sn).putExtra("TAG2", "3").putExtra("TAG3", "MF69S")).setup().get();
        assertEquals("MF69S", ((TextView) replace.findViewById(R.id.modelname_)).getText().toString());
        ((EditText) replace.findViewById(R.id.et_address)).setText("屏幕损坏");
        replace.findViewById(R.id.add).performClick();
        // The toast is read only once the activity is finishing, so the check waits for the submit
        // to complete instead of catching an earlier toast.
        assertEquals("换机申请已提交", ServerReplies.await(() -> replace.isFinishing() ? ShadowToast.getTextOfLatestToast() : null));
        assertEquals(SuccessResultActivity.class.getName(), shadowOf(replace).getNextStartedActivity().getComponent().getClassName());

        ApplyChangeMposOrderActivity orders = Robolectric.buildActivity(ApplyChangeMposOrderActivity.class).setup().get();
        ListView rows = orders.findViewById(R.id.list_items);
        // One row is expected because this merchant has made exactly one application so far.
        ServerReplies.await(() -> rows.getAdapter().getCount() == 1 ? true : null);
        rows.performItemClick(null, 0, 0);
        // The detail screen is built from the Intent the list started on the row click, so it gets
        // whatever extras the list passes for row 0.
        ApplyChangeMposOrderDetailsActivity details = Robolectric.buildActivity(ApplyChangeMposOrderDetailsActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        assertEquals(sn, ((TextView) details.findViewById(R.id.item_snno)).getText().toString());
        assertEquals("未处理", ((TextView) details.findViewById(R.id.item_status)).getText().toString());
        assertEquals("屏幕损坏", ((TextView) details.findViewById(R.id.et_reson)).getText().toString());

        // 20 more: the first application is the 21st row, on the second page, below the first
        for (int i = 0; i < 20; i++) {
            // Reusing the first screen's Intent repeats its serial, TAG2 and model, so all 20
            // extra applications are for the same terminal.
            ApplyReplaceMposActivity again = Robolectric.buildActivity(ApplyReplaceMposActivity.class, replace.getIntent()).setup().get();
            ((EditText) again.findViewById(R.id.et_address)).setText("按键失灵");
            again.findViewById(R.id.add).performClick();
            // Each application must finish before the next screen is built, so the 21 orders are
            // created one after another.
            ServerReplies.await(() -> again.isFinishing() ? true : null);
        }
        ApplyChangeMposOrderActivity all = Robolectric.buildActivity(ApplyChangeMposOrderActivity.class).setup().get();
        ListView allRows = all.findViewById(R.id.list_items);
        // A count of 20 on the first load means one page holds 20 rows; the 21st is only fetched
        // by the load-more at the end of the list.
        ServerReplies.await(() -> allRows.getAdapter().getCount() == 20 ? true : null);
        RefreshLayout refresh = all.findViewById(R.id.list_refresh);
        Screens.scrollToEnd(allRows, refresh);
        // The wait also needs the RefreshLayout out of its loading state, so the footer checked
        // later has settled.
        ServerReplies.await(() -> allRows.getAdapter().getCount() == 21 && !refresh.isLoading() ? true : null);
        // Position 20 is the last of 21 rows and holds the oldest application, the one typed with
        // the first reason.
        allRows.performItemClick(null, 20, 20);
        ApplyChangeMposOrderDetailsActivity first = Robolectric.buildActivity(ApplyChangeMposOrderDetailsActivity.class,
                shadowOf(all).getNextStartedActivity()).setup().get();
        assertEquals("屏幕损坏", ((TextView) first.findViewById(R.id.et_reson)).getText().toString());

        // at the end again there is no more to load; a tap on the footer while it shows opens nothing
        Screens.scrollToEnd(allRows, refresh);
        shadowOf(Looper.getMainLooper()).idle(); // the footer goes after 1 s
        // Scrolling by the list's own height puts the footer in the last child slot, where it is
        // read below.
        allRows.scrollListBy(allRows.getHeight());
        View footer = allRows.getChildAt(allRows.getChildCount() - 1);
        assertEquals("加载完成", ((TextView) footer).getText().toString());
        shadowOf(all).clearNextStartedActivities(); // the 20 applications' result screens
        // A down and an up at the footer's centre make up a tap.
        int x = footer.getWidth() / 2, y = footer.getTop() + footer.getHeight() / 2;
        allRows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        allRows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a tapped row is chosen a moment later
        // Nothing was started, so the footer tap opened no detail screen.
        assertNull(shadowOf(all).getNextStartedActivity());
    }

    @Test
    public void aTerminalTheMerchantDoesNotHoldCannotBeReplaced() throws Exception {
        SignedIn.merchant("13900002302", "abc12345");
        ApplyReplaceMposActivity replace = Robolectric.buildActivity(ApplyReplaceMposActivity.class, new Intent()
                .putExtra("TAG1", PosPaths.make("MF69S")).putExtra("TAG2", "3").putExtra("TAG3", "MF69S")).setup().get();
        // No reason is typed; the refusal comes from the serial check alone.
        replace.findViewById(R.id.add).performClick();
        assertEquals("原设备不存在", ServerReplies.await(ShadowToast::getTextOfLatestToast));
        assertFalse(replace.isFinishing());
    }

    /** Binds a new MF69S by its serial on the bind screen, as the device list opens it. */
    private static String bindMf69() throws InterruptedException {
        String sn = PosPaths.make("MF69S");
        BindMF69PosDeviceActivity bind = Robolectric.buildActivity(BindMF69PosDeviceActivity.class).setup().get();
        EditText address = bind.findViewById(R.id.et_address);
        // The address field fills only after the screen's load returns, so the serial is typed
        // onto a loaded screen.
        ServerReplies.await(() -> address.length() > 0 ? true : null);
        ((EditText) bind.findViewById(R.id.sn_code)).setText(sn);
        Thread.sleep(800); // a tap on the same button within 0.8 s of the last is dropped (ClickUtils)
        bind.findViewById(R.id.add).performClick();
        // The serial is returned so the caller can pass it as TAG1.
        assertEquals("绑定成功", ServerReplies.await(() -> bind.isFinishing() ? ShadowToast.getTextOfLatestToast() : null));
        return sn;
    }
}
