/*
 * Covers applying for a terminal from ApplyMposActivity, the address list and add or edit form it
 * picks from, and the order list and details that follow. addAddress drives AddressListActivity
 * and AddressInsertActivity as a user would. It supplies a fixed province, city and district to
 * the form through receiveResult, then resumes the list and waits for its count to grow.
 * receiverOfAnApplication opens a fresh application screen to see which address it loads. Screens
 * are built from the intents their callers started, and each result is passed back by hand.
 */
package com.bellebex.youyi.ui.activity.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.UserAddress;
import com.bellebex.youyi.ui.activity.nfc.AddressInsertActivity;
import com.bellebex.youyi.ui.activity.nfc.AddressListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Apply for a terminal delivered to one of the merchant's addresses; the application orders. */
@RunWith(RobolectricTestRunner.class)
public class ApplyMposActivityTest {

    @Test
    public void applyForAnMf60nToTheChosenAddressThenSeeTheOrder() throws Exception {
        SignedIn.merchant("13900002201", "abc12345");
        ApplyMposActivity apply = Robolectric.buildActivity(ApplyMposActivity.class).setup().get();
        RadioButton mf60n = apply.findViewById(R.id.mf60n);
        // The model buttons get their tags from a server reply, so a non-null tag on mf60n marks
        // the form as loaded.
        ServerReplies.await(mf60n::getTag);
        // This merchant has no address yet, so the screen asks by toast for a default one.
        assertEquals("请设置默认地址", ServerReplies.await(ShadowToast::getTextOfLatestToast));

        apply.findViewById(R.id.rl_address).performClick();
        Intent pick = shadowOf(apply).getNextStartedActivity();
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class, pick).setup();
        addAddress(list, "张三", "13800001111", "人民大道200号", false);
        addAddress(list, "李四", "13800002222", "南京东路1号", false);
        ListView rows = list.get().findViewById(R.id.listview);
        // Row 1 is the second address added. Tapping it sets the list's result, which the next
        // line hands back to the application.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.rl_address).performClick();
        shadowOf(apply).receiveResult(pick, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
        TextView receiver = apply.findViewById(R.id.type_);
        assertEquals("李四", ServerReplies.await(() -> receiver.length() > 0 ? receiver.getText().toString() : null));
        // The line joins province, city, district and street. With the area that addAddress
        // supplies, 上海市 appears twice, once as province and once as city.
        assertEquals("上海市上海市黄浦区南京东路1号", ((TextView) apply.findViewById(R.id.address_)).getText().toString());

        mf60n.setChecked(true);
        apply.findViewById(R.id.add).performClick();
        // The toast is taken only once the screen is finishing, so an earlier toast cannot satisfy
        // the wait.
        assertEquals("申请成功，请等待发货", ServerReplies.await(() -> apply.isFinishing() ? ShadowToast.getTextOfLatestToast() : null));

        ApplyMposOrderActivity orders = Robolectric.buildActivity(ApplyMposOrderActivity.class).setup().get();
        ListView orderRows = orders.findViewById(R.id.list_items);
        ServerReplies.await(() -> orderRows.getAdapter().getCount() == 1 ? true : null);
        // A null view and id 0 are enough for the list's item listener to open the details screen
        // for row 0.
        orderRows.performItemClick(null, 0, 0);
        ApplyMposOrderDetailsActivity details = Robolectric.buildActivity(ApplyMposOrderDetailsActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        assertEquals("李四", ((TextView) details.findViewById(R.id.type_)).getText().toString());
        assertEquals("待发货", ((TextView) details.findViewById(R.id.status_)).getText().toString());
        assertEquals("设备类型：MF60N", ((TextView) details.findViewById(R.id.modelname_)).getText().toString());
    }

    /** The form refuses a missing name, a bad mobile and a missing region; the submit, a missing model or address. */
    @Test
    public void incompleteAddressesAndApplicationsAreRefused() throws Exception {
        SignedIn.merchant("13900002202", "abc12345");
        AddressInsertActivity insert = Robolectric.buildActivity(AddressInsertActivity.class,
                new Intent().putExtra("titlename", "添加收货地址")).setup().get();
        // The checks run in order: name, mobile format, then region. Each fix reveals the next
        // refusal, and the seven-digit mobile fails the format check.
        insert.findViewById(R.id.add).performClick();
        assertEquals("请填写收货人姓名！", ShadowToast.getTextOfLatestToast());
        ((EditText) insert.findViewById(R.id.card_name_)).setText("王五");
        ((EditText) insert.findViewById(R.id.iphone_no)).setText("1380000");
        insert.findViewById(R.id.add).performClick();
        assertEquals("手机号格式有误！", ShadowToast.getTextOfLatestToast());
        ((EditText) insert.findViewById(R.id.iphone_no)).setText("13800003333");
        ((EditText) insert.findViewById(R.id.et_address)).setText("人民大道200号");
        insert.findViewById(R.id.add).performClick();
        assertEquals("请先选择省！", ShadowToast.getTextOfLatestToast());
        assertFalse(insert.isFinishing());

        ApplyMposActivity apply = Robolectric.buildActivity(ApplyMposActivity.class).setup().get();
        // Waiting on the mp63 tag ensures the models are loaded. With none checked, the model
        // refusal comes before the address is considered.
        ServerReplies.await(((RadioButton) apply.findViewById(R.id.mp63))::getTag);
        apply.findViewById(R.id.add).performClick();
        assertEquals("请选择设备类型", ShadowToast.getTextOfLatestToast());
        ((RadioButton) apply.findViewById(R.id.mp63)).setChecked(true);
        apply.findViewById(R.id.add).performClick();
        // This merchant has no saved address, so once a model is chosen the empty address is what
        // gets refused.
        assertEquals("收货地址不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
    }

    /** The address made default in its add or edit form is the one the application takes; a deleted one is gone. */
    @Test
    public void theDefaultAddressIsTheOneTheApplicationTakes() throws Exception {
        SignedIn.merchant("13900002203", "abc12345");
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class).setup();
        addAddress(list, "赵六", "13800004444", "淮海中路1号", false);
        // Only the second address is ticked as default, so a new application loads it rather than
        // the first.
        addAddress(list, "钱七", "13800005555", "淮海中路2号", true);
        assertEquals("钱七", receiverOfAnApplication());
        ListView rows = list.get().findViewById(R.id.listview);
        // Row 0 is the first address added, and tapping it opens the edit form filled with its
        // data, as the next assert shows.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_address).performClick();
        AddressInsertActivity edit = Robolectric.buildActivity(AddressInsertActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        assertEquals("淮海中路1号", ((EditText) edit.findViewById(R.id.et_address)).getText().toString());
        ((CheckBox) edit.findViewById(R.id.default_check)).setChecked(true);
        edit.findViewById(R.id.add).performClick();
        assertEquals("地址修改成功", ServerReplies.await(() -> edit.isFinishing() ? ShadowToast.getTextOfLatestToast() : null));
        assertEquals("赵六", receiverOfAnApplication());

        // an edit of the default address that leaves its ticked box alone keeps it default
        list.pause().resume();
        // After the reload, the test waits until row 0 reports isDefault "1" so the list is not
        // read before the reply.
        ServerReplies.await(() -> "1".equals(((UserAddress) rows.getAdapter().getItem(0)).getIsDefault()) ? true : null);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_address).performClick();
        AddressInsertActivity mobile = Robolectric.buildActivity(AddressInsertActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) mobile.findViewById(R.id.iphone_no)).setText("13800006666");
        Thread.sleep(800); // ClickUtils drops a tap on the same button id within 800 ms of the last
        // Only the mobile changes, and the default box is left exactly as the form loaded it.
        mobile.findViewById(R.id.add).performClick();
        assertEquals("地址修改成功", ServerReplies.await(() -> mobile.isFinishing() ? ShadowToast.getTextOfLatestToast() : null));
        list.pause().resume();
        // Both conditions are needed, because the list from before the save also has two rows.
        // Only the new mobile at row 0 shows that the reload happened.
        UserAddress edited = ServerReplies.await(() -> rows.getAdapter().getCount() == 2
                && "13800006666".equals(((UserAddress) rows.getAdapter().getItem(0)).getMobile())
                ? (UserAddress) rows.getAdapter().getItem(0) : null);
        assertEquals("1", edited.getIsDefault());

        list.pause().resume();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_address).performClick();
        AddressInsertActivity delete = Robolectric.buildActivity(AddressInsertActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        // Deleting asks for confirmation in a dialog, and affirm on the latest dialog confirms it.
        delete.findViewById(R.id.rl_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        ServerReplies.await(() -> delete.isFinishing() ? true : null);
        list.pause().resume();
        ServerReplies.await(() -> rows.getAdapter().getCount() == 1 ? true : null);
        // The remaining row is the other address, so only the deleted one left the list.
        assertEquals("钱七", ((UserAddress) rows.getAdapter().getItem(0)).getRealName());
    }

    /** The receiver an application for a terminal takes: the default address, else the first. */
    static String receiverOfAnApplication() throws InterruptedException {
        // Each call builds a new screen, so it reads the address the server gives at that moment.
        ApplyMposActivity apply = Robolectric.buildActivity(ApplyMposActivity.class).setup().get();
        TextView receiver = apply.findViewById(R.id.type_);
        // The receiver is filled by a server reply, so the wait lasts until the text is non-empty.
        return ServerReplies.await(() -> receiver.length() > 0 ? receiver.getText().toString() : null);
    }

    /** Opens the add form from the address list, fills it as the user does and returns to the list. */
    static void addAddress(ActivityController<AddressListActivity> list, String name, String mobile, String street,
            boolean asDefault) throws InterruptedException {
        ListView rows = list.get().findViewById(R.id.listview);
        // The count is taken first, so the final wait can tell when the reloaded list holds the
        // new row.
        int before = rows.getAdapter().getCount();
        list.get().findViewById(R.id.btn_add).performClick();
        AddressInsertActivity insert = Robolectric.buildActivity(AddressInsertActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) insert.findViewById(R.id.card_name_)).setText(name);
        ((EditText) insert.findViewById(R.id.iphone_no)).setText(mobile);
        ((EditText) insert.findViewById(R.id.et_address)).setText(street);
        insert.findViewById(R.id.tv_province).performClick();
        // The province screen is never built, and its result is supplied directly. Every address
        // therefore gets the same province, city and district.
        shadowOf(insert).receiveResult(shadowOf(insert).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("selectedProvince", area("310000", "上海市")).putExtra("selectedCity", area("310100", "上海市"))
                .putExtra("selectedStreet", area("310101", "黄浦区")));
        ((CheckBox) insert.findViewById(R.id.default_check)).setChecked(asDefault);
        Thread.sleep(800); // ClickUtils drops a tap on the same button id within 800 ms of the last
        insert.findViewById(R.id.add).performClick();
        assertEquals("地址添加成功", ServerReplies.await(() -> insert.isFinishing() ? ShadowToast.getTextOfLatestToast() : null));
        // The test relies on the resume making the list fetch its addresses again, and without it
        // the count would not grow.
        list.pause().resume();
        ServerReplies.await(() -> rows.getAdapter().getCount() == before + 1 ? true : null);
    }

    static Area area(String code, String name) {
        Area area = new Area();
        area.setAreaCode(code);
        area.setAreaName(name);
        return area;
    }
}
