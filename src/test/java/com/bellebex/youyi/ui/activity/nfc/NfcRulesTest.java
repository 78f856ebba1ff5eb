/*
 * Checks the refusals and state rules around NFC collection on real activities backed by
 * StandInServer. The first test feeds the opening form each missing input in the order the form
 * checks them, then a wrong code, then the right one. It then rebuilds the entry screen to see the
 * opened state: the switch turns on and off, a second opening is refused, and tags start at the
 * address form. The second test applies for tags with no default address. The third adds chain
 * shops, refuses a duplicate name, applies for tags for both shops and cancels one.
 */
package com.bellebex.youyi.ui.activity.nfc;

import static com.bellebex.youyi.Screens.awaitToast;
import static com.bellebex.youyi.Screens.next;
import static com.bellebex.youyi.Screens.opened;
import static com.bellebex.youyi.Screens.text;
import static com.bellebex.youyi.ui.activity.nfc.NfcApplyTest.addAddress;
import static com.bellebex.youyi.ui.activity.nfc.NfcApplyTest.cancelShop;
import static com.bellebex.youyi.ui.activity.nfc.NfcApplyTest.onboarded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.CameraShots;
import com.bellebex.youyi.Pickers;
import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.mine.SuccessResult2Activity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The NFC rules: what the NFC status allows, what opening and a tag application refuse, chain shops and their cancelling. */
@RunWith(RobolectricTestRunner.class)
public class NfcRulesTest {

    @Test
    public void openingRefusesMissingInputAndWrongCodeThenTheEntryFollowsTheStatus() throws Exception {
        String mobile = "13800002602";
        SignedIn.merchant(mobile, "pass2602");
        // The merchant is onboarded first so that opening is allowed at all.
        onboarded(mobile, "韩梅梅");
        // The entry is built directly from an empty Intent, not through the main tabs.
        ApplyNfcInfoActivity entry = Robolectric.buildActivity(ApplyNfcInfoActivity.class, new Intent()).setup().get();
        // not opened yet: it may open, but not ask for tags nor switch collection
        ApplyInsertNfcActivity insert = next(entry, R.id.apply_insert, ApplyInsertNfcActivity.class);
        // Before opening, apply_nfc toasts a refusal instead of starting a screen.
        entry.findViewById(R.id.apply_nfc).performClick();
        awaitToast("当前商户不符合申请条件或已申请！");
        CheckBox nfcSwitch = entry.findViewById(R.id.cb_loginstatus);
        nfcSwitch.performClick();
        awaitToast("当前不可操作");
        // The refused switch stays unchecked, so the click does not leave it toggled.
        assertFalse(nfcSwitch.isChecked());

        // Each submit supplies just the one missing input to reach the next refusal, in this
        // order: SMS requested, code, name, category, province, then the server's check of the
        // code.
        insert.findViewById(R.id.add).performClick();
        awaitToast("请获取短信！");
        insert.findViewById(R.id.authentication_btn).performClick();
        awaitToast("验证码已发送，请注意查收！");
        insert.findViewById(R.id.add).performClick();
        awaitToast("请填写验证码！");
        String code = StandInServer.lastSmsCode(mobile);
        ((EditText) insert.findViewById(R.id.authentication_code)).setText(code.equals("000000") ? "111111" : "000000");
        insert.findViewById(R.id.add).performClick();
        awaitToast("请填写商户名称！");
        ((EditText) insert.findViewById(R.id.tv_company_name)).setText("梅梅洗衣");
        insert.findViewById(R.id.add).performClick();
        awaitToast("请先获取商户类别！");
        insert.findViewById(R.id.tv_mcc).performClick();
        Activity mcc = Pickers.open(insert);
        Pickers.tapRow(mcc, R.id.father_list, "生活服务");
        Pickers.tapRow(mcc, R.id.son_list, "洗衣店");
        CameraShots.handBack(insert, mcc);
        insert.findViewById(R.id.add).performClick();
        awaitToast("请先选择省！");
        insert.findViewById(R.id.tv_province).performClick();
        Activity city = Pickers.open(insert);
        // Only the city row is tapped here, and the form then passes its province check.
        Pickers.tapRow(city, R.id.son_list, "北京市");
        CameraShots.handBack(insert, city);
        insert.findViewById(R.id.add).performClick();
        // All of the form's own checks pass now, so this refusal is the server rejecting the wrong
        // code.
        awaitToast("短信验证码错误");
        ((EditText) insert.findViewById(R.id.authentication_code)).setText(code);
        insert.findViewById(R.id.add).performClick();
        awaitToast("开通成功");

        // opened (the entry opened anew): no second opening; collection is on and can be switched
        // off; tags need an address first
        ApplyNfcInfoActivity again = Robolectric.buildActivity(ApplyNfcInfoActivity.class, new Intent()).setup().get();
        CheckBox switchAgain = again.findViewById(R.id.cb_loginstatus);
        // A new entry reads the opened state from the server; the await waits until the switch
        // shows checked.
        ServerReplies.await(() -> switchAgain.isChecked() ? true : null);
        again.findViewById(R.id.apply_insert).performClick();
        awaitToast("当前商户不符合开通条件或已开通！");
        // Once opened, switching off succeeds and unchecks the box.
        switchAgain.performClick();
        awaitToast("碰一碰收款已关闭");
        assertFalse(switchAgain.isChecked());
        // With no address yet, apply_nfc leads to the address form.
        next(again, R.id.apply_nfc, AddressInsertActivity.class);
    }

    @Test
    public void tagApplicationWithoutAnAddressIsRefused() throws Exception {
        SignedIn.merchant("13800002603", "pass2603");
        // Built with type "0" and an empty shop list for a merchant that has no address.
        ApplyNfcActivity apply = Robolectric.buildActivity(ApplyNfcActivity.class,
                new Intent().putExtra("type", "0").putExtra("shop", new ArrayList<>())).setup().get();
        // The missing default address is toasted as the screen loads. Submitting is then refused
        // for the empty address.
        awaitToast("请设置默认地址");
        apply.findViewById(R.id.add).performClick();
        awaitToast("收货地址不能为空！");
    }

    @Test
    public void chainMerchantAddsShopsOnceEachAndAppliesForTagsForAll() throws Exception {
        SignedIn.merchant("13800002604", "pass2604");
        NfcInChainActivity chain = Robolectric.buildActivity(NfcInChainActivity.class, new Intent()).setup().get();
        chain.findViewById(R.id.add_shop).performClick();
        AddNfcShopActivity add = opened(chain, AddNfcShopActivity.class);
        // An empty submit is refused on the shop name first.
        add.findViewById(R.id.btn_add).performClick();
        awaitToast("请输入店铺名称！");
        // Without a region, the form refuses on the province.
        addShop(add, "南山一店", false);
        awaitToast("请先选择省！");
        // With the region the shop is saved, and the added dialog appears.
        addShop(add, "南山一店", true);
        // no_set closes the dialog and leaves the form for another shop. Adding the same name
        // again is then refused by name.
        added().findViewById(R.id.no_set).performClick();
        addShop(add, "南山一店", true);
        awaitToast("店铺名称已存在");
        // Clearing the name leaves category and region in place, so setting only a new name is
        // enough for the next submit to save.
        add.findViewById(R.id.iv_clear).performClick();
        ((EditText) add.findViewById(R.id.tv_company_name)).setText("南山二店");
        add.findViewById(R.id.btn_add).performClick();
        // ok_set goes on. With no address set, that leads to the address form.
        added().findViewById(R.id.ok_set).performClick();

        // no address yet: the address form first, then both shops get tags
        NfcSelectShopActivity shops = addAddress(opened(add, AddressInsertActivity.class));
        ListView list = shops.findViewById(R.id.shop_list);
        // Both chain shops must be listed before their rows are checked.
        ServerReplies.await(() -> list.getAdapter().getCount() == 2 ? true : null);
        for (int i = 0; i < 2; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.select_image).performClick();
        }
        shops.findViewById(R.id.btn_add).performClick();
        ApplyNfcActivity apply = opened(shops, ApplyNfcActivity.class);
        ServerReplies.await(() -> text(apply, R.id.type_).isEmpty() ? null : true);
        // The chain application submits through add_team and ends on SuccessResult2Activity, with
        // the message in its extras.
        apply.findViewById(R.id.add_team).performClick();
        // await returns the started Intent as soon as one exists.
        Intent done = ServerReplies.await(() -> shadowOf(apply).getNextStartedActivity());
        assertEquals(SuccessResult2Activity.class.getName(), done.getComponent().getClassName());
        assertEquals("申请碰一碰标签成功", done.getStringExtra("message"));

        // its record (待处理) holds both shops; none waits for delivery yet
        ApplyNfcOrderActivity orders = next(chain, R.id.apply_order, ApplyNfcOrderActivity.class);
        ListView orderList = orders.findViewById(R.id.list_view);
        ServerReplies.await(() -> orderList.getAdapter().getCount() > 0 ? true : null);
        orderList.performItemClick(null, 0, 0);
        ApplyNfcOrderDetailsActivity detail = opened(orders, ApplyNfcOrderDetailsActivity.class);
        ListView stores = detail.findViewById(R.id.shop_listview);
        ServerReplies.await(() -> stores.getAdapter().getCount() == 2 ? true : null);
        assertEquals("待处理", text(detail, R.id.status_));
        // detail_six filters the records. The new record is still 待处理, so the filter leaves the
        // list empty and toasts 暂无记录.
        orders.findViewById(R.id.detail_six).performClick();
        awaitToast("暂无记录");
        assertEquals(0, orderList.getAdapter().getCount());

        // 我的店铺: 保留商铺 keeps 南山一店, 继续注销 cancels it
        NfcSelectShopActivity mine = next(chain, R.id.my_shops, NfcSelectShopActivity.class);
        // A chain merchant's list carries the 我的店铺 title, unlike the normal merchant's 普通商户店铺列表.
        assertEquals("我的店铺", text(mine, R.id.top_title));
        ListView mineList = mine.findViewById(R.id.shop_list);
        ServerReplies.await(() -> mineList.getAdapter().getCount() == 2 ? true : null);
        // Row 0 is 南山一店. 保留商铺 keeps it, so the same row is targeted again next.
        cancelShop(mineList, 0, "保留商铺");
        cancelShop(mineList, 0, "继续注销");
        awaitToast("注销成功");
        // After 注销成功 the list reloads from the server with only the other shop left.
        ServerReplies.await(() -> mineList.getAdapter().getCount() == 1 ? true : null);
        assertEquals("南山二店", ((TextView) mineList.getAdapter().getView(0, null, mineList).findViewById(R.id.item_name)).getText().toString());
    }

    /** The dialog that tells a shop was added, once it shows. */
    private static Dialog added() throws InterruptedException {
        // Returns the dialog only once it is showing and has ok_set, so an older or other dialog
        // is not taken for it.
        return ServerReplies.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ok_set) != null ? dialog : null;
        });
    }

    /** Names the shop, picks its category, and (withRegion) its district in 南山区, then submits. */
    private static void addShop(AddNfcShopActivity add, String name, boolean withRegion) throws Exception {
        ((EditText) add.findViewById(R.id.tv_company_name)).setText(name);
        // The category is picked every time, so each submit differs only in name and region.
        add.findViewById(R.id.tv_mcc).performClick();
        Activity mcc = Pickers.open(add);
        Pickers.tapRow(mcc, R.id.father_list, "零售");
        Pickers.tapRow(mcc, R.id.son_list, "便利店");
        CameraShots.handBack(add, mcc);
        // The region is optional here so that the province refusal can be reached.
        if (withRegion) {
            Pickers.pickRegion(add, "广东省", "深圳市", "南山区");
            assertEquals("广东省深圳市南山区", text(add, R.id.tv_province));
        }
        add.findViewById(R.id.btn_add).performClick();
    }
}
