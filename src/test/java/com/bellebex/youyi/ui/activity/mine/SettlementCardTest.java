/*
 * Drives the settlement-card screens under Robolectric against StandInServer, checking both what
 * the screens show and what the server keeps for the merchant. Each test first signs a merchant in
 * through companyMerchant, which edits that merchant's field map in the server state and returns
 * the same map. Later asserts on that map therefore see what the submissions stored. submit and
 * fill walk BankCardNewActivity as a user would, and pick builds each picker screen from the
 * intent the form started, then hands the picker's result back with receiveResult.
 */
package com.bellebex.youyi.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The settlement card — set and change it (bank and area pickers), see it and its change records. */
@RunWith(RobolectricTestRunner.class)
public class SettlementCardTest {

    @Test
    public void setThenChangeTheSettlementCardAndSeeItsRecords() throws Exception {
        // A distinct mobile per test keeps this merchant's records apart from other tests'
        // merchants in StandInServer's state.
        Map<String, String> fields = companyMerchant("13710001501");
        // a merchant without a card: the collection tabs open the new-card screen
        submit(Robolectric.buildActivity(BankCardNewActivity.class).setup().get(), "6222021234500001");
        // The accepted number is written into the same map that companyMerchant returned, so this
        // checks that the submission was stored and not only that the success page opened.
        assertEquals("6222021234500001", fields.get("bankAccountNo"));

        // with a card they open the settlement card screen; the merchant changes it there
        ActivityController<BankCardGActivity> controller = Robolectric.buildActivity(BankCardGActivity.class).setup();
        BankCardGActivity card = controller.get();
        TextView cardNo = card.findViewById(R.id.card_no);
        // The card is shown as its last four digits in brackets, so 6222021234500001 appears as
        // (0001). The lambda returns null until that text arrives from a server reply, so await
        // keeps polling until then.
        ServerReplies.await(() -> "(0001)".contentEquals(cardNo.getText()) ? true : null);
        assertEquals("中国工商银行", ((TextView) card.findViewById(R.id.card_name)).getText().toString());
        card.findViewById(R.id.new_bank_card).performClick();
        // The form is built from the intent the card screen started, so it receives whatever
        // extras that screen put on it.
        submit(Robolectric.buildActivity(BankCardNewActivity.class, shadowOf(card).getNextStartedActivity()).setup().get(),
                "6222021234500009");
        // The test relies on the pause and resume making the card screen load its card again.
        // Without it the text would stay at (0001) and the await below would never see (0009).
        controller.pause().resume();
        ServerReplies.await(() -> "(0009)".contentEquals(cardNo.getText()) ? true : null);

        // The change-record entry's visibility is set after a server reply, so the test waits for
        // it before tapping it.
        ServerReplies.await(() -> card.findViewById(R.id.bank_change_order).getVisibility() == View.VISIBLE ? true : null);
        card.findViewById(R.id.bank_change_order).performClick();
        BankCardChangeRecordActivity records = Robolectric.buildActivity(BankCardChangeRecordActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.order_list);
        // There are two records, the first card and the change. Row 0 holds the newer one, the
        // card ending 0009, with its review status.
        ServerReplies.await(() -> list.getAdapter().getCount() == 2 ? true : null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("好运商行", text(row, R.id.item_name));
        assertEquals("中国工商银行", text(row, R.id.item_bankname));
        assertEquals("6222021234500009", text(row, R.id.item_bankcardno));
        assertEquals("审核通过", text(row, R.id.item_status));
    }

    /** The form's own checks, then the bank's review: a card of another bank, or a credit card, is turned down. */
    @Test
    public void incompleteFormsAndUnsuitableCardsAreRefused() throws Exception {
        Map<String, String> fields = companyMerchant("13710001502");
        BankCardNewActivity form = Robolectric.buildActivity(BankCardNewActivity.class).setup().get();
        // Opening the area picker before any card details are typed is refused with a toast.
        form.findViewById(R.id.province_s).performClick();
        assertEquals("请输入银行卡信息", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btn_sum).performClick();
        assertEquals("请先选择省市区", ShadowToast.getTextOfLatestToast());
        // A seven-digit phone gets past the area check on submit but fails the 11-digit check.
        fill(form, "中国建设银行", "6222021234500002", "1381000");
        form.findViewById(R.id.btn_sum).performClick();
        assertEquals("请输入11位手机号码！", ShadowToast.getTextOfLatestToast());

        // the bank chosen in the picker is 中国工商银行: a card of another bank is turned down
        submit(Robolectric.buildActivity(BankCardNewActivity.class).setup().get(), "6217001234500003");
        submit(Robolectric.buildActivity(BankCardNewActivity.class).setup().get(), "6225751234500004");
        // Neither review passed, so no card number was ever written to the merchant's fields.
        assertNull(fields.get("bankAccountNo"));
        BankCardChangeRecordActivity records = Robolectric.buildActivity(BankCardChangeRecordActivity.class).setup().get();
        ListView list = records.findViewById(R.id.order_list);
        // Rows come newest first. Row 0 is the card ending 0004, refused as not a debit card, and
        // row 1 is the card ending 0003, refused as not matching the bank.
        ServerReplies.await(() -> list.getAdapter().getCount() == 2 ? true : null);
        // Status and reason are separate views, so they are joined here and compared in one
        // assert.
        assertEquals("审核不通过(结算卡须为借记卡)", text(list.getAdapter().getView(0, null, list), R.id.item_status)
                + text(list.getAdapter().getView(0, null, list), R.id.item_reson));
        assertEquals("(卡号与开户银行不符)", text(list.getAdapter().getView(1, null, list), R.id.item_reson));
    }

    /** A company-authenticated merchant of the stand-in, logged in; returns its fields. */
    private static Map<String, String> companyMerchant(String mobile) throws InterruptedException {
        SignedIn.merchant(mobile, "abc12345");
        // This is the merchant's map in the server state, so the puts below change what the server
        // replies for this merchant.
        Map<String, String> fields = StandInServer.get().state.merchants.get(mobile).fields;
        fields.put("companyUserAuthStatus", "2");
        fields.put("companyName", "好运商行");
        return fields;
    }

    /** Fills the form for a card of the company (the merchant's, 中国工商银行) and submits it: the success page opens. */
    private static void submit(BankCardNewActivity form, String cardNo) throws InterruptedException {
        // The phone is always the same valid 11-digit number, so only the card number varies
        // between calls.
        fill(form, "中国工商银行", cardNo, "13810001501");
        // rl_banktype is shown only after a server reply to the entered card, and the form waits
        // for it before public_ is tapped.
        ServerReplies.await(() -> form.findViewById(R.id.rl_banktype).getVisibility() == View.VISIBLE ? true : null);
        form.findViewById(R.id.public_).performClick();
        form.findViewById(R.id.btn_sum).performClick();
        // The success page is started only after the submit's reply, so the started intent is
        // polled rather than read at once.
        Intent done = ServerReplies.await(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(SuccessResultActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    /** Types the bank, card number and phone, then takes the first area and the first bank branch the pickers offer. */
    private static void fill(BankCardNewActivity form, String bank, String cardNo, String phone) throws InterruptedException {
        ((EditText) form.findViewById(R.id.jiesuanyinhang)).setText(bank);
        ((EditText) form.findViewById(R.id.jiesuanka)).setText(cardNo);
        ((EditText) form.findViewById(R.id.phone_nu)).setText(phone);
        // The area picker refuses to open until card details exist, and the three setText calls
        // above have just supplied them. The area is picked before the branch.
        pick(form, R.id.province_s);
        pick(form, R.id.bank_s);
    }

    /**
     * Taps the entry, builds the picker from the intent the entry started, accepts the offered
     * item, then returns the picker's result code and data to the form.
     */
    private static void pick(Activity form, int entry) throws InterruptedException {
        form.findViewById(entry).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        // Only province_s maps to MerchantAearActivity, and every other entry id opens
        // MerchantBankActivity.
        Class<? extends Activity> picker = entry == R.id.province_s ? MerchantAearActivity.class : MerchantBankActivity.class;
        Activity screen = Robolectric.buildActivity(picker, pick).setup().get();
        ListView items = screen.findViewById(R.id.son_list);
        // The picker's list is filled by a server reply, so ok_submit is tapped only once it holds
        // at least one item.
        ServerReplies.await(() -> items.getAdapter() != null && items.getAdapter().getCount() > 0 ? true : null);
        screen.findViewById(R.id.ok_submit).performClick();
        // The result must be passed back by hand, because the picker and the form were built
        // separately and the result would not otherwise reach the form.
        shadowOf(form).receiveResult(pick, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
