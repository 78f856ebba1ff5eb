package com.bellebex.youyi.ui.activity.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.WalletPaths;

/** The withdraw screen as the merchant uses it. */
public final class Withdraw {
    private Withdraw() {
    }

    /**
     * A logged-in merchant with pay password 135790 and settlement card 中国工商银行 ...0001 (set on the
     * security and onboarding screens) that collected qrD0 yuan in its QR-code D0 wallet.
     */
    public static Map<String, String> merchant(String mobile, String qrD0) throws InterruptedException {
        // Fields are written after sign-in, on the server's record, so the screen reads them when
        // it asks for the balance and the card.
        SignedIn.merchant(mobile, "abc12345");
        Map<String, String> fields = StandInServer.get().state.merchants.get(mobile).fields;
        fields.put("payPwd", "135790");
        fields.put("bankAccountNo", "6222021234500001");
        fields.put("bankName", "中国工商银行");
        // "200" is the QR-code D0 wallet, and qrD0 is its balance in yuan, e.g. "1000.00".
        WalletPaths.collected(StandInServer.get().state.merchants.get(mobile).merchantNo, "200", qrD0);
        return fields;
    }

    /**
     * Opens the screen (as its host does, by Intent) once the balance, the card and the limits have
     * come (a tap before the limits does nothing, so the screen's field is read for them).
     */
    public static WalletWithdrawalsDoingActivity open() throws Exception {
        WalletWithdrawalsDoingActivity screen = Robolectric.buildActivity(WalletWithdrawalsDoingActivity.class).setup().get();
        // withdrawLimit is private. It is read by reflection because no view shows when the limits
        // have come.
        Field limit = WalletWithdrawalsDoingActivity.class.getDeclaredField("withdrawLimit");
        limit.setAccessible(true);
        ServerReplies.await(() -> {
            try {
                // Yields null while the balance or the card number is still empty, and otherwise
                // yields the limit field, which is itself null until the limits come.
                return text(screen, R.id.can_use_a).isEmpty() || text(screen, R.id.card_no).isEmpty() ? null : limit.get(screen);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return screen;
    }

    /** Types amount and password and asks to withdraw: the fee popup, or null when the screen refuses (toast). */
    public static PopupWindow quote(WalletWithdrawalsDoingActivity screen, String amount, String password) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.manoy)).setText(amount);
        SelfEditText input = screen.findViewById(R.id.pay_pass);
        // A screen is reused across quotes, so digits from an earlier password must go first. Each
        // digit then goes into its own position, 0 to length − 1.
        input.clearPasses();
        for (int i = 0; i < password.length(); i++) {
            input.insertPass(i, password.substring(i, i + 1));
        }
        // Cleared so a toast from an earlier step is not taken for a refusal of this one.
        ShadowToast.reset();
        // Remembered so an older popup, from an earlier quote on the same screen, is not returned
        // as this one's.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        screen.findViewById(R.id.ok_tixian).performClick();
        // Local refusals toast during the click itself. Without one, the fee popup comes only
        // after a server reply.
        if (ShadowToast.getTextOfLatestToast() != null) {
            return null;
        }
        return ServerReplies.await(() -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The same popup as before means the new one has not come yet.
            return shown == before ? null : shown;
        });
    }

    /** Quotes and confirms; returns the toast or the started screen's message. */
    public static String withdraw(String amount, String password) throws Exception {
        // Every withdrawal opens a fresh screen, so balance and limits are as the server now has
        // them.
        WalletWithdrawalsDoingActivity screen = open();
        PopupWindow fee = quote(screen, amount, password);
        if (fee == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        ShadowToast.reset();
        fee.getContentView().findViewById(R.id.jixu_withdrawals).performClick();
        // Success finishes the screen and starts the next one with the message in "msg". A refusal
        // leaves the screen open with a toast.
        return ServerReplies.await(() -> screen.isFinishing()
                ? shadowOf(screen).getNextStartedActivity().getStringExtra("msg") : ShadowToast.getTextOfLatestToast());
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
