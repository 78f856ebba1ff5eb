package com.bellebex.youyi.ui.fragment.main.wallet;

import static com.bellebex.youyi.ui.fragment.main.CollectTabs.readQr;
import static com.bellebex.youyi.ui.fragment.main.CollectTabs.tab;
import static com.bellebex.youyi.ui.fragment.main.CollectTabs.typeAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import standin.server.TradePaths;

/** The collection tab "收款": the push of a paid order ("DATA_REFRESH") shows the result at once. */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesFragmentTest {

    @Test
    public void aRefreshBroadcastChecksTheOrderAtOnce() throws Exception {
        Intent intent = SignedIn.merchant("13700000811", "pass0811");
        Map<String, String> fields = StandInServer.get().state.merchants.get("13700000811").fields;
        fields.put("supplyCheckStatus", "2");
        fields.put("companyName", "刘记水果");
        fields.put("countyCode", "310115");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        tab(main, 1);
        ServerReplies.await(() -> ReceivablesFragment.selectedLifeMerchant);

        typeAmount(main, "8.8");
        String code = ServerReplies.await(() -> readQr(main.findViewById(R.id.iv_show_qrcode)));
        assertNotNull(TradePaths.payScanned(code));
        // the push arrives before the 5 s poll is due
        main.sendBroadcast(new Intent("DATA_REFRESH"));
        Intent result = ServerReplies.await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(2, result.getIntExtra("paystatus", 0));
        assertEquals("恭喜您收款成功！", result.getStringExtra("msg"));
    }
}
