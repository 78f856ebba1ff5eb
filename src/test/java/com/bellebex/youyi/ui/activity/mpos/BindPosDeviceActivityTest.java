/*
 * Covers binding terminals: a Bluetooth card reader found by SearchBluetoothActivity and confirmed
 * on ResultDetectActivity, and an MF69S entered by serial on BindMF69PosDeviceActivity; it then
 * checks DeviceListActivity and its replace button. A reader is simulated by putting a PosDevice
 * channel in the static BluetoothChannel.plugged, which unplug clears after every test. Activity
 * results are handed back by hand with receiveResult, innermost screen first, in the order the
 * screens were stacked. pickReader is shared with CashInConfirmActivityTest.
 */
package com.bellebex.youyi.ui.activity.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.ResultDetectActivity;
import com.bellebex.youyi.ui.activity.ResultInfoActivity;
import com.bellebex.youyi.ui.activity.mpos69.BindMF69PosDeviceActivity;
import com.mf.mpos.message.comm.BluetoothChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.pos.PosDevice;
import standin.server.PosPaths;

/** Bind a card reader found by the Bluetooth search, and an MF69 by its serial; the device list. */
@RunWith(RobolectricTestRunner.class)
public class BindPosDeviceActivityTest {

    @After
    public void unplug() {
        // The field is static, so without this the next test in the same run would still see this
        // test's reader.
        BluetoothChannel.plugged = null;
    }

    @Test
    public void bindTheReaderFoundNearbyThenSeeItInTheDeviceList() throws Exception {
        // MainActivity is set up so the home page loads AppConfig.merchantDetail, whose merchant
        // number is read near the end of the test.
        Robolectric.buildActivity(MainActivity.class, SignedIn.merchant("13900002401", "abc12345")).setup();
        ServerReplies.await(() -> AppConfig.merchantDetail);
        String ksn = PosPaths.make("MF60N");
        // The key is PosPaths.kek of this same serial; unknownOrBoundSerialsAreRefused uses a
        // serial and key that do not come from PosPaths.
        BluetoothChannel.plugged = new PosDevice(ksn, PosPaths.kek(ksn)).channel();

        BindPosDeviceActivity bind = Robolectric.buildActivity(BindPosDeviceActivity.class).setup().get();
        // sn_btn starts the search; its Intent is kept so the finder's result can be returned to
        // bind on it.
        bind.findViewById(R.id.sn_btn).performClick();
        Intent search = shadowOf(bind).getNextStartedActivity();
        // The MAC given here is the one expected again in accountStore below.
        SearchBluetoothActivity finder = pickReader(search, "MF60N-4455", "00:11:22:33:44:55");
        Intent detect = ServerReplies.await(() -> shadowOf(finder).getNextStartedActivity());
        ResultDetectActivity terms = Robolectric.buildActivity(ResultDetectActivity.class, detect).setup().get();
        // The whole text is compared, so any change to its wording, amounts or line breaks fails
        // here.
        assertEquals("设备序列号SN：" + ksn + "\n该设备需收取商户服务费99.00元\n 首次刷卡系统将自动扣减99.00元\n设备开通后30天内交易满5000.00元,可减免服务费",
                ((TextView) terms.findViewById(R.id.tv_info)).getText().toString());
        terms.findViewById(R.id.ok_).performClick();
        // The terms screen's result goes to the finder, then the finder's result to bind, which
        // fills sn_code with the serial.
        shadowOf(finder).receiveResult(detect, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        shadowOf(bind).receiveResult(search, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
        assertEquals(ksn, ((TextView) bind.findViewById(R.id.sn_code)).getText().toString());

        EditText address = bind.findViewById(R.id.et_address);
        ServerReplies.await(() -> address.length() > 0 ? true : null);
        bind.findViewById(R.id.add).performClick();
        // On success this bind screen starts ResultInfoActivity.
        Intent result = ServerReplies.await(() -> shadowOf(bind).getNextStartedActivity());
        ResultInfoActivity bound = Robolectric.buildActivity(ResultInfoActivity.class, result).setup().get();
        assertEquals("绑定成功\nSN：" + ksn, ((TextView) bound.findViewById(R.id.tv_info)).getText().toString());
        String merchantNo = AppConfig.merchantDetail.getMerchantNo();
        // The picked reader's MAC is stored under the merchant number followed by
        // "mf60ksn_macaddress".
        assertEquals("00:11:22:33:44:55", ChanJetApplication.accountStore.getString(merchantNo + "mf60ksn_macaddress", ""));

        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // tv_mpos switches the list to the card-reader tab.
        devices.findViewById(R.id.tv_mpos).performClick();
        ListView rows = devices.findViewById(R.id.list_items);
        ServerReplies.await(() -> rows.getAdapter().getCount() == 1 ? true : null);
        // getView(0, null, rows) builds a fresh row from the adapter, which works even before the
        // ListView has laid out its children.
        TextView snNo = rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_snno);
        // A row shows the serial followed by its model in brackets.
        assertEquals(ksn + "(MF60N)", snNo.getText().toString());

        // 更换设备 applies to replace it
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.bank_delete).performClick();
        // The row's bank_delete button starts ApplyReplaceMposActivity with the serial as TAG1 and
        // the model as TAG3, the extras ApplyReplaceMposActivityTest builds by hand.
        Intent replace = shadowOf(devices).getNextStartedActivity();
        assertEquals(ApplyReplaceMposActivity.class.getName(), replace.getComponent().getClassName());
        assertEquals(ksn, replace.getStringExtra("TAG1"));
        assertEquals("MF60N", replace.getStringExtra("TAG3"));
    }

    /** The MF69 tab of the device list adds one by its serial, then swaps it for another. */
    @Test
    public void bindAnMf69FromTheDeviceListThenReplaceIt() throws Exception {
        SignedIn.merchant("13900002402", "abc12345");
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // The MF69 tab is chosen first, so tv_add_mpos opens the MF69 bind screen, whose Intent
        // submitMf69 uses.
        devices.findViewById(R.id.tv_mf69).performClick();
        devices.findViewById(R.id.tv_add_mpos).performClick();
        String first = PosPaths.make("MF69S");
        submitMf69(shadowOf(devices).getNextStartedActivity(), first);
        ListView rows = devices.findViewById(R.id.list_items);
        // Clicking the tab again reloads the list so the new terminal appears.
        devices.findViewById(R.id.tv_mf69).performClick();
        ServerReplies.await(() -> rows.getAdapter().getCount() == 1 ? true : null);

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.bank_delete).performClick();
        Intent replace = shadowOf(devices).getNextStartedActivity();
        // For an MF69 the replace button opens the bind screen with the old serial under
        // oriBodyNo, so submitting a new serial there swaps the terminal.
        assertEquals(first, replace.getStringExtra("oriBodyNo"));
        String second = PosPaths.make("MF69S");
        submitMf69(replace, second);
        devices.findViewById(R.id.tv_mf69).performClick();
        // Still one row, now showing the second serial, so the old terminal was replaced rather
        // than kept beside the new one.
        ServerReplies.await(() -> rows.getAdapter().getCount() == 1
                && ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_snno)).getText()
                .toString().equals(second + "(MF69S)") ? true : null);
    }

    /** A reader the maker never made is refused, as is a serial already bound, and a bind without serial. */
    @Test
    public void unknownOrBoundSerialsAreRefused() throws Exception {
        SignedIn.merchant("13900002403", "abc12345");
        // Neither the serial nor the key comes from PosPaths.
        BluetoothChannel.plugged = new PosDevice("MF60N7777777777", new byte[16]).channel();
        // The search Intent carries isBind true, the extra under which the finder goes on to
        // ResultDetectActivity.
        SearchBluetoothActivity finder = pickReader(new Intent().putExtra("isBind", true), "MF60N-7777", "00:11:22:33:77:77");
        Intent detect = ServerReplies.await(() -> shadowOf(finder).getNextStartedActivity());
        ResultDetectActivity refused = Robolectric.buildActivity(ResultDetectActivity.class, detect).setup().get();
        assertEquals("SN：MF60N7777777777\n不支持绑定原因：设备不存在，请核对序列号",
                ((TextView) refused.findViewById(R.id.tv_info)).getText().toString());
        // On a refusal the cancel button reads 继续搜索.
        assertEquals("继续搜索", ((TextView) refused.findViewById(R.id.cancel_)).getText().toString());

        BindMF69PosDeviceActivity bind = Robolectric.buildActivity(BindMF69PosDeviceActivity.class).setup().get();
        // No serial has been typed, so the toast is checked at once without awaiting a server
        // reply.
        bind.findViewById(R.id.add).performClick();
        assertEquals("请获取序列号！", ShadowToast.getTextOfLatestToast());
        String sn = PosPaths.make("MF69S");
        // An Intent with no oriBodyNo makes this a plain bind.
        submitMf69(new Intent(), sn);
        BindMF69PosDeviceActivity again = Robolectric.buildActivity(BindMF69PosDeviceActivity.class).setup().get();
        EditText address = again.findViewById(R.id.et_address);
        ServerReplies.await(() -> address.length() > 0 ? true : null);
        ((EditText) again.findViewById(R.id.sn_code)).setText(sn);
        // The same 0.8 s rule on repeated taps applies here.
        Thread.sleep(800);
        // The count taken before the tap makes the await accept only a toast shown after it.
        int toasts = ShadowToast.shownToastCount();
        again.findViewById(R.id.add).performClick();
        assertEquals("该设备已被绑定", ServerReplies.await(() -> ShadowToast.shownToastCount() > toasts
                ? ShadowToast.getTextOfLatestToast() : null));
        assertFalse(again.isFinishing());
    }

    /** Runs the Bluetooth search of this Intent: the host reports the reader found and the user picks it. */
    static SearchBluetoothActivity pickReader(Intent search, String name, String mac) {
        // The search runs only with the default adapter enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SearchBluetoothActivity finder = Robolectric.buildActivity(SearchBluetoothActivity.class, search).setup().get();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        // ACTION_FOUND is sent as the system sends it on discovery; idling the main looper runs
        // the receiver, which lists the device in a dialog.
        finder.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        ListView macs = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Row 0 is the only device reported, so this picks it.
        macs.performItemClick(macs.getAdapter().getView(0, null, macs), 0, 0);
        return finder;
    }

    /** Fills the MF69 bind screen of this Intent with the serial and submits it. */
    private static void submitMf69(Intent intent, String sn) throws InterruptedException {
        BindMF69PosDeviceActivity bind = Robolectric.buildActivity(BindMF69PosDeviceActivity.class, intent).setup().get();
        EditText address = bind.findViewById(R.id.et_address);
        ServerReplies.await(() -> address.length() > 0 ? true : null);
        ((EditText) bind.findViewById(R.id.sn_code)).setText(sn);
        Thread.sleep(800); // a second tap on the same button within 0.8 s is dropped (ClickUtils)
        bind.findViewById(R.id.add).performClick();
        Intent result = ServerReplies.await(() -> shadowOf(bind).getNextStartedActivity());
        assertEquals(ResultInfoActivity.class.getName(), result.getComponent().getClassName());
    }
}
