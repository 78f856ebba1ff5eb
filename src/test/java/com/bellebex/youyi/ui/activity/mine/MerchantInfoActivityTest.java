/*
 * Checks the merchant-details screen and its edit screen against the fields the test server holds
 * for a logged-in merchant. onboarded signs a merchant in and fills its server field map, and the
 * tests later read that same map back to see what the edit screen sent. The details screen shows
 * masked identity, account and phone numbers. A rename is submitted from the edit screen and shows
 * on the details screen after it is paused and resumed, while an empty abbreviation is refused
 * before anything is sent. text is shared with other tests in this package.
 */
package com.bellebex.youyi.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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

/** The merchant's details, shown and edited. */
@RunWith(RobolectricTestRunner.class)
public class MerchantInfoActivityTest {

    @Test
    public void merchantSeesItsDetailsAndRenamesItsShop() throws Exception {
        Map<String, String> fields = onboarded("13600001701");
        ActivityController<MerchantInfoActivity> controller =
                Robolectric.buildActivity(MerchantInfoActivity.class, new Intent()).setup();
        MerchantInfoActivity info = controller.get();
        // The details load asynchronously; a non-empty merchant number shows that the reply has
        // been displayed.
        ServerReplies.await(() -> text(info, R.id.merchantNo).isEmpty() ? null : true);
        assertEquals("李娜", text(info, R.id.realName));
        // Masks keep the first three and last four characters: 440305198811020029 shows as
        // 440****0029, and the mobile 13600001701 as 136****1701.
        assertEquals("440****0029", text(info, R.id.idCardNoMask));
        assertEquals("622****5678", text(info, R.id.bankAccountNoMask));
        assertEquals("136****1701", text(info, R.id.mobileMask));
        assertEquals("商户_李娜", text(info, R.id.companyName));

        info.findViewById(R.id.ok_submit).performClick();
        // The edit screen is built from the Intent the details screen started, so it receives the
        // same extras.
        MerchantModifyActivity modify = Robolectric.buildActivity(MerchantModifyActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // The edit screen is prefilled with the current shop name.
        assertEquals("商户_李娜", ((EditText) modify.findViewById(R.id.companyName)).getText().toString());
        ((EditText) modify.findViewById(R.id.companyName)).setText("李娜便利店");
        ((EditText) modify.findViewById(R.id.companyAbbr)).setText("李娜店");
        modify.findViewById(R.id.submit_modify).performClick();
        ServerReplies.await(() -> modify.isFinishing() ? true : null);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // The map is the server's own record, so the submitted values show up in it directly.
        assertEquals("李娜便利店", fields.get("companyName"));
        assertEquals("李娜店", fields.get("companyAbbr"));

        // Resuming the details screen reloads the details, and that reload is how the new name
        // appears.
        controller.pause().resume();
        ServerReplies.await(() -> "李娜便利店".equals(text(info, R.id.companyName)) ? true : null);
        assertEquals("李娜店", text(info, R.id.companyAbbr));
    }

    @Test
    public void anEmptyShopNameIsNotSent() throws Exception {
        Map<String, String> fields = onboarded("13600001702");
        MerchantModifyActivity modify = Robolectric.buildActivity(MerchantModifyActivity.class, new Intent()).setup().get();
        ((EditText) modify.findViewById(R.id.companyName)).setText("李娜便利店");
        ((EditText) modify.findViewById(R.id.companyAbbr)).setText("");
        modify.findViewById(R.id.submit_modify).performClick();
        assertEquals("请填写完整的修改信息！", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the screen open, and the server's abbreviation keeps its onboarded
        // value.
        assertFalse(modify.isFinishing());
        assertEquals("商户_李娜", fields.get("companyAbbr"));
    }

    /** A merchant the onboarding approved, logged in; returns its fields on the stand-in. */
    static Map<String, String> onboarded(String mobile) throws InterruptedException {
        SignedIn.merchant(mobile, "pass1701");
        // The map is fetched from the server state and filled in place, so writes here change what
        // the screens load, and the returned map reflects later server updates.
        Map<String, String> fields = StandInServer.get().state.merchants.get(mobile).fields;
        fields.put("realName", "李娜");
        fields.put("idCardNo", "440305198811020029");
        fields.put("idCardNoValidTime", "20150601-20250601");
        fields.put("companyName", "商户_李娜");
        fields.put("companyAbbr", "商户_李娜");
        fields.put("email", "lina@example.com");
        fields.put("bankName", "招商银行");
        fields.put("bankProvince", "广东省");
        fields.put("bankCity", "深圳市");
        fields.put("bankAccountNo", "6225880212345678");
        fields.put("bankAccountName", "李娜");
        return fields;
    }

    /**
     * The cast requires the id to name a TextView or a subclass such as EditText.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
