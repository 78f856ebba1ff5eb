/*
 * A merchant collects from a customer's payment code made by TradePaths.issuePaymentCode. The
 * first test scans the code from the main screen and opens the success screen from the result; the
 * second builds the collection screen directly with collect() to check the amount rules and that a
 * used code is refused. signIn() writes the merchant's status, name and county into server state;
 * paid() waits for the screen's status poll, moves the clock past its delay and returns the Intent
 * of the page it opens.
 */
package com.bellebex.youyi.ui.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.Screens;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.fragment.main.CollectTabs;
import com.bellebex.youyi.ui.fragment.main.HomePageFragment;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.TradePaths;

/** Collect by scanning the payment code the customer's wallet shows. */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesWalletActivityTest {

    @Test
    public void merchantScansTheCustomersCodeAndCollects() throws Exception {
        Intent signedIn = signIn("13700000901");
        HomePageFragment.supplyCheckStatus = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        // supplyCheckStatus is cleared before MainActivity is built, so this await only passes on
        // the value this merchant's home page sets.
        ServerReplies.await(() -> "2".equals(HomePageFragment.supplyCheckStatus) ? true : null);
        // 我的 → 扫一扫 reads the customer's WeChat payment code (prefix 13) and opens its collection
        CollectTabs.scan(main, TradePaths.issuePaymentCode("13"));
        ReceivablesWalletActivity collect = Screens.opened(main, ReceivablesWalletActivity.class);
        assertEquals("微信", ((TextView) collect.findViewById(R.id.tv_paytype)).getText().toString());
        ((EditText) collect.findViewById(R.id.manoy)).setText("15.5");
        collect.findViewById(R.id.ok_pay).performClick();

        Intent result = paid(collect);
        assertEquals(2, result.getIntExtra("paystatus", 0));
        // The result Intent is built into the success screen to check the message it shows.
        Activity success = Robolectric.buildActivity(ReceivablesSuccessActivity.class, result).setup().get();
        assertEquals("恭喜您收款成功！", ((TextView) success.findViewById(R.id.tishi)).getText().toString());
    }

    @Test
    public void aZeroAmountOrAUsedCodeCollectsNothing() throws Exception {
        signIn("13700000902");
        String code = TradePaths.issuePaymentCode("28");
        ReceivablesWalletActivity first = collect(code, "4");
        EditText amount = first.findViewById(R.id.manoy);
        // Amount 0 leaves ok_pay disabled and 3 enables it; both are checked right after setText,
        // with no server reply involved.
        amount.setText("0");
        assertFalse(first.findViewById(R.id.ok_pay).isEnabled());
        amount.setText("3");
        assertTrue(first.findViewById(R.id.ok_pay).isEnabled());
        first.findViewById(R.id.ok_pay).performClick();
        paid(first);

        // the same code shown again is refused: a payment code pays once
        ReceivablesWalletActivity again = collect(code, "4");
        ((EditText) again.findViewById(R.id.manoy)).setText("3");
        again.findViewById(R.id.ok_pay).performClick();
        ServerReplies.await(() -> "付款码无效，请顾客刷新付款码".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds pass after the refusal, and no status poll opens a result page.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** A merchant onboarded in Shanghai (where the location stand-in places the phone), logged in. */
    private static Intent signIn(String mobile) throws InterruptedException {
        Intent main = SignedIn.merchant(mobile, "pass0901");
        Map<String, String> fields = StandInServer.get().state.merchants.get(mobile).fields;
        fields.put("supplyCheckStatus", "2");
        fields.put("companyName", "张记超市");
        fields.put("countyCode", "310101");
        return main;
    }

    /** The collection screen the host opens with the scanned code and the channel (paytype "2" 云闪付, "3" 微信, "4" 支付宝). */
    private static ReceivablesWalletActivity collect(String code, String payType) {
        return Robolectric.buildActivity(ReceivablesWalletActivity.class,
                new Intent().putExtra("msg", code).putExtra("paytype", payType)).setup().get();
    }

    /** The result screen the collection opens once the order's status comes back (polled after 5 s). */
    private static Intent paid(ReceivablesWalletActivity collect) throws InterruptedException {
        // The clock is only moved once message 1 is queued; moving it first would pass the 5 s
        // before the message was posted, and it would not run.
        ServerReplies.await(() -> collect.handler.hasMessages(1) ? true : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The started Intent is awaited because the status reply arrives after the delayed message
        // has run.
        return ServerReplies.await(() -> shadowOf(collect).getNextStartedActivity());
    }
}
