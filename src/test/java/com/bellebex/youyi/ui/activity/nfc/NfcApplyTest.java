/*
 * Walks an onboarded merchant through NFC collection end to end on real activities. The steps are:
 * opening with SMS code, category and city; a delivery address; picking the shop for tags;
 * applying; reading back the application record; and renaming, then cancelling, the shop under
 * 我的店铺. Screens.next and Screens.opened take the Intent an activity started and build that
 * activity, so each step runs on the screen the previous one launched. The merchant record in
 * StandInServer is seeded before any screen reads it. NfcRulesTest reuses the static helpers
 * cancelShop, onboarded and addAddress.
 */
package com.bellebex.youyi.ui.activity.nfc;

import static com.bellebex.youyi.Screens.awaitToast;
import static com.bellebex.youyi.Screens.next;
import static com.bellebex.youyi.Screens.opened;
import static com.bellebex.youyi.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.CameraShots;
import com.bellebex.youyi.Pickers;
import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** An onboarded merchant opens NFC collection, applies for tags for its shop, renames and cancels it. */
@RunWith(RobolectricTestRunner.class)
public class NfcApplyTest {
    /**
     * The masked phone checked later is derived from this number: its first three digits, four
     * asterisks, then its last four, giving 138****2601.
     */
    private static final String MOBILE = "13800002601";

    @Test
    public void onboardedMerchantOpensNfcAndAppliesForTags() throws Exception {
        // The Intent is kept to build MainActivity from it.
        Intent main = SignedIn.merchant(MOBILE, "pass2601");
        // Onboarding is seeded before any screen opens, because the opening form shows the real
        // name from the merchant's fields.
        onboarded(MOBILE, "李雷");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ((ViewGroup) home.findViewById(R.id.main_tabs)).getChildAt(6).performClick();
        // Idling the main looper runs the work the tab click posted, so nfc_normal is in place
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.nfc_normal).performClick();
        // opened reads the Intent that home started and builds that activity.
        ApplyNfcInfoActivity entry = opened(home, ApplyNfcInfoActivity.class);

        // 申请入网: SMS code, name, category and city.
        ApplyInsertNfcActivity insert = next(entry, R.id.apply_insert, ApplyInsertNfcActivity.class);
        // card_name_ is filled from a server reply; the await waits until it is no longer empty.
        ServerReplies.await(() -> text(insert, R.id.card_name_).isEmpty() ? null : true);
        assertEquals("李雷", text(insert, R.id.card_name_));
        assertEquals("138****2601", text(insert, R.id.iphone_no));
        insert.findViewById(R.id.tv_mcc).performClick();
        // Pickers.open builds the picker the click started. tapRow picks the parent row, then the
        // child row, and handBack returns the picker's result to the form.
        Activity mcc = Pickers.open(insert);
        Pickers.tapRow(mcc, R.id.father_list, "餐饮");
        Pickers.tapRow(mcc, R.id.son_list, "快餐店");
        CameraShots.handBack(insert, mcc);
        assertEquals("快餐店", text(insert, R.id.tv_mcc));
        insert.findViewById(R.id.tv_province).performClick();
        Activity city = Pickers.open(insert);
        Pickers.tapRow(city, R.id.father_list, "广东省");
        Pickers.tapRow(city, R.id.son_list, "深圳市");
        CameraShots.handBack(insert, city);
        // The city label joins province and city with no separator.
        assertEquals("广东省深圳市", text(insert, R.id.tv_province));
        insert.findViewById(R.id.authentication_btn).performClick();
        // A code has to be requested first. lastSmsCode then reads the code the server sent to
        // this mobile.
        awaitToast("验证码已发送，请注意查收！");
        ((EditText) insert.findViewById(R.id.authentication_code)).setText(StandInServer.lastSmsCode(MOBILE));
        ((EditText) insert.findViewById(R.id.tv_company_name)).setText("老街快餐");
        // The submit carries code, name, category and city. Success leads straight into the
        // address form.
        insert.findViewById(R.id.add).performClick();
        awaitToast("开通成功");

        // The delivery address, then the shop to put tags in.
        NfcSelectShopActivity shops = addAddress(opened(insert, AddressInsertActivity.class));
        ListView shopList = shops.findViewById(R.id.shop_list);
        // The shop list loads from the server, so the test waits for at least one row before
        // reading it.
        ServerReplies.await(() -> shopList.getAdapter().getCount() > 0 ? true : null);
        assertEquals("老街快餐", ((TextView) shopList.getAdapter().getView(0, null, shopList).findViewById(R.id.item_name)).getText().toString());
        ((CheckBox) shopList.getAdapter().getView(0, null, shopList).findViewById(R.id.select_image)).performClick();
        // The first row's checkbox was clicked just above, so btn_add carries that shop to the tag
        // application.
        shops.findViewById(R.id.btn_add).performClick();
        ApplyNfcActivity apply = opened(shops, ApplyNfcActivity.class);
        // type_ stays empty until the application form has loaded.
        ServerReplies.await(() -> text(apply, R.id.type_).isEmpty() ? null : true);
        assertEquals("普通商户申请标签", text(apply, R.id.top_title));
        // The address joins province, city, district and street as entered in addAddress.
        assertEquals("广东省深圳市南山区深南大道1号", text(apply, R.id.address_));
        apply.findViewById(R.id.add).performClick();
        awaitToast("申请成功");

        // The record: waiting (待处理), to the address, for that shop.
        ApplyNfcOrderActivity orders = next(entry, R.id.apply_order, ApplyNfcOrderActivity.class);
        ListView orderList = orders.findViewById(R.id.list_view);
        ServerReplies.await(() -> orderList.getAdapter().getCount() > 0 ? true : null);
        // performItemClick with a null view opens the first record, the newest application.
        orderList.performItemClick(null, 0, 0);
        ApplyNfcOrderDetailsActivity detail = opened(orders, ApplyNfcOrderDetailsActivity.class);
        ServerReplies.await(() -> text(detail, R.id.status_).isEmpty() ? null : true);
        assertEquals("待处理", text(detail, R.id.status_));
        // type_ on the detail screen shows the recipient name that addAddress entered.
        assertEquals("王小明", text(detail, R.id.type_));
        ListView stores = detail.findViewById(R.id.shop_listview);
        // Only one shop was selected, so the record lists one store.
        assertEquals(1, stores.getAdapter().getCount());

        // 我的店铺: rename the shop (the list opened anew shows it), then cancel it; 保留商铺 keeps it
        NfcSelectShopActivity mine = next(entry, R.id.my_shops, NfcSelectShopActivity.class);
        // Opened from a normal merchant's entry, the list carries the 普通商户 title.
        assertEquals("普通商户店铺列表", text(mine, R.id.top_title));
        ListView mineList = mine.findViewById(R.id.shop_list);
        ServerReplies.await(() -> mineList.getAdapter().getCount() > 0 ? true : null);
        // item_edit opens AddNfcShopActivity in edit mode for that row's shop.
        mineList.getAdapter().getView(0, null, mineList).findViewById(R.id.item_edit).performClick();
        AddNfcShopActivity edit = opened(mine, AddNfcShopActivity.class);
        assertEquals("编辑店铺", text(edit, R.id.top_title));
        ((EditText) edit.findViewById(R.id.tv_company_name)).setText("老街小吃");
        edit.findViewById(R.id.btn_add).performClick();
        awaitToast("修改成功");
        // A list opened anew from the entry confirms the server stored the new name.
        NfcSelectShopActivity renamed = next(entry, R.id.my_shops, NfcSelectShopActivity.class);
        ListView renamedList = renamed.findViewById(R.id.shop_list);
        ServerReplies.await(() -> renamedList.getAdapter().getCount() > 0 ? true : null);
        assertEquals("老街小吃", ((TextView) renamedList.getAdapter().getView(0, null, renamedList).findViewById(R.id.item_name)).getText().toString());
        // 保留商铺 keeps the shop, so the row count stays at one.
        cancelShop(renamedList, 0, "保留商铺");
        assertEquals(1, renamedList.getAdapter().getCount());
        // 继续注销 cancels the shop. The emptied list then toasts 暂无记录 and its adapter drops to zero.
        cancelShop(renamedList, 0, "继续注销");
        awaitToast("暂无记录");
        assertEquals(0, renamedList.getAdapter().getCount());
    }

    /** Taps the delete icon of the list's row, confirms 注销, then answers the warning with button (继续注销 or 保留商铺). */
    static void cancelShop(ListView list, int row, String button) {
        // The row view comes from the adapter with a null convertView, so its delete icon can be
        // clicked without the list being laid out.
        list.getAdapter().getView(row, null, list).findViewById(R.id.item_delete).performClick();
        // The first dialog asks to confirm 注销 through its affirm button. A second, warning dialog
        // follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // In the warning dialog, 继续注销 sits on the cancel id and 保留商铺 on the affirm id. The assert
        // guards that mapping.
        TextView choice = warning.findViewById("继续注销".equals(button) ? R.id.cancel : R.id.affirm);
        assertEquals(button, choice.getText().toString());
        choice.performClick();
    }

    /** The merchant's real-name check passed: onboarding leaves these on the merchant. */
    static void onboarded(String mobile, String name) {
        // These fields go straight into the server's merchant record, so screens opened afterwards
        // read them as this merchant's data.
        Map<String, String> fields = StandInServer.get().state.merchants.get(mobile).fields;
        fields.put("realName", name);
        fields.put("idCardNo", "440305198811020029");
        fields.put("bankAccountNo", "6225880212345678");
        fields.put("supplyCheckStatus", "2");
    }

    /** Fills in the delivery address form (王小明 in 南山区) and opens the shop list it leads to. */
    static NfcSelectShopActivity addAddress(AddressInsertActivity address) throws Exception {
        ((EditText) address.findViewById(R.id.card_name_)).setText("王小明");
        ((EditText) address.findViewById(R.id.iphone_no)).setText("13912345678");
        ((EditText) address.findViewById(R.id.et_address)).setText("深南大道1号");
        // The district picked here precedes the street in the address that the tag form shows.
        Pickers.pickRegion(address, "广东省", "深圳市", "南山区");
        address.findViewById(R.id.add).performClick();
        // Saving the address opens the shop list directly.
        return opened(address, NfcSelectShopActivity.class);
    }
}
