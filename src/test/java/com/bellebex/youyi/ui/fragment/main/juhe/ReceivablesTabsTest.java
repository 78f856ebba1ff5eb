package com.bellebex.youyi.ui.fragment.main.juhe;

import static com.bellebex.youyi.ui.fragment.main.CollectTabs.readQr;
import static com.bellebex.youyi.ui.fragment.main.CollectTabs.tab;
import static com.bellebex.youyi.ui.fragment.main.CollectTabs.typeAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellebex.youyi.Pickers;
import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.PageActivity;
import com.bellebex.youyi.ui.activity.homepage.ReceivablesSuccessActivity;
import com.bellebex.youyi.ui.activity.homepage.piggybank.MerchantInsertALiActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.State;
import standin.server.TradePaths;

/** Collect by the QR code the merchant shows, on the collection tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesTabsTest {

    @Test
    public void customerPaysTheAggregateCodeOfTheAmountTyped() throws Exception {
        Intent intent = SignedIn.merchant("13700000801", "pass0801");
        State.Merchant m = StandInServer.get().state.merchants.get("13700000801");
        // an onboarded shop in Shanghai, where the location stand-in places the phone
        m.fields.put("supplyCheckStatus", "2");
        m.fields.put("companyName", "陈记面馆");
        m.fields.put("countyCode", "310101");
        m.fields.put("addressDetail", "人民大道200号");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = home.get();
        PageActivity page = tab(main, 3).get();
        // The page is ready once the static selectedMerchant is no longer null.
        ServerReplies.await(() -> ReceivablesFragment_old.selectedMerchant);

        typeAmount(page, "12.5");
        // The amount 12.5 is shown as ¥12.50.
        assertEquals("¥12.50", ((TextView) page.findViewById(R.id.tv_money)).getText().toString());
        // The code is drawn after a reply, so the test waits until readQr can decode it.
        String code = ServerReplies.await(() -> readQr(page.findViewById(R.id.iv_show_qrcode)));
        assertNotNull(TradePaths.payScanned(code));

        // Advancing five seconds of looper time brings the next poll due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent result = ServerReplies.await(() -> shadowOf(page).getNextStartedActivity());
        // paystatus 2 means paid, and the result screen shows the success message.
        assertEquals(2, result.getIntExtra("paystatus", 0));
        Activity success = Robolectric.buildActivity(ReceivablesSuccessActivity.class, result).setup().get();
        assertEquals("恭喜您收款成功！", ((TextView) success.findViewById(R.id.tishi)).getText().toString());

        // 确定 closes the result and the page's screen: the main screen is back, with today's total
        success.findViewById(R.id.ok_).performClick();
        // Confirming the result closes both screens, but not the main screen.
        assertTrue(page.isFinishing() && success.isFinishing());
        assertFalse(main.isFinishing());
        // Pausing and resuming makes the main screen refresh today's total to include the 12.50
        // just collected.
        home.pause().resume();
        ServerReplies.await(() -> "12.50".equals(((TextView) main.findViewById(R.id.total_int)).getText().toString()) ? true : null);
    }

    @Test
    public void anEmptyOrZeroAmountMakesNoCode() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                SignedIn.merchant("13700000802", "pass0802")).setup().get();
        // This test uses tab 4, whose page refuses an empty amount with a toast and keeps its
        // amount dialog open.
        PageActivity main = tab(home, 4).get();
        typeAmount(main, "");
        assertEquals("收款金额不能为空！", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.manoy)).setText("0");
        // An amount of 0 closes the dialog but sets no amount.
        dialog.findViewById(R.id.ok_manoy).performClick();
        // One second of looper time lets the dialog finish closing before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertEquals("", ((TextView) main.findViewById(R.id.tv_money)).getText().toString());
        // With no amount, no code is drawn.
        assertNull(readQr(main.findViewById(R.id.iv_show_qrcode)));
    }

    @Test
    public void anOpenOrderIsPolledUntilTheWalletDeclinesIt() throws Exception {
        Intent intent = SignedIn.merchant("13700000803", "pass0803");
        State.Merchant m = StandInServer.get().state.merchants.get("13700000803");
        m.fields.put("bankName", "中国银行");
        m.fields.put("bankAccountNo", "6217850000000803");
        // The static card is cleared first, so the await below only ends once this merchant's card
        // is loaded.
        ReceivablesFragment_Parent.settleCard = null;
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // opened first: the main screen has loaded the settlement card the page shows
        ServerReplies.await(() -> ReceivablesFragment_Parent.settleCard);
        ActivityController<PageActivity> screen = tab(home, 4);
        PageActivity main = screen.get();
        assertEquals("中国银行", ((TextView) main.findViewById(R.id.card_name)).getText().toString());
        typeAmount(main, "20");
        String code = ServerReplies.await(() -> readQr(main.findViewById(R.id.iv_show_qrcode)));
        // Keeps the last ReceivablesFragment_wechat found among the page's fragments. If there is
        // none, wechat stays null and the next line fails.
        ReceivablesFragment_wechat wechat = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            wechat = page instanceof ReceivablesFragment_wechat ? (ReceivablesFragment_wechat) page : wechat;
        }
        // The poll is a message of what 0 on this handler, so hasMessages(0) shows that a query is
        // pending.
        Handler polls = wechat.handler;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // still open: the next query is due in 5 s
        ServerReplies.await(() -> polls.hasMessages(0) ? true : null);
        assertNull(shadowOf(main).getNextStartedActivity());
        // the page goes to the background and back: polling goes on
        screen.pause().resume();
        // Pausing and resuming leaves the pending poll in place.
        assertTrue(polls.hasMessages(0));

        assertNotNull(TradePaths.declineScanned(code, "余额不足"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent result = ServerReplies.await(() -> shadowOf(main).getNextStartedActivity());
        // paystatus 5 means failed, and the result screen shows the decline reason after its
        // label.
        assertEquals(5, result.getIntExtra("paystatus", 0));
        Activity failed = Robolectric.buildActivity(ReceivablesSuccessActivity.class, result).setup().get();
        assertEquals("抱歉，您收款失败了！", ((TextView) failed.findViewById(R.id.tishi)).getText().toString());
        assertEquals("未通过原因：余额不足", ((TextView) failed.findViewById(R.id.tishi_failed)).getText().toString());
    }

    @Test
    public void alipayCollectsOnceTheMerchantIsReportedToAlipay() throws Exception {
        Intent intent = SignedIn.merchant("13700000804", "pass0804");
        ActivityController<PageActivity> controller = tab(Robolectric.buildActivity(MainActivity.class, intent).setup().get(), 3);
        PageActivity main = controller.get();
        // the user taps the tab "支付宝" (under Robolectric the tab host has no tab strip to tap)
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("支付宝");
        shadowOf(Looper.getMainLooper()).idle();
        TextView hint = main.findViewById(R.id.tv_showtext);
        // The hint text arrives with a server reply, so the test waits until it is not empty.
        ServerReplies.await(() -> hint.getText().length() > 0 ? true : null);
        assertEquals("您还未开通支付宝收款，请先报备", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Until the merchant is reported, the amount area is hidden and no code can be drawn.
        assertEquals(View.GONE, main.findViewById(R.id.ll_layout_money).getVisibility());

        main.findViewById(R.id.btn_baobei).performClick();
        Activity report = Robolectric.buildActivity(MerchantInsertALiActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The report screen needs a business category, chosen by tapping the row with that text.
        Pickers.tapRow(report, R.id.listview, "餐饮");
        report.findViewById(R.id.btn_submit).performClick();
        ServerReplies.await(() -> report.isFinishing() ? true : null);
        assertEquals("2", StandInServer.get().state.merchants.get("13700000804").fields.get("alipayInsertStatus"));

        // Pausing and resuming the page makes it read the new status, so the hint is hidden and
        // the amount area is shown.
        controller.pause().resume();
        ServerReplies.await(() -> hint.getVisibility() == View.GONE ? true : null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_layout_money).getVisibility());
        typeAmount(main, "6.6");
        // Once reported, the Alipay tab draws a code for the typed amount.
        assertNotNull(ServerReplies.await(() -> readQr(main.findViewById(R.id.iv_show_qrcode))));
    }
}
