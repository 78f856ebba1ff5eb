package com.bellebex.youyi.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.UseBooksActivity;
import com.bellebex.youyi.ui.activity.UserAgreement1Activity;
import com.bellebex.youyi.ui.activity.homepage.OrderActivity;
import com.bellebex.youyi.ui.activity.mine.MemberBuyActivity;
import com.bellebex.youyi.ui.activity.mpos.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import standin.server.StandInServer;
import standin.server.State;
import standin.server.TradePaths;

/** The home page shows today's totals and opens its entries. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    @Test
    public void homePageShowsTodaysTotalsAndOpensItsEntries() throws Exception {
        // Status "2" is the one under which every entry opens, while statuses 0, 1 and 3 are
        // refused in the next test.
        Intent intent = signIn("13700000601", "2");
        State.Merchant m = StandInServer.get().state.merchants.get("13700000601");
        TradePaths.addTransaction(m.merchantNo, "1000", "12.50", "6222021234567890", "工商银行");
        TradePaths.addTransaction(m.merchantNo, "1217", "3.20", "", "");
        // a payment the merchant made is not money it received
        TradePaths.addTransaction(m.merchantNo, "1219", "8.00", "", "");
        MainActivity main = home(intent, "2");
        // Only the first two transactions count: 12.50 + 3.20 = 15.70 over 2 transactions, and the
        // 8.00 payment is left out.
        ServerReplies.await(() -> "15.70".equals(text(main, R.id.total_int)) ? true : null);
        assertEquals("2", text(main, R.id.total_num));

        // The order screen is built from the started Intent to check that it opens with what the
        // entry passes.
        Robolectric.buildActivity(OrderActivity.class, open(main, R.id.home_jinrong, OrderActivity.class)).setup();
        open(main, R.id.home_device, DeviceListActivity.class);
        // The entry must pass isMember 0. The default of -1 would show that the extra was missing.
        assertEquals(0, open(main, R.id.home_withdrawcard, MemberBuyActivity.class).getIntExtra("isMember", -1));
        Intent guide = open(main, R.id.pro_, UseBooksActivity.class);
        assertEquals("使用指南", text(Robolectric.buildActivity(UseBooksActivity.class, guide).setup().get(), R.id.top_title));
        Intent faq = open(main, R.id.tan_, UseBooksActivity.class);
        assertEquals("常见问题", text(Robolectric.buildActivity(UseBooksActivity.class, faq).setup().get(), R.id.top_title));
        ((ViewPager) main.findViewById(R.id.guide_vp)).getChildAt(0).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals("15", banner.getStringExtra("type"));
        assertEquals("用户服务协议", text(Robolectric.buildActivity(UserAgreement1Activity.class, banner).setup().get(), R.id.top_title));
    }

    @Test
    public void entriesWaitForTheRealNameCheck() throws Exception {
        // Each refused status is paired with its toast and with one entry to tap.
        String[][] refusals = {{"0", "请先实名认证!"}, {"1", "实名认证审核中!"}, {"3", "审核未通过!"}};
        int[] entries = {R.id.home_jinrong, R.id.home_device, R.id.home_withdrawcard};
        for (int i = 0; i < refusals.length; i++) {
            // The mobile numbers 13700000610 to 13700000612 give each status its own merchant.
            MainActivity main = home(signIn("1370000061" + i, refusals[i][0]), refusals[i][0]);
            main.findViewById(entries[i]).performClick();
            assertEquals(refusals[i][1], ShadowToast.getTextOfLatestToast());
            // A refused entry starts no screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void anIdCardRunningOutAsksForItsRenewal() throws Exception {
        Intent intent = signIn("13700000620", "2");
        Map<String, String> fields = StandInServer.get().state.merchants.get("13700000620").fields;
        DateTimeFormatter basic = DateTimeFormatter.BASIC_ISO_DATE;
        // Sets a validity window of "yyyyMMdd-yyyyMMdd" that ends ten days from today, which makes
        // the home page ask for renewal.
        fields.put("idCardNoValidTime", LocalDate.now().minusYears(10).format(basic) + "-" + LocalDate.now().plusDays(10).format(basic));
        MainActivity main = home(intent, "2");
        Dialog renew = ShadowDialog.getLatestDialog();
        renew.findViewById(R.id.ok_set).performClick();
        // Confirming the dialog starts the face check as a real-name renewal once the reply
        // arrives.
        Intent face = ServerReplies.await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals("com.bellebex.youyi.ui.activity.auth.FaceActivity", face.getComponent().getClassName());
        assertEquals(true, face.getBooleanExtra("isrealname", false));

        // a card valid for longer needs no renewal: the risk check refuses
        fields.put("idCardNoValidTime", LocalDate.now().minusYears(1).format(basic) + "-长期");
        // The toast record is cleared first, so the await can only see a toast raised after the
        // validity is changed.
        ShadowToast.reset();
        ((HomePageFragment) main.getSupportFragmentManager().getFragments().get(0)).setLoadingVisible(false);
        assertEquals("身份证在有效期内，无需更新", ServerReplies.await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theMainScreenRecreatedAfterARotationHoldsOneHomePage() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signIn("13700000602", "2")).setup();
        // Replies are settled before and after recreation so that none lands midway, and the count
        // then shows that recreation added no second home page.
        ServerReplies.settle();
        main.recreate();
        ServerReplies.settle();
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomePageFragment).count());
    }

    /** Logs in a merchant whose real-name check has supplyCheckStatus; returns the main screen's Intent. */
    private static Intent signIn(String mobile, String supplyCheckStatus) throws InterruptedException {
        Intent main = SignedIn.merchant(mobile, "pass0601");
        StandInServer.get().state.merchants.get(mobile).fields.put("supplyCheckStatus", supplyCheckStatus);
        return main;
    }

    /** The main screen, once the home page has read the merchant's check status and every reply has come. */
    private static MainActivity home(Intent intent, String supplyCheckStatus) throws InterruptedException {
        // The field is static and outlives earlier screens and tests, so it is emptied first so
        // that the await cannot match a stale value.
        HomePageFragment.supplyCheckStatus = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The lambda compares the parameter with the static field of the same name, which is
        // qualified by its class.
        ServerReplies.await(() -> supplyCheckStatus.equals(HomePageFragment.supplyCheckStatus) ? true : null);
        ServerReplies.settle(); // the 聚合码 page the main screen holds has loaded too
        return main;
    }

    /** Taps a home page entry and returns the Intent it starts, checking its screen. */
    private static Intent open(MainActivity main, int entry, Class<?> screen) {
        main.findViewById(entry).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // If nothing was started, started is null and this line fails, as well as when the wrong
        // screen is started.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
