/*
 * Runs card payments through the 聚合码 page under Robolectric. signedIn opens the page's 碰一碰 tab;
 * bindAndConnect takes a new merchant through 立即报备, a 蓝牙连接 that finds an unbound reader, 立即绑定 and
 * a second 蓝牙连接 that signs in and loads keys; an amount, a presented card, the signature pad and
 * the PIN keypad then lead through CashInConfirmActivity to SalesSlipActivity. The one button
 * btn_baobei changes its label as each step completes, and each helper awaits the label its step
 * needs. A simulated reader is the PosDevice whose channel sits in the static
 * BluetoothChannel.plugged. started drains the record of started activities to find one screen.
 */
package com.bellebex.youyi.ui.activity.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.bean.PosData;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.PageActivity;
import com.bellebex.youyi.ui.activity.ResultDetectActivity;
import com.bellebex.youyi.ui.fragment.main.CollectTabs;
import com.bellebex.youyi.ui.fragment.main.juhe.ReceivablesFragment_old;
import com.bellebex.youyi.ui.fragment.main.juhe.ReceivablesFragment_pos;
import com.mf.mpos.message.comm.BluetoothChannel;
import com.mf.mpos.types.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.pos.PosDevice;
import standin.server.PosPaths;

/** A card payment on the merchant's reader, from the 聚合码 page's 碰一碰 tab to the sales slip. */
@RunWith(RobolectricTestRunner.class)
public class CashInConfirmActivityTest {
    /**
     * The same card number is carried on the presented card and registered with its PIN through
     * PosPaths.issueCard.
     */
    static final String PAN = "6222021234567890123";
    /**
     * The slip masks this PAN to its first six and last four digits: 6222021234567890123 prints as
     * 622202******0123.
     */
    static final String TRACK2 = PAN + "=25122011234567890";

    @After
    public void unplug() {
        // the next test starts with no reader connected, whatever this one left
        Config.disconnect();
        // Clearing the static channel too means the next test's searches see only the reader it
        // plugs in.
        BluetoothChannel.plugged = null;
    }

    @Test
    public void payByCardOnTheBoundReaderThenSeeTheSlip() throws Exception {
        ActivityController<PageActivity> main = signedIn("13900002501");
        String ksn = PosPaths.make("MF60N");
        PosDevice reader = new PosDevice(ksn, PosPaths.kek(ksn));
        // The channel is plugged before bindAndConnect, because its searches and connects talk to
        // whatever channel is plugged at the time.
        BluetoothChannel.plugged = reader.channel();
        View page = bindAndConnect(main);

        ((EditText) page.findViewById(R.id.pos_inputmanoy)).setText("12.5");
        PosDevice.Card card = new PosDevice.Card(3, TRACK2);
        card.panSn = "01";
        reader.present(card);
        // Registering the PIN lets the correct entry of 123456 be accepted later.
        PosPaths.issueCard(PAN, "123456");
        page.findViewById(R.id.btn_pos_).performClick();
        Intent sign = started(main.get(), SignaturePadActivity.class);
        // The signature pad receives the reader's model under TAG1.
        assertEquals("MF60N", sign.getStringExtra("TAG1"));

        CashInConfirmActivity confirm = signAndConfirm(sign);
        // The amount typed as "12.5" shows with two decimals and the 元 suffix.
        assertEquals("12.50元", ((TextView) confirm.findViewById(R.id.tv_money)).getText().toString());
        typePin(confirm, "123456");
        // A correct PIN leads to the sales slip screen.
        Intent slip = started(confirm, SalesSlipActivity.class);
        SalesSlipActivity sales = Robolectric.buildActivity(SalesSlipActivity.class, slip).setup().get();
        TextView slipText = sales.findViewById(R.id.tv_slip);
        // The slip text arrives only after a server reply, so the wait comes before the checks.
        ServerReplies.await(() -> slipText.length() > 0 ? true : null);
        assertTrue(slipText.getText().toString().contains("卡号：622202******0123"));
        assertTrue(slipText.getText().toString().contains("金额：RMB 12.50"));
    }

    /** A reader whose KEK is not the one the server holds refuses the master key; a wrong PIN is declined. */
    @Test
    public void aKeyCheckValueMismatchAWrongPinAndAnUnboundReaderStopThePayment() throws Exception {
        ActivityController<PageActivity> main = signedIn("13900002502");
        String ksn = PosPaths.make("MF60N");
        // The key is not PosPaths.kek of this serial, so the master key download fails, as the
        // toast below shows.
        BluetoothChannel.plugged = new PosDevice(ksn, new byte[16]).channel();
        View page = bindAndConnect(main);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("主密钥下载失败"));
        // After the failed download the amount entry stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.ll_pos_receive).getVisibility());

        // The serial is already bound by bindAndConnect, so only a connect is needed with the
        // matching key.
        PosDevice reader = new PosDevice(ksn, PosPaths.kek(ksn));
        BluetoothChannel.plugged = reader.channel();
        connect(page);
        ((EditText) page.findViewById(R.id.pos_inputmanoy)).setText("8");
        reader.present(new PosDevice.Card(3, TRACK2));
        PosPaths.issueCard(PAN, "123456");
        page.findViewById(R.id.btn_pos_).performClick();
        CashInConfirmActivity confirm = signAndConfirm(started(main.get(), SignaturePadActivity.class));
        // The count taken before typing makes the await accept only a toast raised by this PIN.
        int toasts = ShadowToast.shownToastCount();
        typePin(confirm, "654321");
        assertEquals("密码错误", ServerReplies.await(() -> ShadowToast.shownToastCount() > toasts
                ? ShadowToast.getTextOfLatestToast() : null));
        // The PIN screen stays open, which confirmAgain relies on below.
        assertFalse(confirm.isFinishing());

        // the reader drops: paying again searches, and a reader the merchant has not bound is refused
        Config.disconnect();
        // With no connection, confirming starts SearchBluetoothActivity rather than paying.
        confirmAgain(confirm);
        Intent search = started(confirm, SearchBluetoothActivity.class);
        String unbound = PosPaths.make("MF60N");
        // This serial was never bound to the merchant.
        BluetoothChannel.plugged = new PosDevice(unbound, PosPaths.kek(unbound)).channel();
        SearchBluetoothActivity finder = BindPosDeviceActivityTest.pickReader(search, "MF60N-7788", "00:11:22:33:77:88");
        ServerReplies.await(() -> finder.isFinishing() ? true : null);
        // The finder's result goes back to the confirm screen, which then toasts 当前终端不匹配.
        shadowOf(confirm).receiveResult(search, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
        ServerReplies.await(() -> "当前终端不匹配".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // nothing is paid on it: the next try searches again
        confirmAgain(confirm);
        // The refused reader is not used, so the next confirm searches again.
        started(confirm, SearchBluetoothActivity.class);
    }

    /** Confirms the PIN already typed once more. */
    private static void confirmAgain(Activity confirm) throws InterruptedException {
        Thread.sleep(800); // a second tap on the same button within 0.8 s is dropped (ClickUtils)
        confirm.findViewById(R.id.save_button).performClick();
    }

    /** The 聚合码 tab's own card part (刷卡): reported, bound, connected by a search, its 确定 reads a card for the amount. */
    @Test
    public void theAggregateTabsCardPartReadsACardForTheAmount() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, SignedIn.merchant("13900002503", "abc12345")).setup().get();
        ServerReplies.await(() -> AppConfig.merchantDetail);
        // Unlike signedIn, the 碰一碰 tab is not selected; the test uses the page of
        // ReceivablesFragment_old.
        ActivityController<PageActivity> main = CollectTabs.tab(home, 3);
        View page = tabPage(main, ReceivablesFragment_old.class);
        String ksn = PosPaths.make("MF60N");
        PosDevice reader = new PosDevice(ksn, PosPaths.kek(ksn));
        BluetoothChannel.plugged = reader.channel();
        // tv_pos switches that page to its card part.
        page.findViewById(R.id.tv_pos).performClick();
        Button action = page.findViewById(R.id.btn_baobei);
        report(main, action);
        bind(main, action);
        // Here the reader is connected through a search rather than connect, so it is picked again
        // from the search dialog.
        search(main, action);
        View amount = page.findViewById(R.id.ll_pos_receive);
        ServerReplies.await(() -> amount.getVisibility() == View.VISIBLE ? true : null);

        ((EditText) page.findViewById(R.id.pos_inputmanoy)).setText("30.5");
        reader.present(new PosDevice.Card(3, TRACK2));
        page.findViewById(R.id.btn_pos_).performClick();
        // The prompt on the page changes as soon as the card read starts.
        assertEquals("请将银行卡贴于设备上", ((TextView) page.findViewById(R.id.tv_postext)).getText().toString());
        started(main.get(), SignaturePadActivity.class);
        // PosData keeps the amount with two decimals: "30.5" becomes "30.50".
        assertEquals("30.50", PosData.getPosData().getPayAmt());
    }

    /**
     * Logs in, opens the main screen, waits for the merchant's details the home page loads, opens 聚合码 and its
     * 碰一碰 tab (under Robolectric the tab host has no tab strip to tap).
     */
    private static ActivityController<PageActivity> signedIn(String mobile) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SignedIn.merchant(mobile, "abc12345")).setup().get();
        ServerReplies.await(() -> AppConfig.merchantDetail);
        ActivityController<PageActivity> juhe = CollectTabs.tab(main, 3);
        ((TabHost) juhe.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("碰一碰");
        // Idling runs the tab switch, so the tab's fragment has a view for tabPage to find.
        shadowOf(Looper.getMainLooper()).idle();
        return juhe;
    }

    /**
     * On the 碰一碰 tab: reports for card payments (立即报备); connects the reader found nearby (蓝牙连接), which no
     * terminal of the merchant's matches; binds it (立即绑定), then connects it (蓝牙连接): sign-in and keys.
     * Returns the page.
     */
    private static View bindAndConnect(ActivityController<PageActivity> main) throws InterruptedException {
        View page = tabPage(main, ReceivablesFragment_pos.class);
        Button action = page.findViewById(R.id.btn_baobei);
        report(main, action);
        // Once the report is in, the button offers 蓝牙连接.
        ServerReplies.await(() -> action.getText().toString().equals("蓝牙连接") ? true : null);
        search(main, action);
        // The reader found is not bound to this merchant, so the page toasts 当前终端不匹配; bind then
        // waits for the button to offer 立即绑定.
        ServerReplies.await(() -> "当前终端不匹配".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // Pausing and resuming makes the page reload its state.
        main.pause().resume();
        ServerReplies.settle(); // the 聚合码 page reloads on resume, location toast included
        bind(main, action);
        connect(page);
        return page;
    }

    /** The view of the 聚合码 page's tab of this class. */
    private static View tabPage(ActivityController<PageActivity> main, Class<?> tab) {
        View page = null;
        // Searches the child fragments of every top-level fragment; the last match wins, and the
        // result is null when none matches.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                page = tab.isInstance(child) ? child.getView() : page;
            }
        }
        return page;
    }

    /** 立即报备: the report for card payments is submitted; back on the page. */
    private static void report(ActivityController<PageActivity> main, Button action) throws InterruptedException {
        ServerReplies.await(() -> action.getText().toString().equals("立即报备") ? true : null);
        action.performClick();
        MerchantInsertPosActivity report = Robolectric.buildActivity(MerchantInsertPosActivity.class,
                started(main.get(), MerchantInsertPosActivity.class)).setup().get();
        report.findViewById(R.id.btn_submit).performClick();
        ServerReplies.await(() -> report.isFinishing() ? true : null);
        // Pausing and resuming makes the page reload and show the next step on the button.
        main.pause().resume();
        ServerReplies.settle(); // the 聚合码 page reloads on resume, location toast included
    }

    /** 蓝牙连接 by a search: the reader found nearby is picked and connected. */
    private static void search(ActivityController<PageActivity> main, Button action) throws InterruptedException {
        Thread.sleep(800); // a second tap on the same button within 0.8 s is dropped (ClickUtils)
        action.performClick();
        Intent nearby = started(main.get(), SearchBluetoothActivity.class);
        SearchBluetoothActivity connected = BindPosDeviceActivityTest.pickReader(nearby, "MF60N-4466", "00:11:22:33:44:66");
        ServerReplies.await(() -> connected.isFinishing() ? true : null);
        // The finder's result is delivered to the PageActivity that started the search.
        shadowOf(main.get()).receiveResult(nearby, shadowOf(connected).getResultCode(), shadowOf(connected).getResultIntent());
    }

    /** 立即绑定: the reader found nearby is bound to the merchant; the page then offers 蓝牙连接. */
    private static void bind(ActivityController<PageActivity> main, Button action) throws InterruptedException {
        ServerReplies.await(() -> action.getText().toString().equals("立即绑定") ? true : null);
        // The same 0.8 s rule on repeated taps applies here.
        Thread.sleep(800);
        action.performClick();
        Intent bindIntent = started(main.get(), BindPosDeviceActivity.class);
        BindPosDeviceActivity bind = Robolectric.buildActivity(BindPosDeviceActivity.class, bindIntent).setup().get();
        bind.findViewById(R.id.sn_btn).performClick();
        Intent search = shadowOf(bind).getNextStartedActivity();
        SearchBluetoothActivity finder = BindPosDeviceActivityTest.pickReader(search, "MF60N-4466", "00:11:22:33:44:66");
        Intent detect = ServerReplies.await(() -> shadowOf(finder).getNextStartedActivity());
        ResultDetectActivity terms = Robolectric.buildActivity(ResultDetectActivity.class, detect).setup().get();
        terms.findViewById(R.id.ok_).performClick();
        // As in BindPosDeviceActivityTest, results go back innermost first: terms to finder, then
        // finder to the bind screen.
        shadowOf(finder).receiveResult(detect, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        shadowOf(bind).receiveResult(search, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
        EditText address = bind.findViewById(R.id.et_address);
        ServerReplies.await(() -> address.length() > 0 ? true : null);
        bind.findViewById(R.id.add).performClick();
        ServerReplies.await(() -> bind.isFinishing() ? true : null);
        // Only the result code is passed back; the page needs no data from the bind screen.
        shadowOf(main.get()).receiveResult(bindIntent, shadowOf(bind).getResultCode(), null);
        // The label is checked at once, with no await, after the result is delivered.
        assertEquals("蓝牙连接", action.getText().toString());
    }

    /** 蓝牙连接 with the stored reader; waits for the amount entry or a failed key download. */
    private static void connect(View page) throws InterruptedException {
        // The count taken before the tap lets the await tell a new key toast from an older one.
        int toasts = ShadowToast.shownToastCount();
        // The same 0.8 s rule on repeated taps applies here.
        Thread.sleep(800);
        page.findViewById(R.id.btn_baobei).performClick();
        View amount = page.findViewById(R.id.ll_pos_receive);
        // Either outcome ends the wait: the amount entry showing, or a new toast containing 密钥
        // after a failed key download.
        ServerReplies.await(() -> amount.getVisibility() == View.VISIBLE
                || ShadowToast.shownToastCount() > toasts && ShadowToast.getTextOfLatestToast().contains("密钥") ? true : null);
    }

    /** The holder signs on the pad and saves; the PIN screen opens. */
    private static CashInConfirmActivity signAndConfirm(Intent sign) throws InterruptedException {
        SignaturePadActivity pad = Robolectric.buildActivity(SignaturePadActivity.class, sign).setup().get();
        View signature = pad.findViewById(R.id.signature_pad);
        // Event times start at the current uptime and step 20 ms per point.
        long t = SystemClock.uptimeMillis();
        float[][] stroke = {{20, 40}, {60, 80}, {100, 60}, {140, 90}, {180, 50}};
        for (int i = 0; i < stroke.length; i++) {
            // The first point is a down, the last an up and the rest moves, so the five points
            // make one continuous stroke on the pad.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, stroke[i][0], stroke[i][1], 0));
        }
        pad.findViewById(R.id.save_button).performClick();
        Intent confirm = started(pad, CashInConfirmActivity.class);
        return Robolectric.buildActivity(CashInConfirmActivity.class, confirm).setup().get();
    }

    /** Waits for the app to start a screen of this class (the screens started before it are passed over). */
    static Intent started(Activity activity, Class<?> screen) throws InterruptedException {
        return ServerReplies.await(() -> {
            // Every Intent read here is taken off the record, so screens that don't match are
            // passed over for good.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // An Intent without a component is skipped rather than dereferenced.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    return next;
                }
            }
            // Returning null keeps the await polling.
            return null;
        });
    }

    /** Types the PIN on the app's keypad and confirms. */
    private static void typePin(Activity confirm, String pin) throws InterruptedException {
        View keypad = confirm.findViewById(R.id.password_keyboard);
        for (char digit : pin.toCharArray()) {
            // Each key of the app's keypad is found by its tag, the digit as a string.
            keypad.findViewWithTag(String.valueOf(digit)).performClick();
        }
        Thread.sleep(800); // the pad's save button has the same id: a tap within 0.8 s of it is dropped
        // This save button confirms the typed PIN.
        confirm.findViewById(R.id.save_button).performClick();
    }
}
