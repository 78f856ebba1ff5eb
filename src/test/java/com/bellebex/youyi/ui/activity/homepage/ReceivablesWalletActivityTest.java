package com.bellebex.youyi.ui.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.scan.ScanActivity;
import com.bellebex.youyi.ui.fragment.main.CollectTabs;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;
import standin.server.TradePaths;

/** J9: collect by scanning the payment code the customer's wallet shows. */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesWalletActivityTest {

    @Test
    public void merchantScansTheCustomersCodeAndCollects() throws Exception {
        signIn("13700000901");
        String scanned = scan(TradePaths.issuePaymentCode());
        ReceivablesWalletActivity collect = collect(scanned, "3");
        assertEquals("微信", ((TextView) collect.findViewById(R.id.tv_paytype)).getText().toString());
        ((EditText) collect.findViewById(R.id.manoy)).setText("15.5");
        collect.findViewById(R.id.ok_pay).performClick();

        Intent result = paid(collect);
        assertEquals(2, result.getIntExtra("paystatus", 0));
        Activity success = Robolectric.buildActivity(ReceivablesSuccessActivity.class, result).setup().get();
        assertEquals("恭喜您收款成功！", ((TextView) success.findViewById(R.id.tishi)).getText().toString());
    }

    @Test
    public void aZeroAmountOrAUsedCodeCollectsNothing() throws Exception {
        signIn("13700000902");
        String code = TradePaths.issuePaymentCode();
        ReceivablesWalletActivity first = collect(code, "4");
        EditText amount = first.findViewById(R.id.manoy);
        amount.setText("0");
        assertFalse(first.findViewById(R.id.ok_pay).isEnabled());
        amount.setText("3");
        assertTrue(first.findViewById(R.id.ok_pay).isEnabled());
        first.findViewById(R.id.ok_pay).performClick();
        paid(first);

        // the same code shown again is refused: a payment code pays once
        ReceivablesWalletActivity again = collect(code, "4");
        ((EditText) again.findViewById(R.id.manoy)).setText("3");
        again.findViewById(R.id.ok_pay).performClick();
        ServerReplies.await(() -> "付款码无效，请顾客刷新付款码".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** A merchant onboarded in Shanghai (where the location stand-in places the phone), logged in. */
    private static void signIn(String mobile) throws InterruptedException {
        SignedIn.merchant(mobile, "pass0901");
        Map<String, String> fields = StandInServer.get().state.merchants.get(mobile).fields;
        fields.put("supplyCheckStatus", "2");
        fields.put("companyName", "张记超市");
        fields.put("countyCode", "310101");
    }

    /** The host's scanner is shown the code on the customer's phone; returns the text it hands back. */
    private static String scan(String code) {
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class).setup().get();
        SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.scan_preview)).getHolder();
        ((SurfaceHolder.Callback) scanner).surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(CollectTabs.qrFrame(code, size.width, size.height));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent().getStringExtra("barCode");
    }

    /** The collection screen the host opens with the scanned code and the channel (paytype "2" 云闪付, "3" 微信, "4" 支付宝). */
    private static ReceivablesWalletActivity collect(String code, String payType) {
        return Robolectric.buildActivity(ReceivablesWalletActivity.class,
                new Intent().putExtra("msg", code).putExtra("paytype", payType)).setup().get();
    }

    /** The result screen the collection opens once the order's status comes back (polled after 5 s). */
    private static Intent paid(ReceivablesWalletActivity collect) throws InterruptedException {
        ServerReplies.await(() -> collect.handler.hasMessages(1) ? true : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return ServerReplies.await(() -> shadowOf(collect).getNextStartedActivity());
    }
}
