/*
 * One merchant shows a collect QR code for 88.50 on its collect tab; a second merchant with a pay
 * password and a quick-pay card scans it from the main screen and pays on PayWalletActivity. The
 * second test opens PayWalletActivity directly with payIntent() and covers the empty and wrong
 * passwords and a card that must be re-signed by SMS first. payee() registers the merchant paid,
 * payer() signs one in and sets its payPwd and supplyCheckStatus in server state, type() fills the
 * password widget one digit at a time, and awaitResult() advances the main looper until the screen
 * starts its result page.
 */
package com.bellebex.youyi.ui.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.Screens;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.PageActivity;
import com.bellebex.youyi.ui.activity.mine.PayCards;
import com.bellebex.youyi.ui.fragment.main.CollectTabs;
import com.bellebex.youyi.ui.fragment.main.HomePageFragment;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;
import com.bellebex.youyi.ui.view.msgkeypad.MsgCodeKeypad;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.State;

/** Wallet pay: the merchant pays a shop's code with its quick-pay card and the pay password. */
@RunWith(RobolectricTestRunner.class)
public class PayWalletActivityTest {

    @Test
    public void payWithTheCardAndThePayPassword() throws Exception {
        // the shop's 微信收款 page shows its code for 88.50
        payee("13710001001").fields.put("companyName", "好运小店");
        // Tab 4 of the first merchant's main screen is the page where an amount is typed and a QR
        // code shown.
        ActivityController<PageActivity> shop = CollectTabs.tab(Robolectric.buildActivity(MainActivity.class,
                SignedIn.merchant("13710001001", "abc12345")).setup().get(), 4);
        CollectTabs.typeAmount(shop.get(), "88.5");
        // readQr returns null until iv_show_qrcode holds a readable code, so the await waits for
        // the code of the typed amount.
        String code = ServerReplies.await(() -> CollectTabs.readQr(shop.get().findViewById(R.id.iv_show_qrcode)));
        shop.pause();

        // the payer reads it on 我的 → 扫一扫
        Intent signedIn = payer("13710001002");
        // The null third argument, unlike the "" in the next test, gives a card that pays without
        // re-signing.
        PayCards.add("6222021234561002", "13810001002", null);
        // Cleared so the await below only passes once this payer's home page has loaded its
        // status.
        HomePageFragment.supplyCheckStatus = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        ServerReplies.await(() -> "2".equals(HomePageFragment.supplyCheckStatus) ? true : null);
        CollectTabs.scan(main, code);
        PayWalletActivity pay = Screens.opened(main, PayWalletActivity.class);
        TextView card = pay.findViewById(R.id.bank_no);
        ServerReplies.await(() -> card.getText().length() > 0 ? true : null);
        // The card line is the bank name with the last four digits of 6222021234561002.
        assertEquals("中国工商银行(1002)", card.getText().toString());
        assertEquals("好运小店", ((TextView) pay.findViewById(R.id.pay_name)).getText().toString());
        assertEquals("88.50", ((TextView) pay.findViewById(R.id.manoy)).getText().toString());
        TextView password = pay.findViewById(R.id.xian_tv);
        // the pay password is set: the link offers to recover it
        ServerReplies.await(() -> "找回支付密码".contentEquals(password.getText()) ? true : null);
        type(pay, "135790");
        pay.findViewById(R.id.ok_pay).performClick();
        Intent result = awaitResult(pay);
        // A successful payment opens ReceivablesSuccessActivity with paystatus 2 and message 支付成功.
        assertEquals(ReceivablesSuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("paystatus", 0));
        assertEquals("支付成功", result.getStringExtra("msg"));
    }

    /** A wrong pay password is refused and nothing is paid; a card waiting for re-signing pays after the SMS code. */
    @Test
    public void aWrongPasswordIsRefusedAndACardToResignIsResignedFirst() throws Exception {
        State.Merchant payee = payee("13710001003");
        payer("13710001004");
        PayCards.add("6225751234561004", "13810001004", "");

        PayWalletActivity pay = Robolectric.buildActivity(PayWalletActivity.class, payIntent(payee, "20.00")).setup().get();
        TextView card = pay.findViewById(R.id.bank_no);
        ServerReplies.await(() -> card.getText().length() > 0 ? true : null);
        // With no password typed the toast appears at once, without a server reply.
        pay.findViewById(R.id.ok_pay).performClick();
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());

        type(pay, "135791");
        // The toast is reset before each step so the awaits see the new toast, not the previous
        // one.
        ShadowToast.reset();
        pay.findViewById(R.id.ok_pay).performClick();
        // The card needs re-signing, so the first submit sends an SMS code instead of paying.
        assertEquals("验证码已发送，请注意查收！", ServerReplies.await(ShadowToast::getTextOfLatestToast));
        MsgCodeKeypad keypad = (MsgCodeKeypad) pay.getSupportFragmentManager().findFragmentByTag("PasswordKeypad");
        ShadowToast.reset();
        ((EditText) keypad.getView().findViewById(R.id.password_inputBox)).setText(StandInServer.lastSmsCode("13810001004"));
        assertEquals("支付密码错误", ServerReplies.await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(pay).getNextStartedActivity());

        // the card is re-signed now: the right password pays at once
        type(pay, "135790");
        pay.findViewById(R.id.ok_pay).performClick();
        assertEquals(2, awaitResult(pay).getIntExtra("paystatus", 0));
    }

    /** The life-circle merchant paid at: a merchant of the stand-in. */
    private static State.Merchant payee(String mobile) {
        return StandInServer.get().state.register(mobile, "abc12345");
    }

    /** The payer, onboarded and logged in, with pay password 135790 (set on the security screens); the main screen's Intent. */
    private static Intent payer(String mobile) throws InterruptedException {
        Intent main = SignedIn.merchant(mobile, "abc12345");
        // The password and status are written on the stored merchant after SignedIn.merchant has
        // signed it in.
        StandInServer.get().state.merchants.get(mobile).fields.put("payPwd", "135790");
        StandInServer.get().state.merchants.get(mobile).fields.put("supplyCheckStatus", "2");
        return main;
    }

    /** What the pay screen is handed: the merchant's group and number, the amount, its name, the goods. */
    private static Intent payIntent(State.Merchant payee, String amount) {
        // Only msg2 and msg3 vary between calls: the merchant number and the amount.
        return new Intent().putExtra("msg1", "310100").putExtra("msg2", payee.merchantNo)
                .putExtra("msg3", amount).putExtra("msg4", "好运小店").putExtra("msg5", "商品");
    }

    private static void type(PayWalletActivity pay, String password) {
        SelfEditText input = pay.findViewById(R.id.pay_pass);
        // The widget is cleared first so retyping replaces the old password; "135790" then goes in
        // as six single digits at positions 0 to 5.
        input.clearPasses();
        for (int i = 0; i < password.length(); i++) {
            input.insertPass(i, password.substring(i, i + 1));
        }
    }

    /** Lets the 5 s status polls run until the screen opens the result page. */
    private static Intent awaitResult(PayWalletActivity pay) throws InterruptedException {
        return ServerReplies.await(() -> {
            // Each poll moves the clock on one second, so a status poll due after 5 s runs after
            // about five polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(pay).getNextStartedActivity();
        });
    }
}
