/*
 * Tests company authentication and MF69 reporting against the server-side record of each merchant.
 * The first test fills the company form with a licence photo and checks the record's status. It
 * then opens the MF69 page from the main screen's tabs, reports the company through the insert
 * form, and checks the page after a pause and resume. The second test shows that without a licence
 * photo no authentication is stored, and the report form refuses to report.
 */
package com.bellebex.youyi.ui.activity.mpos69;

import static com.bellebex.youyi.ui.fragment.main.CollectTabs.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellebex.youyi.CameraShots;
import com.bellebex.youyi.Pickers;
import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.PageActivity;
import com.bellebex.youyi.ui.fragment.main.juhe.ReceivablesFragment_Parent;
import com.bellebex.youyi.ui.fragment.main.juhe.ReceivablesFragment_mf69;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** A merchant authenticates its company, then reports it for MF69 collection. */
@RunWith(RobolectricTestRunner.class)
public class CompanyAuthTest {
    /**
     * Key of this merchant's server record.
     */
    private static final String MOBILE = "13800001401";

    @Test
    public void authenticatedCompanyIsReportedOnTheMf69Page() throws Exception {
        Intent main = SignedIn.merchant(MOBILE, "pass1401");
        // an onboarded merchant: its settlement card is the one the MF69 page shows
        Map<String, String> fields = StandInServer.get().state.merchants.get(MOBILE).fields;
        fields.put("bankName", "中国银行");
        fields.put("bankAccountNo", "6217850000001234");
        CameraShots.allowCamera();

        // Company authentication (the host starts this screen).
        CompanyAuthActivity auth = Robolectric.buildActivity(CompanyAuthActivity.class, new Intent()).setup().get();
        ((EditText) auth.findViewById(R.id.company_name_)).setText("广州强盛贸易有限公司");
        ((EditText) auth.findViewById(R.id.company_nickname_)).setText("强盛贸易");
        ((EditText) auth.findViewById(R.id.company_range_)).setText("日用百货批发零售");
        ((EditText) auth.findViewById(R.id.company_licenseno_)).setText("91440106MA5CXK2L1Q");
        Pickers.pickRegion(auth, "广东省", "广州市", "天河区");
        ((EditText) auth.findViewById(R.id.et_address)).setText("天河路 99 号");
        auth.findViewById(R.id.iv_pic_license).performClick();
        CameraShots.photo(auth, AppPaths.picDir + "companyauth.jpg", Color.rgb(230, 220, 180));
        // Submits the form; the screen finishing marks the server's reply, after which the record
        // holds status "2".
        auth.findViewById(R.id.add).performClick();
        ServerReplies.await(() -> auth.isFinishing() ? true : null);
        assertEquals("企业认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", fields.get("companyUserAuthStatus"));

        // The MF69 page, opened first, once the main screen has loaded the settlement card: not reported yet.
        ReceivablesFragment_Parent.settleCard = null;
        MainActivity start = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ServerReplies.await(() -> ReceivablesFragment_Parent.settleCard);
        // The 聚合码 page of an authenticated company offers no 碰一碰 tab.
        TabHost juheTabs = tab(start, 3).get().findViewById(android.R.id.tabhost);
        ServerReplies.await(() -> juheTabs.findViewWithTag("碰一碰").getVisibility() == View.GONE ? true : null);
        // The controller is kept so the page can be paused and resumed after reporting.
        ActivityController<PageActivity> controller = tab(start, 5);
        PageActivity home = controller.get();
        // The fragment and its view appear only after loading, so the lambda yields null until the
        // MF69 fragment has a view.
        View page = ServerReplies.await(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ReceivablesFragment_mf69 && f.getView() != null) {
                    return f.getView();
                }
            }
            return null;
        });
        TextView status = page.findViewById(R.id.tv_showtext);
        // Before reporting, the status line asks for a report and the success and aggregate lines
        // stay hidden.
        ServerReplies.await(() -> status.getText().toString().equals(home.getString(R.string.need_insertmf69)) ? true : null);
        TextView report = page.findViewById(R.id.btn_baobei);
        assertEquals("立即报备", report.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tv_showtext_success).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_juhe_insert).getVisibility());

        // Report: the form shows the authenticated company and reports it to every channel.
        report.performClick();
        CompanyInsertmf69Activity insert = Robolectric.buildActivity(CompanyInsertmf69Activity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView info = insert.findViewById(R.id.tv_info);
        // The form loads the company asynchronously; submitting before its name shows could send
        // an empty report.
        ServerReplies.await(() -> info.getText().toString().contains("广州强盛贸易有限公司") ? true : null);
        insert.findViewById(R.id.btn_submit).performClick();
        ServerReplies.await(() -> insert.isFinishing() ? true : null);

        // Back on the page: every channel reported, the settlement card shown.
        controller.pause().resume();
        ServerReplies.await(() -> report.getVisibility() == View.GONE ? true : null);
        assertTrue(status.getText().toString().startsWith("微信 支付宝 银联报备成功"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.yinlian_bank).getVisibility());
        // The last four digits of the settlement card put in the record, 6217850000001234, in
        // parentheses.
        assertEquals("(1234)", ((TextView) page.findViewById(R.id.card_no)).getText().toString());
        assertEquals("2", fields.get("companyUnionPayQrCodeReportStatus"));
    }

    @Test
    public void noLicencePhotoNoAuthenticationAndNoReportBeforeIt() throws Exception {
        // A separate mobile gives this test a record of its own, so the first test's statuses
        // cannot leak into it.
        SignedIn.merchant("13800001402", "pass1402");
        CompanyAuthActivity auth = Robolectric.buildActivity(CompanyAuthActivity.class, new Intent()).setup().get();
        ((EditText) auth.findViewById(R.id.company_name_)).setText("广州恒达商行有限公司");
        ((EditText) auth.findViewById(R.id.company_nickname_)).setText("恒达商行");
        ((EditText) auth.findViewById(R.id.company_range_)).setText("食品零售");
        ((EditText) auth.findViewById(R.id.company_licenseno_)).setText("91440101MA59ABCD1X");
        Pickers.pickRegion(auth, "广东省", "广州市", "荔湾区");
        ((EditText) auth.findViewById(R.id.et_address)).setText("中山路 1 号");
        auth.findViewById(R.id.add).performClick();
        // With every field filled but no licence photo, submitting stops at a toast.
        assertEquals("请拍摄营业执照！", ShadowToast.getTextOfLatestToast());

        // The report form of a merchant with no authenticated company is refused.
        CompanyInsertmf69Activity insert = Robolectric.buildActivity(CompanyInsertmf69Activity.class, new Intent())
                .setup().get();
        // The refusal toast appears as soon as the form loads; it is reset so the submit below
        // must raise it again.
        ServerReplies.await(() -> "请先完成企业认证".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        ShadowToast.reset();
        insert.findViewById(R.id.btn_submit).performClick();
        ServerReplies.await(() -> "请先完成企业认证".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals(insert.getString(R.string.need_insertmf69_fail),
                ((TextView) insert.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("重新报备", ((TextView) insert.findViewById(R.id.btn_submit)).getText().toString());
        // The record must hold no company authentication status at all after the refused
        // submission.
        assertNull(StandInServer.get().state.merchants.get("13800001402").fields.get("companyUserAuthStatus"));
    }
}
