/*
 * Tests withdrawing from a wallet to the settlement card under Robolectric. Withdraw.open shows
 * the balance, wallet and card, Withdraw.quote returns the fee popup or null when the screen
 * refuses, and Withdraw.withdraw returns the toast the server reply raises. The tests cover the D0
 * fee, the screen's local checks, the server's password and daily limits, and switching to the T1
 * wallet through the wallet dialog.
 */
package com.bellebex.youyi.ui.activity.wallet;

import static com.bellebex.youyi.ui.activity.wallet.Withdraw.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bellebex.youyi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.WalletPaths;

/** Withdraw from the wallet to the settlement card — balance, fee, limits, pay password. */
@RunWith(RobolectricTestRunner.class)
public class WalletWithdrawalsDoingActivityTest {

    @Test
    public void withdrawPartOfTheQrWalletAfterSeeingTheFee() throws Exception {
        Withdraw.merchant("13710001101", "1000.00");
        WalletWithdrawalsDoingActivity screen = Withdraw.open();
        assertEquals("1000.00元", text(screen, R.id.can_use_a));
        assertEquals("扫码钱包(D0)", text(screen, R.id.wallet_type));
        assertEquals("中国工商银行(0001)", text(screen, R.id.card_name) + text(screen, R.id.card_no));

        PopupWindow fee = Withdraw.quote(screen, "500", "135790");
        // D0: 2.00 plus 0.5 % of the amount
        assertEquals("500.00", text(fee.getContentView(), R.id.wallet_tv));
        // The fee on 500 is 2.00 + 2.50 (0.5 %) = 4.50, so 495.5 reaches the card.
        assertEquals("4.50", text(fee.getContentView(), R.id.shouxufei));
        assertEquals("495.5", text(fee.getContentView(), R.id.daozhangjine));
        assertEquals("提现成功！", Withdraw.withdraw("500", "135790"));
        // A freshly opened screen shows 1000 less the 500 withdrawn.
        assertEquals("500.00元", text(Withdraw.open(), R.id.can_use_a));
    }

    /** The screen's checks against balance and limits (min 10, max 5000, 8000 a day), the T1 fee, the pay password. */
    @Test
    public void amountsOverTheBalanceOrTheLimitsAndWrongPasswordsAreRefused() throws Exception {
        Withdraw.merchant("13710001102", "9000.00");
        String merchantNo = StandInServer.get().state.merchants.get("13710001102").merchantNo;
        // Adds a T1 balance of 300 next to the 9000 D0 balance, so the dialog later has a T1
        // wallet to choose.
        WalletPaths.collected(merchantNo, "202", "300.00");
        WalletWithdrawalsDoingActivity screen = Withdraw.open();
        // Each refusal returns null instead of a popup, and the toast gives the reason. 9000.01
        // fails the balance check before the limit checks are reached.
        assertNull(Withdraw.quote(screen, "9000.01", "135790"));
        assertEquals("提现金额大于可提现金额", ShadowToast.getTextOfLatestToast());
        // This amount is under the balance but over the 5000 maximum.
        assertNull(Withdraw.quote(screen, "5000.01", "135790"));
        assertEquals("提现金额大于最大提现额", ShadowToast.getTextOfLatestToast());
        assertNull(Withdraw.quote(screen, "9.99", "135790"));
        assertEquals("提现金额小于最小提现额", ShadowToast.getTextOfLatestToast());
        assertNull(Withdraw.quote(screen, "100", ""));
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());

        // The wrong pay password is refused by the server, and the next withdrawal of 5000 still
        // succeeds.
        assertEquals("支付密码错误", Withdraw.withdraw("100", "135791"));
        assertEquals("提现成功！", Withdraw.withdraw("5000", "135790"));
        // 3000 more would pass 8000 today
        assertEquals("提现金额大于可用额度", Withdraw.withdraw("3000.50", "135790"));

        // the T1 wallet, chosen in the wallet dialog: no D0 rate
        screen = Withdraw.open();
        screen.findViewById(R.id.fr_wallet_type).performClick();
        Dialog wallets = ShadowDialog.getLatestDialog();
        ListView list = wallets.findViewById(R.id.listview);
        View t1 = null;
        // Keeps the last row whose wallet name matches T1. If there is none, t1 stays null and the
        // click below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            t1 = "扫码钱包(T1)".equals(text(row, R.id.ll_walletname)) ? row : t1;
        }
        t1.findViewById(R.id.rl_wallet).performClick();
        // Choosing T1 switches the shown balance to the 300 added earlier.
        assertEquals("300.00元", text(screen, R.id.can_use_a));
        PopupWindow fee = Withdraw.quote(screen, "300", "135790");
        // With no D0 rate only the flat 2.00 is charged, where D0 would take 2.00 + 1.50 on 300.
        assertEquals("2.00", text(fee.getContentView(), R.id.shouxufei));
    }
}
