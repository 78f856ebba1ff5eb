/*
 * Signs in a merchant on the StandInServer, sets the merchant's fields that the collection page
 * reads, opens tab 1 of MainActivity and types an amount so a QR code is drawn. After idling the
 * main looper, it checks that no dialog opened and that TradePaths.payScanned accepts the code. It
 * then sends the DATA_REFRESH broadcast and expects the next started activity to carry paystatus 2
 * and the success message.
 */
package com.bellebex.youyi.ui.fragment.main.wallet;

import static com.bellebex.youyi.ui.fragment.main.CollectTabs.readQr;
import static com.bellebex.youyi.ui.fragment.main.CollectTabs.tab;
import static com.bellebex.youyi.ui.fragment.main.CollectTabs.typeAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.PageActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.server.TradePaths;

/** The collection tab "收款": the push of a paid order ("DATA_REFRESH") shows the result at once. */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesFragmentTest {

    @Test
    public void aRefreshBroadcastChecksTheOrderAtOnce() throws Exception {
        Intent intent = SignedIn.merchant("13700000811", "pass0811");
        // The fields map is taken from the server state after sign-in and changed in place, so
        // these values are set before MainActivity is built.
        Map<String, String> fields = StandInServer.get().state.merchants.get("13700000811").fields;
        fields.put("supplyCheckStatus", "2");
        fields.put("companyName", "刘记水果");
        fields.put("countyCode", "310115");
        PageActivity main = tab(Robolectric.buildActivity(MainActivity.class, intent).setup().get(), 1).get();
        // Typing the amount waits, through ServerReplies.await, on the static
        // ReceivablesFragment.selectedLifeMerchant.
        ServerReplies.await(() -> ReceivablesFragment.selectedLifeMerchant);

        typeAmount(main, "8.8");
        String code = ServerReplies.await(() -> readQr(main.findViewById(R.id.iv_show_qrcode)));
        // the page stopped the location once it knew the province: no report, no new code follows
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The dialog count is read before twelve seconds of main-looper time pass and compared
        // after them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNotNull(TradePaths.payScanned(code));
        // the push arrives before the 5 s poll is due
        main.sendBroadcast(new Intent("DATA_REFRESH"));
        Intent result = ServerReplies.await(() -> shadowOf(main).getNextStartedActivity());
        // getIntExtra falls back to 0 here, so a result without paystatus fails this check instead
        // of passing.
        assertEquals(2, result.getIntExtra("paystatus", 0));
        assertEquals("恭喜您收款成功！", result.getStringExtra("msg"));
    }
}
