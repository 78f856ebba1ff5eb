/*
 * Checks the 我的 page of MainActivity before and after the merchant is onboarded. The onboarding
 * state comes from the server's supplyCheckStatus field into the static
 * HomePageFragment.supplyCheckStatus. Before onboarding, the test checks that the merchant's own
 * screens are refused and that 实名认证 starts FaceActivity. It then marks the merchant onboarded on
 * the server and opens a new MainActivity. On that screen it checks that each row starts its
 * screen, that the voice dialog leads on to the settings, and that an unknown scanned code is
 * refused.
 */
package com.bellebex.youyi.ui.fragment.main;

import static com.bellebex.youyi.ui.fragment.main.CollectTabs.mine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.bellebex.youyi.R;
import com.bellebex.youyi.Screens;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.scan.ScanActivity;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.auth.FaceActivity;
import com.bellebex.youyi.ui.activity.mine.AboutActivity;
import com.bellebex.youyi.ui.activity.mine.CreditAuthentAct;
import com.bellebex.youyi.ui.activity.mine.MemberBuyRecordActivity;
import com.bellebex.youyi.ui.activity.mine.MerchantInfoActivity;
import com.bellebex.youyi.ui.activity.mine.NoticesActivity;
import com.bellebex.youyi.ui.activity.mine.PayCardManageAct;
import com.bellebex.youyi.ui.activity.mine.SetActivity;
import com.bellebex.youyi.ui.activity.mpos.ApplyChangeMposOrderActivity;
import com.bellebex.youyi.ui.activity.mpos.ApplyMposActivity;
import com.bellebex.youyi.ui.activity.mpos.ApplyMposOrderActivity;
import com.bellebex.youyi.ui.activity.mpos69.CompanyAuthActivity;
import com.bellebex.youyi.ui.activity.wallet.WalletDetailsActivity2;
import com.bellebex.youyi.ui.activity.wallet.WalletWithdrawalsDoingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** 我的: a row for each screen nothing else opens; the merchant's own screens wait for the onboarding. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void eachRowOpensItsScreenOnceTheMerchantIsOnboarded() throws Exception {
        // not onboarded: 实名认证 starts the onboarding, the merchant's screens are refused
        Intent signedIn = SignedIn.merchant("13700002801", "pass2801");
        // Clearing the static value makes the next wait see this screen's reply, not a value left
        // over from an earlier test.
        HomePageFragment.supplyCheckStatus = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        // A status of "0" means not onboarded.
        ServerReplies.await(() -> "0".equals(HomePageFragment.supplyCheckStatus) ? true : null);
        mine(main, "提现");
        assertEquals("请先实名认证!", ShadowToast.getTextOfLatestToast());
        // The refused row must start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        mine(main, "实名认证");
        Intent face = shadowOf(main).getNextStartedActivity();
        assertEquals(FaceActivity.class.getName(), face.getComponent().getClassName());
        // Starting from this row, the face screen gets no isrealname extra.
        assertFalse(face.hasExtra("isrealname"));

        StandInServer.get().state.merchants.get("13700002801").fields.put("supplyCheckStatus", "2");
        // A new MainActivity is opened so that it asks the server for the changed status.
        MainActivity onboarded = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        ServerReplies.await(() -> "2".equals(HomePageFragment.supplyCheckStatus) ? true : null);
        // Each row is listed as its 我的 title and the screen it must start.
        Object[][] rows = {{"企业认证", CompanyAuthActivity.class}, {"商户信息", MerchantInfoActivity.class},
                {"提现", WalletWithdrawalsDoingActivity.class}, {"钱包明细", WalletDetailsActivity2.class},
                {"支付银行卡", PayCardManageAct.class}, {"信用认证", CreditAuthentAct.class},
                {"购买记录", MemberBuyRecordActivity.class}, {"申请设备", ApplyMposActivity.class},
                {"申请记录", ApplyMposOrderActivity.class}, {"换机记录", ApplyChangeMposOrderActivity.class},
                {"扫一扫", ScanActivity.class}, {"消息", NoticesActivity.class}, {"设置", SetActivity.class},
                {"关于", AboutActivity.class}};
        for (Object[] row : rows) {
            mine(onboarded, (String) row[0]);
            // getNextStartedActivity takes the intent off the queue, so each check sees only the
            // start made by its own row.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(onboarded).getNextStartedActivity().getComponent().getClassName());
        }

        // 语音播报 shows the voice dialog, whose button leads on to the settings
        mine(onboarded, "语音播报");
        // Idling the main looper lets the dialog fragment's commit run before it is looked up by
        // its "audio" tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment voice = (DialogFragment) onboarded.getSupportFragmentManager().findFragmentByTag("audio");
        voice.getView().findViewById(R.id.audioSet).performClick();
        assertEquals(SetActivity.class.getName(), shadowOf(onboarded).getNextStartedActivity().getComponent().getClassName());

        // 扫一扫 of a text that no merchant shows is refused
        CollectTabs.scan(onboarded, "not-a-code");
        Screens.awaitToast("无法识别的收款码");
    }
}
