/*
 * Drives the member-card purchase screen end to end against the test server. Each test first sets
 * up a merchant and a quick-pay card, then opens the screen and waits until its card types and
 * cards have loaded. It picks a type in the grid, and pay types the password on the keypad
 * fragment and confirms. awaitEnd advances the main looper a second at a time so the order polls
 * run until the screen finishes, and the last toast gives the outcome. The tests then check the
 * purchase records, the withdrawal fee a member pays, and the home page's member-card tile
 * switching from purchase to renewal.
 */
package com.bellebex.youyi.ui.activity.mine;

import static com.bellebex.youyi.ui.activity.wallet.Withdraw.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.common.uitls.paypass.PasswordKeypad;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.wallet.Withdraw;
import com.bellebex.youyi.ui.fragment.main.HomePageFragment;
import com.bellebex.youyi.ui.view.msgkeypad.MsgCodeKeypad;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** Buy a member card with a quick-pay card and the pay password; the purchase records; the home page's membership. */
@RunWith(RobolectricTestRunner.class)
public class MemberBuyActivityTest {

    @Test
    public void buyAYearCardThenSeeThePurchase() throws Exception {
        // Each test uses its own mobile number, and the same suffix recurs in its card and phone
        // numbers, so the server records of different tests never collide.
        Withdraw.merchant("13710002101", "100.00");
        // A null third argument signs the card fully; the second test passes an empty string
        // instead, which leaves its card to be re-signed before it can pay.
        PayCards.add("6222021234562101", "13810002101", null);

        MemberBuyActivity buy = open();
        GridView types = buy.findViewById(R.id.gridview);
        // getView with a null convertView builds a fresh row from the adapter, so the label of
        // position 1 can be read without the grid being laid out.
        assertEquals("年卡", text(types.getAdapter().getView(1, null, types), R.id.ll_walletname));
        // Choosing the year card puts its price on the commit button, which the next assert reads.
        types.performItemClick(null, 1, 1);
        assertEquals("立即付款 ¥199.00", text(buy, R.id.btn_commit));
        pay(buy, "135790");
        // The purchase only counts as finished once the order poll closes the screen; the toast is
        // read after that.
        assertEquals("支付成功！", awaitEnd(buy));

        MemberBuyRecordActivity records = Robolectric.buildActivity(MemberBuyRecordActivity.class).setup().get();
        ListView list = records.findViewById(R.id.list);
        // await repeats the supplier until it returns a non-null value and then returns that
        // value, so returning null here keeps it waiting until the records list holds the one
        // purchase.
        ServerReplies.await(() -> list.getAdapter().getCount() == 1 ? true : null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("199.00元", text(row, R.id.value));
        assertEquals("已支付", text(row, R.id.value1));
        assertEquals("年卡", text(row, R.id.name));

        // a member pays no fixed fee on withdrawals, only the D0 rate
        assertEquals("0.50", text(Withdraw.quote(Withdraw.open(), "100", "135790").getContentView(), R.id.shouxufei));
    }

    /** No card type chosen; a wrong pay password; a card to re-sign is re-signed by SMS before the password. */
    @Test
    public void theChoiceThePasswordAndTheResigningAreChecked() throws Exception {
        // The server holds a separate merchant for this test.
        Withdraw.merchant("13710002102", "100.00");
        // The empty third argument leaves this card needing re-signing, so the first payment goes
        // through the SMS keypad before the password.
        PayCards.add("6225751234562102", "13810002102", "");
        MemberBuyActivity buy = open();
        // Committing with no type chosen is refused by a toast, and the screen stays on its
        // inputs.
        buy.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择购买的套餐或者添加银行卡", ShadowToast.getTextOfLatestToast());

        ((GridView) buy.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The toast is cleared so that the await below only sees a toast raised by this click, not
        // the earlier refusal.
        ShadowToast.reset();
        buy.findViewById(R.id.btn_commit).performClick();
        // This toast signals that the SMS was sent; the code typed next is whatever the server
        // last sent to the card's phone.
        assertEquals("验证码已发送，请注意查收！", ServerReplies.await(ShadowToast::getTextOfLatestToast));
        // Here the SMS keypad is found under the tag MsgCodeKeypad, whereas the card manager in
        // QuickPayCardsTest keeps its SMS keypad under PasswordKeypad.
        MsgCodeKeypad sms = (MsgCodeKeypad) buy.getSupportFragmentManager().findFragmentByTag("MsgCodeKeypad");
        ((EditText) sms.getView().findViewById(R.id.password_inputBox)).setText(StandInServer.lastSmsCode("13810002102"));
        // Setting the code is enough to submit it; after re-signing, the password keypad appears,
        // and keypad returns null until it exists with a view.
        PasswordKeypad keypad = ServerReplies.await(() -> keypad(buy));
        // 135791 differs from the 135790 that pays successfully, so this attempt must be rejected.
        type(keypad, "135791");
        ShadowToast.reset();
        keypad.getView().findViewById(R.id.confirm_password).performClick();
        assertEquals("支付密码错误", ServerReplies.await(ShadowToast::getTextOfLatestToast));
        // A wrong password leaves the screen open for another try.
        assertFalse(buy.isFinishing());

        // re-signed: the next payment asks for the password only
        pay(buy, "135790");
        assertEquals("支付成功！", awaitEnd(buy));
    }

    /** 首页's 会员卡 opens the purchase (提现会员) and, once a 月卡 is bought, the renewal (会员续费). */
    @Test
    public void afterAMonthCardTheHomePageOpensTheRenewal() throws Exception {
        // The server record gets supplyCheckStatus 2, which the home page must fetch before its
        // member-card tile is tapped.
        Withdraw.merchant("13710002103", "100.00").put("supplyCheckStatus", "2");
        PayCards.add("6222021234562103", "13810002103", null);
        // The field is static and survives between tests, so it is cleared first; otherwise a
        // value left from an earlier run would satisfy the wait at once.
        HomePageFragment.supplyCheckStatus = "";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // Waits until the home page has fetched the status from the server.
        ServerReplies.await(() -> "2".equals(HomePageFragment.supplyCheckStatus) ? true : null);
        // Lets the remaining replies land before the tile is tapped.
        ServerReplies.settle();
        // The Intent the tile starts is passed to open, so the screen gets exactly the extras the
        // home page chose.
        MemberBuyActivity buy = open(memberCard(main.get()));
        // Before any purchase, the tile opens the purchase title.
        assertEquals("提现会员", text(buy, R.id.top_title));
        GridView types = buy.findViewById(R.id.gridview);
        assertEquals("月卡", text(types.getAdapter().getView(0, null, types), R.id.ll_walletname));
        types.performItemClick(null, 0, 0);
        pay(buy, "135790");
        assertEquals("支付成功！", awaitEnd(buy));

        // Pausing and resuming the main screen makes the home page load again; the wait below sees
        // memberFlag become 1 after the purchase.
        main.pause().resume();
        HomePageFragment home = (HomePageFragment) main.get().getSupportFragmentManager().getFragments().get(0);
        // memberFlag is private, so it is read by reflection, and equals(1) compares it with a
        // boxed Integer.
        ServerReplies.await(() -> ReflectionHelpers.getField(home, "memberFlag").equals(1) ? true : null);
        Thread.sleep(800); // a second tap on 会员卡 within 0.8 s is dropped (ClickUtils)
        MemberBuyActivity renew = open(memberCard(main.get()));
        // For a member the same tile opens the renewal title, and its head row is hidden.
        assertEquals("会员续费", text(renew, R.id.top_title));
        assertEquals(View.GONE, renew.findViewById(R.id.rl_head).getVisibility());
    }

    /** Taps 首页's 会员卡; the Intent it starts. */
    private static Intent memberCard(MainActivity main) {
        main.findViewById(R.id.home_withdrawcard).performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue, so each tap's Intent
        // is read exactly once.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the screen as the home page does, once the card types and the merchant's cards have come. */
    private static MemberBuyActivity open() throws InterruptedException {
        // These extras imitate what the home page sends for a non-member.
        return open(new Intent().putExtra("isMember", 0).putExtra("titlename", "申请标签").putExtra("type", "1"));
    }

    private static MemberBuyActivity open(Intent intent) throws InterruptedException {
        MemberBuyActivity buy = Robolectric.buildActivity(MemberBuyActivity.class, intent).setup().get();
        GridView types = buy.findViewById(R.id.gridview);
        ListView cards = buy.findViewById(R.id.bank_listview);
        // Returns only once the type grid and the card list both hold two rows; with another
        // number of cards, open would never get past this wait.
        ServerReplies.await(() -> types.getAdapter().getCount() == 2 && cards.getAdapter().getCount() == 2 ? true : null);
        return buy;
    }

    /** Pays with the chosen card: the password on the keypad, then 确认付款. */
    private static void pay(MemberBuyActivity buy, String password) throws InterruptedException {
        buy.findViewById(R.id.btn_commit).performClick();
        PasswordKeypad keypad = ServerReplies.await(() -> keypad(buy));
        type(keypad, password);
        // The toast is cleared just before confirming, so the toast awaitEnd returns comes from
        // this payment.
        ShadowToast.reset();
        keypad.getView().findViewById(R.id.confirm_password).performClick();
    }

    private static PasswordKeypad keypad(MemberBuyActivity buy) {
        PasswordKeypad keypad = (PasswordKeypad) buy.getSupportFragmentManager().findFragmentByTag("PasswordKeypad");
        // Returns null until the fragment has been added and has created its view, so callers that
        // await it keep polling.
        return keypad != null && keypad.getView() != null ? keypad : null;
    }

    /** Presses the keypad's digit keys. */
    private static void type(PasswordKeypad keypad, String password) {
        // Each key carries its digit as its tag. For every digit of the password the matching key
        // is clicked, and a digit with no key is skipped without error.
        ViewGroup keys = keypad.getView().findViewById(R.id.password_keyboard);
        for (char digit : password.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (String.valueOf(digit).equals(keys.getChildAt(i).getTag())) {
                    keys.getChildAt(i).performClick();
                }
            }
        }
    }

    /** Lets the 5 s order polls run until the screen closes; returns the last toast. */
    private static String awaitEnd(MemberBuyActivity buy) throws InterruptedException {
        // Each pass moves the main looper's clock on by one second, so the delayed order-status
        // polls fire without real waiting; the loop ends when the screen finishes.
        ServerReplies.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return buy.isFinishing() ? true : null;
        });
        assertTrue(buy.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }
}
