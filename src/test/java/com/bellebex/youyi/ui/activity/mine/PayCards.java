package com.bellebex.youyi.ui.activity.mine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Signs quick-pay cards on the add-card screen, as the merchant does. */
public final class PayCards {
    private PayCards() {
    }

    /**
     * Opens the add-card screen with intent, types the card number and leaves the field (the BIN
     * lookup shows the CVN row of a credit card, which then gets this month as its expiry and cvn2,
     * "" for none), types the holder's name and ID card number if given (another's card) and mobile,
     * and asks for the SMS code. Returns the screen once the reply's toast shows.
     */
    public static AddUndersignCardActivity askCode(Intent intent, String cardNo, String mobile, String cvn2,
            String... holder) throws InterruptedException {
        AddUndersignCardActivity add = Robolectric.buildActivity(AddUndersignCardActivity.class, intent).setup().get();
        EditText cardNoInput = add.findViewById(R.id.card_no);
        cardNoInput.setText(cardNo);
        // Setting the text alone starts no lookup; the card BIN is looked up only when the field
        // loses focus, so the listener is called directly.
        cardNoInput.getOnFocusChangeListener().onFocusChange(cardNoInput, false);
        if (cvn2 != null) {
            // The CVN row appears only after the BIN reply marks the card a credit card, so wait
            // for it before touching the expiry or CVN2 fields.
            ServerReplies.await(() -> add.findViewById(R.id.rl_cvn).getVisibility() == View.VISIBLE ? true : null);
            add.findViewById(R.id.bank_e_s).performClick();
            // Confirming the picker's default sets this month as the expiry.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_add).performClick();
            ((EditText) add.findViewById(R.id.cvn)).setText(cvn2);
        }
        // The holder's name and ID are typed only when exactly two values are given; none (or any
        // other count) adds the merchant's own card.
        if (holder.length == 2) {
            ((EditText) add.findViewById(R.id.card_name_)).setText(holder[0]);
            ((EditText) add.findViewById(R.id.card_n_)).setText(holder[1]);
        }
        ((EditText) add.findViewById(R.id.iphone_no)).setText(mobile);
        // Cleared so the await below returns the SMS request's toast, not one left from the BIN
        // lookup or an earlier screen.
        ShadowToast.reset();
        add.findViewById(R.id.authentication_btn).performClick();
        ServerReplies.await(ShadowToast::getTextOfLatestToast);
        return add;
    }

    /** Adds the card (see askCode) with the SMS code sent; fails unless the screen ends on the success page. */
    public static void add(Intent intent, String cardNo, String mobile, String cvn2, String... holder) throws InterruptedException {
        AddUndersignCardActivity add = askCode(intent, cardNo, mobile, cvn2, holder);
        ((EditText) add.findViewById(R.id.authentication_num)).setText(StandInServer.lastSmsCode(mobile));
        add.findViewById(R.id.add).performClick();
        Intent next = ServerReplies.await(() -> shadowOf(add).getNextStartedActivity());
        // Both must hold: the success page was started and the add screen is finishing; otherwise
        // the latest toast explains why.
        if (!SuccessResultActivity.class.getName().equals(next.getComponent().getClassName()) || !add.isFinishing()) {
            throw new AssertionError("card not added: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Adds the merchant's own card (see askCode). */
    public static void add(String cardNo, String mobile, String cvn2) throws InterruptedException {
        // No holder values: the card is added as the merchant's own.
        add(new Intent(), cardNo, mobile, cvn2);
    }
}
