/*
 * Exercises the quick-pay card screens against the test server. PayCards sets cards up through the
 * add-card screen. The card manager then lists them, re-signs one through an SMS keypad and
 * unbinds one through a confirm dialog. The credit-authentication screen adds another person's
 * card, which the pay-card screen shows under its second tab. The last test checks the add-card
 * screen's own refusals: an unknown card BIN, a short phone number and a wrong SMS code. Each step
 * uses ServerReplies.await to wait for the list or toast its reply produces.
 */
package com.bellebex.youyi.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.bean.UndersignCardPack;
import com.bellebex.youyi.ui.view.msgkeypad.MsgCodeKeypad;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Quick-pay cards — add with the card BIN and an SMS code, list, re-sign, unbind. */
@RunWith(RobolectricTestRunner.class)
public class QuickPayCardsTest {

    @Test
    public void addTwoCardsResignTheCreditCardThenUnbindTheDebitCard() throws Exception {
        SignedIn.merchant("13710001601", "abc12345");
        PayCards.add("6222021234567890123", "13810001601", null);
        // a credit card signed without its CVN2 must be re-signed before it pays
        PayCards.add("6225751234564321", "13810001602", "");

        BankCardMangerActivity manager = Robolectric.buildActivity(BankCardMangerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.list_items);
        // The two cards added give three rows, with the cards at positions 0 and 1 in the order
        // added; unbinding one card drops the count to two.
        ServerReplies.await(() -> list.getAdapter().getCount() == 3 ? true : null);
        View debit = list.getAdapter().getView(0, null, list), credit = list.getAdapter().getView(1, null, list);
        // Each row shows the bank name and then the last four digits in brackets:
        // 6222021234567890123 ends in 0123.
        assertEquals("中国工商银行(0123)", text(debit, R.id.card_name) + text(debit, R.id.card_no));
        assertEquals("招商银行(4321)", text(credit, R.id.card_name) + text(credit, R.id.card_no));
        // The re-sign button shows only on the card added with an empty third argument.
        assertEquals(View.GONE, debit.findViewById(R.id.bank_sign).getVisibility());
        assertEquals(View.VISIBLE, credit.findViewById(R.id.bank_sign).getVisibility());

        ShadowToast.reset();
        credit.findViewById(R.id.bank_sign).performClick();
        assertEquals("验证码已发送，请注意查收！", ServerReplies.await(ShadowToast::getTextOfLatestToast));
        // Here the SMS keypad sits under the tag PasswordKeypad and is cast to MsgCodeKeypad.
        MsgCodeKeypad keypad = (MsgCodeKeypad) manager.getSupportFragmentManager().findFragmentByTag("PasswordKeypad");
        // The code is submitted as soon as it is set, with no button; the server's last code for
        // the card's phone is the correct one.
        ShadowToast.reset();
        ((EditText) keypad.getView().findViewById(R.id.password_inputBox)).setText(StandInServer.lastSmsCode("13810001602"));
        assertEquals("操作成功", ServerReplies.await(ShadowToast::getTextOfLatestToast));
        // The list reloads after re-signing and still holds three rows.
        ServerReplies.await(() -> list.getAdapter().getCount() == 3 ? true : null);
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.bank_sign).getVisibility());

        // Unbinding asks for confirmation in a dialog before anything is sent.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bank_delete).performClick();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_).performClick();
        assertEquals("成功解绑银行卡！", ServerReplies.await(ShadowToast::getTextOfLatestToast));
        ServerReplies.await(() -> list.getAdapter().getCount() == 2 ? true : null);
        // With the first card gone, the remaining card moves up to position 0.
        assertEquals("招商银行", text(list.getAdapter().getView(0, null, list), R.id.card_name));
    }

    /** Another's card: CreditAuthentAct adds it with the holder's name and ID card; PayCardManageAct shows both kinds. */
    @Test
    public void anotherPersonsCardIsAddedFromCreditAuthentication() throws Exception {
        SignedIn.merchant("13710001602", "abc12345");
        // This is the merchant's own card, which the pay-card screen shows on its first tab.
        PayCards.add("6217001234560001", "13810001603", null);
        ActivityController<CreditAuthentAct> controller = Robolectric.buildActivity(CreditAuthentAct.class).setup();
        CreditAuthentAct credit = controller.get();
        credit.findViewById(R.id.add).performClick();
        // The Intent the add button starts is handed to PayCards, so the card is added through
        // that same path.
        Intent add = shadowOf(credit).getNextStartedActivity();

        // A four-digit ID card number is refused with a toast.
        PayCards.askCode(add, "6228481234560002", "13810001604", null, "王五", "1234");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        PayCards.add(add, "6228481234560002", "13810001604", null, "王五", "110101199003077777");

        RecyclerView cards = credit.findViewById(R.id.recycler);
        // Resuming the authentication screen reloads its list, which then holds the one card
        // added.
        controller.pause().resume();
        ServerReplies.await(() -> cards.getAdapter().getItemCount() == 1 ? true : null);

        // the pay-card screen: own cards first, the other's card under its second tab
        ActivityController<PayCardManageAct> payController = Robolectric.buildActivity(PayCardManageAct.class).setup();
        PayCardManageAct pay = payController.get();
        // Both getters return null until their list's reply has landed.
        ServerReplies.await(() -> pay.getCardList() != null && pay.getCommonCardList() != null ? true : null);
        pay.findViewById(R.id.commonCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After switching to the second tab, getCardList still returns the merchant's own card,
        // while the banner shows the other person's card.
        assertEquals("中国建设银行", pay.getCardList().get(0).getBankName());
        assertEquals("中国农业银行", text(pay.findViewById(R.id.banner), R.id.name));

        // back on the screen, both lists reload; a tap on the first tab shows its list, whichever reply lands last
        List<UndersignCardPack> own = pay.getCardList(), others = pay.getCommonCardList();
        // The lists were saved by reference, so the wait below can tell when both have been
        // replaced by a fresh load.
        payController.pause().resume();
        pay.findViewById(R.id.myCard).performClick();
        // != compares references, so only newly loaded lists satisfy the wait, whatever their
        // contents.
        ServerReplies.await(() -> pay.getCardList() != own && pay.getCommonCardList() != others ? true : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the banner lays out its new page
        // Whether the replies land before or after the tab tap, the banner shows the first tab's
        // card.
        assertEquals("中国建设银行", text(pay.findViewById(R.id.banner), R.id.name));
    }

    /** The card BIN decides the CVN row and refuses unknown cards; the phone length and the SMS code are checked. */
    @Test
    public void unknownCardsShortPhonesAndWrongCodesAreRefused() throws Exception {
        SignedIn.merchant("13710001603", "abc12345");
        AddUndersignCardActivity add = Robolectric.buildActivity(AddUndersignCardActivity.class).setup().get();
        EditText cardNo = add.findViewById(R.id.card_no);
        cardNo.setText("6200001234567890");
        // Losing focus triggers the BIN lookup, so the listener is called directly with hasFocus
        // false.
        cardNo.getOnFocusChangeListener().onFocusChange(cardNo, false);
        // showedToast checks every toast shown so far, not only the latest.
        ServerReplies.await(() -> ShadowToast.showedToast("暂不支持该银行卡") ? true : null);
        // A refused card keeps the CVN row hidden.
        assertEquals(View.GONE, add.findViewById(R.id.rl_cvn).getVisibility());

        ((EditText) add.findViewById(R.id.iphone_no)).setText("1381000");
        // Seven digits fail the 11-digit check, so nothing is sent.
        add.findViewById(R.id.authentication_btn).performClick();
        assertEquals("请输入11位手机号码！", ShadowToast.getTextOfLatestToast());

        AddUndersignCardActivity wrongCode = PayCards.askCode(new Intent(), "6222020000111122", "13810001605", null);
        // The wrong code is chosen so it always differs from the sent one: 999998 if the server
        // sent 999999, otherwise 999999.
        String sent = StandInServer.lastSmsCode("13810001605");
        ((EditText) wrongCode.findViewById(R.id.authentication_num)).setText(sent.equals("999999") ? "999998" : "999999");
        ShadowToast.reset();
        wrongCode.findViewById(R.id.add).performClick();
        assertEquals("短信验证码错误", ServerReplies.await(ShadowToast::getTextOfLatestToast));
    }

    private static String text(View row, int id) {
        // The cast requires the id to name a TextView inside the given row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
