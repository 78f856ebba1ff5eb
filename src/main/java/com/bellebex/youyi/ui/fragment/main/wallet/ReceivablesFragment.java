/*
 * Drives a merchant's payment-collection screen: the user picks a channel tab (UNION, WECHAT,
 * ALIPAY or the card-reader POSN), enters an amount, and the fragment then takes one of two paths.
 * For QR channels it requests a code from the server and polls the order status. For POSN it
 * connects a Bluetooth card reader, loads its keys, reads a card and hands the sale to a signature
 * screen. Each onResume re-fetches the server flags (reporting, limits, nearby-merchant
 * suggestion, settlement card), and the supply-status reply ends in refreshPayTabs, which lays out
 * the current channel from those flags. Location fixes feed the area lookup, the nearby merchant
 * that UNION codes need, and the address and coordinates sent with each request.
 */
package com.bellebex.youyi.ui.fragment.main.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.DeviceBean;
import com.bellebex.youyi.common.bean.DeviceBeanInfo;
import com.bellebex.youyi.common.bean.HsyLifeMerchant;
import com.bellebex.youyi.common.bean.HsyLifeMerchantList;
import com.bellebex.youyi.common.bean.InsertLimit;
import com.bellebex.youyi.common.bean.IsSuggestAround;
import com.bellebex.youyi.common.bean.MposSignInBean;
import com.bellebex.youyi.common.bean.MposSignInKeyInfo;
import com.bellebex.youyi.common.bean.ParamsUpdateBean;
import com.bellebex.youyi.common.bean.PosData;
import com.bellebex.youyi.common.bean.QrCodeSwept;
import com.bellebex.youyi.common.bean.QueryAccountSettleCard;
import com.bellebex.youyi.common.bean.QueryNeedSupplyStatus;
import com.bellebex.youyi.common.bean.QueryTransStatus;
import com.bellebex.youyi.common.scan.QrCodeEncoder;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.FileSaveUtils;
import com.bellebex.youyi.common.uitls.LocationHelper;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.homepage.LifeCircleActivity;
import com.bellebex.youyi.ui.activity.homepage.ReceivablesSuccessActivity;
import com.bellebex.youyi.ui.activity.homepage.piggybank.MerchantInsertALiActivity;
import com.bellebex.youyi.ui.activity.homepage.piggybank.MerchantWechatActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardGActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardNewActivity;
import com.bellebex.youyi.ui.activity.mpos.BindPosDeviceActivity;
import com.bellebex.youyi.ui.activity.mpos.MerchantInsertPosActivity;
import com.bellebex.youyi.ui.activity.mpos.SearchBluetoothActivity;
import com.bellebex.youyi.ui.activity.mpos.SignaturePadActivity;
import com.bellebex.youyi.ui.view.LongPressImageView;
import com.mf.mpos.result.SuccessFlag;
import com.mf.mpos.types.PosConstants;
import com.mf.mpos.result.CardReadResult;
import com.mf.mpos.types.Config;
import com.mf.mpos.types.ReadCardParam;
import com.sobot.chat.core.http.OkHttpUtils;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles every clickable view itself through onClick, switching on the view id; the amount
 * dialog's buttons are routed to the same method.
 */
public class ReceivablesFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvWechatTab;
    private TextView tvUnionTab;
    private TextView tvAlipayTab;

    private TextView tvPosTab;
    private TextView tvMf69Tab;
    private TextView hintText;
    private LinearLayout screenCutLayout;
    private LinearLayout lifeSelectLayout;

    /**
     * Static and public, so the chosen nearby merchant and area outlive this instance; initViews
     * clears selectedLifeMerchant whenever views are built, while onCreateView seeds selectedArea
     * from the account store.
     */
    public static HsyLifeMerchant selectedLifeMerchant;
    public static Area selectedArea;

    //是否需要报备
    private boolean alipayNeedInsert = false;
    /**
     * Set by handleSupplyStatus. The WECHAT and ALIPAY flags swap their tab for a report prompt in
     * refreshPayTabs, while unionNeedInsert makes handleLocation register the merchant location
     * through addCupMerchant.
     */
    private boolean wechatNeedInsert = false;
    private boolean unionNeedInsert = false;
    //POS是否需要报备、是否还没有绑定终端
    private boolean posNeedReport = false;
    /**
     * True only after searchTerminal gets an empty terminal list, which makes the POSN tab offer
     * binding; a successful return from the bind screen (request 102) clears it.
     */
    private boolean posListEmpty = false;

    /**
     * posAmount is the card-reader sale amount and payAmount the QR amount. The three per-channel
     * amounts record which payAmount each cached code was made for, and generateQrForChannel
     * reuses a code only while they match. The onClick handlers keep all of them as two-decimal
     * strings such as "12.50".
     */
    private String posAmount = "0.00";
    private String payAmount = "0.00";
    private String unionAmount = "0.00";
    private String wechatAmount = "0.00";
    private String alipayAmount = "0.00";
    /**
     * Order number of the most recently shown QR code, set in showQrCode and sent by
     * queryPayStatus; the refresh receiver only triggers a query while it is non-empty.
     */
    private String orderNo = "";

    /**
     * Filled by handleLocation; an empty province doubles as "no fix yet" for the merchant
     * selector and for stopping location updates.
     */
    private String cityName = "";
    private String province = "";
    private String address = "";
    private String locationDescription = "";
    private double latitude;
    private double longitude;

    private View rootView;
    private LongPressImageView qrCodeImage;

    private RelativeLayout receivablesLayout;
    private RelativeLayout unionBankLayout;
    private RelativeLayout posReceiveLayout;
    private LinearLayout moneyLayout, posInputLayout;
    private Button reportButton, posActionButton;
    private TextView posHintText;
    private Dialog inputDialog;
    private EditText dialogAmountInput, posAmountInput;
    /**
     * Last generated code per channel; each generator nulls its own before requesting, so a failed
     * request never leaves an old code that looks reusable.
     */
    private QrCodeSwept unionQrCode, wechatQrCode, alipayQrCode;
    private Bitmap unionLogo, wechatLogo, alipayLogo;
    /**
     * Used only while connectBluetoothPos waits; the timer posts uiHandler message 2 after 15
     * seconds, which dismisses the dialog and cancels the timer.
     */
    private ProgressDialog progressDialog3;
    private Timer timeoutTimer;

    private TextView editAmountText, amountText, posSnText;
    private LinearLayout amountLayout;
    private ImageView bankCardImage;
    private TextView bankCardName, bankCardNo;

    /**
     * Null until queryAccountSettleCard returns a card; while null, the settlement-card row opens
     * the new-card screen instead of the card screen.
     */
    private QueryAccountSettleCard accountSettleCard;
    /**
     * Terminal whose body number matched the connected reader in searchTerminal;
     * updateTerminalParams and startMposSignIn stop with a toast while it is null.
     */
    private DeviceBeanInfo selectedDevice;
    private LocationHelper locationHelper;

    private boolean hasCompanyAuth = false;
    /**
     * pendingResult is true between onPause and the next onResume; a success status arriving then
     * is parked as pendingStatus = 1 so onResume can open the result page. pollPaused records
     * whether a poll was queued when the page paused.
     */
    private boolean pendingResult = false;
    private boolean pollPaused = false;
    private int pendingStatus = 0;
    private boolean isSuggestAround = false;
    /**
     * Set from queryInsertLimits when the server reports status 1; for a channel that needs
     * reporting, a limited flag swaps the report action for the confirm_ding text and the limit
     * hint.
     */
    private boolean alipayLimited = false, wechatLimited = false, posLimited = false;

    private String clientIp;
    /**
     * Width and height passed to QrCodeEncoder for every code this fragment draws.
     */
    private int qrWidth = 677;
    private int qrHeight = 677;

    private List<DeviceBeanInfo> terminalList = new ArrayList<>();
    /**
     * Reset at the start of searchTerminal and set when a body number matches; its completion
     * handler uses it to detect a mismatch, and refreshPayTabs shows amount entry only when it is
     * true and a reader is connected.
     */
    private boolean terminalMatched = false;
    /**
     * Key material from the sign-in reply, consumed by downloadMasterKey and then
     * downloadWorkingKeys.
     */
    private MposSignInKeyInfo termKeyInfo;

    /**
     * posKsn is the connected reader's serial, later sent as the terminal number. deviceModel
     * starts empty and takes the matched terminal's model name, which selects the card-read path
     * in startPosSale.
     */
    private String posKsn, deviceModel = "";
    /**
     * Card data written by applyPosDeviceInfo or applyPosReadResult on the reader thread and
     * copied into PosData by startPosPayment.
     */
    private String cardNo = "", track2 = "", track3 = "", period = "", mediaType = "", randomNo = "", crdnum = "", icData = "", pinBlock = "";
    private PayChannel payChannel;

    /**
     * Starts on UNION, so the first refreshPayTabs lays out the UNION QR view.
     */
    public ReceivablesFragment() {
        payChannel = PayChannel.UNION;
    }

    /**
     * Current collection channel; its name() is also the channel label passed to
     * AnalyticsTracker.trackReceipt.
     */
    enum PayChannel {
        //银联，微信，支付宝
        UNION, WECHAT, ALIPAY, POSN, MF69
    }

    ;

    /**
     * Runs on the main thread and serialises three message kinds: 0 polls the current order, 1
     * carries a Bluetooth connect result with the terminal serial in obj, and 2 is the connect
     * timeout. onPause removes all three so none are handled while the page is hidden.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each message queries once; handleTransStatus queues the next message 0 only
                // while the order is still pending.
                case 0:
                    queryPayStatus(payChannel);
                    break;
                case 1:
                    //蓝牙连接结果
                    if (progressDialog3 != null) {
                        progressDialog3.dismiss();
                    }
                    // The reader library's connection state decides success, not the message
                    // itself; on success the serial is shown and kept as posKsn before the
                    // terminal parameter download starts.
                    if (Config.isConnected()) {
                        String snllu = String.format(getResources().getString(R.string.receivesn), (String) msg.obj);
                        posKsn = (String) msg.obj;
                        posSnText.setText(snllu);
                        updateTerminalParams();
                    } else {
                        showToast("连接失败");
                        // The search button goes through request 103, handled in onActivityResult.
                        DialogUtils.showDialogWithRightButton(getActivity(), "提示", "您所连接的设备号为：" + (String) msg.obj
                                + "，连接失败。您可以重新连接或者重新搜索蓝牙连接！", "取消", "去搜索", () -> openBluetoothSearch());
                    }
                    break;
                case 2:
                    if (progressDialog3 != null) {
                        progressDialog3.dismiss();
                    }
                    // connectBluetoothPos is the only place that arms the timer that sends message
                    // 2, so timeoutTimer is set by the time this runs.
                    timeoutTimer.cancel();
                    break;
            }
        }

        // Opens the reader search screen marked for collection; its result returns as request code
        // 103.
        private void openBluetoothSearch() {
            startActivityForResult(new Intent(getActivity(), SearchBluetoothActivity.class).putExtra("isReceive", true),
                    103);
        }

    };

    /**
     * Re-registers the refresh receiver and re-fetches each server flag on every resume, since
     * reporting, limits and the settlement card can change on screens opened from here. It then
     * either shows a success that arrived while paused or restarts a poll that onPause stopped,
     * and finally clears all three pause flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!this.isHidden() && getUserVisibleHint()) {
            AnalyticsTracker.trackPageStart("收款页");
        }

        // Paired with the unregisterReceiver call in onPause.
        getActivity().registerReceiver(transStatusReceiver, new IntentFilter("DATA_REFRESH"));
        queryIsSuggestAround();
        queryInsertLimits();
        observeSupplyStatus();
        queryAccountSettleCard();

        // Example: an order succeeds while another screen covers this one, so handleTransStatus
        // sets pendingStatus to 1 and the result page opens here; otherwise a poll that was queued
        // at pause time is sent at once.
        if (pendingResult && pendingStatus == 1) {
            openResultPage(2, "恭喜您收款成功！");
        } else if (pollPaused) {
            uiHandler.sendEmptyMessage(0);
        }
        pollPaused = false;
        pendingResult = false;
        pendingStatus = 0;
    }

    /**
     * Besides stopping polling, marks the page as pending so a late success status is deferred
     * until the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!this.isHidden() && getUserVisibleHint()) {
            AnalyticsTracker.trackPageEnd("收款页");
        }

        // Removing the pending messages stops status polling and Bluetooth callbacks while the
        // page is not visible. onResume starts a stopped poll again.
        pollPaused = uiHandler.hasMessages(0);
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);

        getActivity().unregisterReceiver(transStatusReceiver);

        // From here until onResume, handleTransStatus stores a success in pendingStatus instead of
        // opening the result page.
        pendingResult = true;
        pendingStatus = 0;
    }

    /**
     * Builds the view once and returns the cached rootView on later calls, so logo decoding, view
     * wiring, the terminal list, location and the IP lookup run only the first time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            if (AppConfig.merchantDetail != null) {
                // Restores the area saved in the account store under the merchant number; with it
                // set, handleLocation goes straight to the nearby-merchant list instead of
                // searchAreaByCity.
                selectedArea = (Area) ChanJetApplication.accountStore.get(AppConfig.merchantDetail.getMerchantNo());
            }
            rootView = inflater.inflate(R.layout.fragment_receivables, container, false);
            loadPayLogos();
            initViews();

            // Empty serial and model request the whole list; this call only decides whether the
            // POSN tab should prompt for binding.
            searchTerminal("", deviceModel, "");
            initLocation();
            // The client IP arrives asynchronously and is sent with every QR and POS request;
            // until the callback runs, clientIp is null.
            DeviceUtils2.getIpAddress(false, o -> setIpAddress(o), 0);
        }

        // A cached rootView can still be attached to the container of an earlier view; detaching
        // it avoids adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);

        return rootView;
    }

    /**
     * On a DATA_REFRESH broadcast, drops the scheduled poll and queries at once, but only once a
     * QR code has set an order number.
     */
    private BroadcastReceiver transStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DATA_REFRESH".equals(intent.getAction()) && !StringUtils.isEmpty(orderNo)) {
                uiHandler.removeMessages(0);
                queryPayStatus(payChannel);
            }
        }
    };


    private void setIpAddress(Object object) {
        clientIp = (String) object;
    }

    /**
     * Decoded once; showQrCode passes the logo matching the current channel to QrCodeEncoder.
     */
    private void loadPayLogos() {
        unionLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_union);
        wechatLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_wechat);
        alipayLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_alipay);
    }

    /**
     * Looks up the views and wires their clicks to onClick; also clears the shared
     * selectedLifeMerchant, so a new view set starts without a chosen merchant.
     */
    private void initViews() {
        selectedLifeMerchant = null;
        qrCodeImage = (LongPressImageView) rootView.findViewById(R.id.iv_show_qrcode);
        // Returning false leaves the long press unconsumed.
        qrCodeImage.setOnLongClickListener(view -> {
            onQrCodeLongClick(view);
            return false;
        });

        moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_layout_money);

        reportButton = (Button) rootView.findViewById(R.id.btn_baobei);
        reportButton.setOnClickListener(this);
        hintText = (TextView) rootView.findViewById(R.id.tv_showtext);

        amountLayout = (LinearLayout) rootView.findViewById(R.id.ll_money);
        amountText = (TextView) rootView.findViewById(R.id.tv_money);
        editAmountText = (TextView) rootView.findViewById(R.id.put_manoy);
        receivablesLayout = (RelativeLayout) rootView.findViewById(R.id.ll_receivables);

        tvWechatTab = (TextView) rootView.findViewById(R.id.tv_wechat);
        tvUnionTab = (TextView) rootView.findViewById(R.id.tv_union);
        tvAlipayTab = (TextView) rootView.findViewById(R.id.tv_alipay);
        posReceiveLayout = (RelativeLayout) rootView.findViewById(R.id.ll_pos_receive);
        posInputLayout = (LinearLayout) rootView.findViewById(R.id.ll_pos_input);
        posSnText = (TextView) rootView.findViewById(R.id.tv_pos_snno);
        posAmountInput = (EditText) rootView.findViewById(R.id.pos_inputmanoy);
        posActionButton = (Button) rootView.findViewById(R.id.btn_pos_);
        tvPosTab = (TextView) rootView.findViewById(R.id.tv_pos);
        tvMf69Tab = (TextView) rootView.findViewById(R.id.tv_mf69);
        posHintText = (TextView) rootView.findViewById(R.id.tv_postext);

        // Keeps the POS amount money-shaped while typing: "." becomes "0.", a leading zero
        // followed by a digit becomes "0." plus that digit (typing "05" gives "0.5"), and extra
        // decimals are cut ("1.234" gives "1.23"). Each setText re-enters this method, but the
        // rewritten text matches none of the branches.
        posAmountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1 && s.toString().equals(".")) {
                    posAmountInput.setText("0.");
                    posAmountInput.setSelection(2);
                } else if (s.length() == 2 && (s.charAt(0)) == '0' && (s.charAt(1)) != '.') {
                    posAmountInput.setText("0." + s.charAt(1));
                    posAmountInput.setSelection(2);
                    posAmountInput.setSelection(s.length() + 1);
                } else if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                    CharSequence temp = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    posAmountInput.setText(temp);
                    posAmountInput.setSelection(temp.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        posActionButton.setOnClickListener(this);
        tvWechatTab.setOnClickListener(this);
        tvUnionTab.setOnClickListener(this);
        tvAlipayTab.setOnClickListener(this);
        tvPosTab.setOnClickListener(this);
        tvMf69Tab.setOnClickListener(this);
        screenCutLayout = (LinearLayout) rootView.findViewById(R.id.screen_cut);
        unionBankLayout = (RelativeLayout) rootView.findViewById(R.id.yinlian_bank);
        unionBankLayout.setOnClickListener(this);
        bankCardImage = (ImageView) rootView.findViewById(R.id.card_image);
        bankCardName = (TextView) rootView.findViewById(R.id.card_name);
        bankCardNo = (TextView) rootView.findViewById(R.id.card_no);

        rootView.findViewById(R.id.tv_save_qrcode).setOnClickListener(this);
        rootView.findViewById(R.id.put_manoy).setOnClickListener(this);
        lifeSelectLayout = (LinearLayout) rootView.findViewById(R.id.select_life);
        lifeSelectLayout.setOnClickListener(this);
    }

    private boolean onQrCodeLongClick(View view) {
        saveQrCodeScreenshot();
        return false;
    }

    /**
     * Maps the server order status to the next step. "0" and "1" reschedule a poll in five
     * seconds, and "2" records success and opens the result page, or defers it while paused. "3"
     * and "4" toast and record a failure without rescheduling, and "5" records the server message
     * and opens the result page with status 5. Any other value ends polling, since nothing is
     * rescheduled.
     */
    private void handleTransStatus(QueryTransStatus query) {
        String state = query.getOrderStatus();
        // 0、1 继续轮询 2 成功 3 支付超时 4 重新付款
        if (state.equals("0") || state.equals("1")) {
            // Removing first keeps at most one poll queued when a broadcast-triggered query
            // overlaps a scheduled one.
            uiHandler.removeMessages(0);
            uiHandler.sendEmptyMessageDelayed(0, 5000);

        } else if (state.equals("2")) {
            // While paused only pendingStatus changes; onResume then opens the page with the same
            // success message.
            if (pendingResult) {
                pendingStatus = 1;
            } else {
                recordPayResult(query.getOrderAmount(), true, "收款成功");
                openResultPage(2, "恭喜您收款成功！");
            }

        } else if (state.equals("3")) {
            showToast("支付超时");
            recordPayResult(query.getOrderAmount(), false, "支付超时");

        } else if (state.equals("4")) {
            recordPayResult(query.getOrderAmount(), false, "重新付款");
            showToast("重新付款");


        } else if (state.equals("5")) {
            recordPayResult(query.getOrderAmount(), false, query.getRespMsg());
            openResultPage(5, query.getRespMsg());

        }
    }

    /**
     * amount must be numeric text; Double.valueOf throws on null or non-numeric input.
     */
    private void recordPayResult(String amount, boolean success, String msg) {
        AnalyticsTracker.trackReceipt(payChannel.name(), Double.valueOf(amount), success, msg);
    }

    /**
     * The clear-top and single-top flags reuse a result activity already in the task, and the
     * hosting activity is then finished through ActivityStack, so this page is not returned to.
     */
    private void openResultPage(int status, String msg) {
        startActivity(new Intent(getActivity(), ReceivablesSuccessActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("titlename", "收款结果")
                .putExtra("paystatus", status)
                .putExtra("msg", msg));
        ActivityStack.getInstance().finishActivity(getActivity());
    }

    /**
     * Rebuilds the layout for payChannel from the current flags; it is called after tab clicks,
     * supply-status replies, binding results and key loading. QR channels disconnect any reader
     * first and end by showing or generating a code. POSN shows, in priority order, the report
     * prompt, the bind prompt, a connect prompt, or amount entry once a matched reader is
     * connected.
     */
    private void refreshPayTabs() {
        if (hasCompanyAuth) {
            tvUnionTab.setVisibility(View.VISIBLE);
            tvWechatTab.setVisibility(View.GONE);
            tvAlipayTab.setVisibility(View.VISIBLE);

            tvPosTab.setVisibility(View.GONE);
            tvMf69Tab.setVisibility(View.GONE);
        } else {
            tvUnionTab.setVisibility(View.VISIBLE);
            tvWechatTab.setVisibility(View.GONE);
            tvAlipayTab.setVisibility(View.VISIBLE);

            tvPosTab.setVisibility(View.GONE);
            tvMf69Tab.setVisibility(View.GONE);
        }

        // Resets to the placeholder image, so a code appears only after generateQrForChannel shows
        // one; with a zero amount the placeholder stays.
        rootView.findViewById(R.id.tv_save_qrcode).setVisibility(View.VISIBLE);
        qrCodeImage.setImageResource(R.mipmap.shoukuanzhanghao);

        switch (payChannel) {
            case UNION:
                if (Config.isConnected()) {
                    // Disconnecting here means a return to POSN starts again from the connect
                    // prompt.
                    Config.disconnect();
                }
                // The flag comes from queryIsSuggestAround; UNION is the only channel whose layout
                // shows the nearby-merchant selector here.
                if (isSuggestAround) {
                    lifeSelectLayout.setVisibility(View.VISIBLE);
                } else {
                    lifeSelectLayout.setVisibility(View.INVISIBLE);
                }
                posReceiveLayout.setVisibility(View.GONE);
                qrCodeImage.setVisibility(View.VISIBLE);
                moneyLayout.setVisibility(View.VISIBLE);
                unionBankLayout.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
                generateQrForChannel(payChannel);
                break;

            case WECHAT:
                if (Config.isConnected()) {
                    Config.disconnect();
                }
                posReceiveLayout.setVisibility(View.GONE);
                qrCodeImage.setVisibility(View.VISIBLE);
                // While reporting is required no code is generated; the button text set in this
                // branch is what onClick later matches to choose the action.
                if (wechatNeedInsert) {
                    moneyLayout.setVisibility(View.GONE);
                    unionBankLayout.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    if (wechatLimited) {
                        reportButton.setVisibility(View.VISIBLE);
                        reportButton.setText(getString(R.string.confirm_ding));
                        hintText.setText(getString(R.string.need_insertwxlimit));
                    } else {
                        reportButton.setText("立即报备");
                        reportButton.setVisibility(View.VISIBLE);
                        hintText.setText(getString(R.string.need_insertwx));
                    }
                } else {
                    moneyLayout.setVisibility(View.VISIBLE);
                    unionBankLayout.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.GONE);
                    reportButton.setVisibility(View.GONE);
                    generateQrForChannel(payChannel);
                }
                break;

            case ALIPAY:
                if (Config.isConnected()) {
                    Config.disconnect();
                }
                posReceiveLayout.setVisibility(View.GONE);
                qrCodeImage.setVisibility(View.VISIBLE);
                if (alipayNeedInsert) {
                    moneyLayout.setVisibility(View.GONE);
                    unionBankLayout.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    if (alipayLimited) {
                        reportButton.setVisibility(View.VISIBLE);
                        reportButton.setText(getString(R.string.confirm_ding));
                        hintText.setText(getString(R.string.need_insertalilimit));
                    } else {
                        reportButton.setText("立即报备");
                        reportButton.setVisibility(View.VISIBLE);
                        hintText.setText(getString(R.string.need_insertali));
                    }
                } else {
                    moneyLayout.setVisibility(View.VISIBLE);
                    unionBankLayout.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.GONE);
                    reportButton.setVisibility(View.GONE);
                    generateQrForChannel(payChannel);
                }
                break;

            case POSN:
                rootView.findViewById(R.id.tv_save_qrcode).setVisibility(View.GONE);
                // Reporting outranks binding and connection: a merchant that must report sees only
                // that prompt, even with terminals bound.
                if (posNeedReport) {
                    posReceiveLayout.setVisibility(View.GONE);
                    moneyLayout.setVisibility(View.GONE);
                    unionBankLayout.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    if (posLimited) {
                        reportButton.setVisibility(View.VISIBLE);
                        reportButton.setText(getString(R.string.confirm_ding));
                        hintText.setText(getString(R.string.need_insertposlimit));
                    } else {
                        reportButton.setText("立即报备");
                        reportButton.setVisibility(View.VISIBLE);
                        hintText.setText(getString(R.string.need_insertpos));
                    }
                } else if (!posNeedReport && posListEmpty) {
                    posReceiveLayout.setVisibility(View.GONE);
                    moneyLayout.setVisibility(View.GONE);
                    unionBankLayout.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    reportButton.setText("立即绑定");
                    reportButton.setVisibility(View.VISIBLE);
                    hintText.setText(getString(R.string.need_insertbindpos));
                } else if (!posNeedReport && !posListEmpty) {
                    // Both the disconnected and the unmatched states show a connect button;
                    // onClick matches its text to try the saved reader address or open the search
                    // screen.
                    if (!Config.isConnected()) {
                        moneyLayout.setVisibility(View.GONE);
                        unionBankLayout.setVisibility(View.GONE);
                        posReceiveLayout.setVisibility(View.GONE);
                        reportButton.setVisibility(View.VISIBLE);
                        reportButton.setText("蓝牙连接");
                        hintText.setVisibility(View.VISIBLE);
                        hintText.setText(getString(R.string.need_open_bt));
                    } else {
                        // Amount entry appears only after a terminal matched and a reader is
                        // connected; the key-loading chain reaches this state through
                        // intoPosBlock.
                        if (terminalMatched) {
                            posInputLayout.setVisibility(View.VISIBLE);
                            posHintText.setVisibility(View.GONE);
                            posActionButton.setText("确定");
                            reportButton.setVisibility(View.GONE);
                            moneyLayout.setVisibility(View.GONE);
                            hintText.setVisibility(View.GONE);
                            qrCodeImage.setVisibility(View.GONE);
                            unionBankLayout.setVisibility(View.VISIBLE);
                            posReceiveLayout.setVisibility(View.VISIBLE);
                        } else {
                            moneyLayout.setVisibility(View.GONE);
                            unionBankLayout.setVisibility(View.GONE);
                            posReceiveLayout.setVisibility(View.GONE);
                            reportButton.setVisibility(View.VISIBLE);
                            reportButton.setText("蓝牙连接");
                            hintText.setVisibility(View.VISIBLE);
                            hintText.setText(getString(R.string.need_open_bt2));
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates a new LocationHelper on each call, with results delivered to handleLocation; it is
     * called again from the merchant selector and the card-payment path when no area is known.
     */
    private void initLocation() {
        locationHelper = new LocationHelper(getActivity(), location -> handleLocation(location));
    }

    /**
     * Accepts a fix that has a city and is not a server error, and copies its address and
     * coordinates. Once a province is present it stops updates and picks the next lookup: the
     * nearby-merchant list when selectedArea is already known, else searchAreaByCity to find it. A
     * fix without a city stops updates and reports failure, and exceptions during handling are
     * printed and otherwise ignored.
     */
    private void handleLocation(BDLocation bdLocation) {
        if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
            if (!StringUtils.isEmpty(bdLocation.getCity())) {
                try {
                    province = bdLocation.getProvince();
                    cityName = bdLocation.getCity();
                    address = bdLocation.getAddrStr();
                    locationDescription = bdLocation.getLocationDescribe();
                    latitude = bdLocation.getLatitude();
                    longitude = bdLocation.getLongitude();
                    // Runs for every accepted fix, before the province check, whenever the supply
                    // status asked for UNION registration.
                    if (unionNeedInsert) {
                        addCupMerchant();
                    }
                    // Stopping here means only the first fix with a province drives the area and
                    // merchant lookups.
                    if (!StringUtils.isEmpty(province)) {
                        locationHelper.stop();
                        if (selectedArea != null && !StringUtils.isEmpty(selectedArea.getAreaName())) {
                            queryLifeMerchants();
                        } else {
                            searchAreaByCity();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                locationHelper.stop();
                showMessageOnUi("地址定位失败");
            }
        } else if (bdLocation == null) {
            return;
        } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
            showMessageOnUi("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
            showMessageOnUi("网络不同导致定位失败，请检查网络是否通畅");
        } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
            showMessageOnUi("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
    }

    /**
     * Turns a hex string into bytes, two characters per byte, and pads an odd length with a
     * trailing "0": "ABC" becomes "ABC0" and yields 0xAB, 0xC0. The length is read before padding,
     * yet (nLen + 1) / 2 still counts the padded pairs. A pair that fails to parse is logged and
     * left as 0.
     */
    public static byte[] hexToBytes(String s) {
        int nLen = s.length();
        byte[] baKeyword;
        if (nLen % 2 == 1) {
            s = s + "0";
        }
        baKeyword = new byte[(nLen + 1) / 2];
        for (int i = 0; i < (nLen + 1) / 2; i++) {
            try {
                // Integer.decode reads the "0x" prefix as hexadecimal; the mask keeps the low
                // eight bits before the narrowing cast.
                baKeyword[i] = (byte) (0xff & Integer.decode("0x" + s.substring(i * 2, i * 2 + 2)).intValue());
            } catch (Exception e) {
                Log.v("error", "asc2hex error");
            }
        }
        return baKeyword;
    }

    /**
     * Looks up areas by province name and picks the one whose name overlaps the located city,
     * defaulting to the first result; it then loads nearby merchants unless one is already chosen.
     * It is only called from handleLocation after a city was found, so cityName is non-empty for
     * the substring below.
     */
    private void searchAreaByCity() {
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("areaName", province);
        NetWorks.AreaSearch(map, getContext(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    List<Area> areas = GsonUtil.gsonToObjectList(data, Area.class);
                    if (areas != null && areas.size() != 0) {
                        selectedArea = areas.get(0);
                        String city = cityName;
                        // Drops a trailing 市 or 县 so a city name with that suffix can still match
                        // an area name without it; the match accepts containment in either
                        // direction.
                        String last = city.substring(city.length() - 1, city.length());
                        if (last.contains("市") || last.contains("县")) {
                            city = cityName.substring(0, cityName.length() - 1);
                        }
                        for (int i = 0; i < areas.size(); i++) {
                            Area area = areas.get(i);
                            if (area.getAreaName().contains(city) || city.contains(area.getAreaName())) {
                                selectedArea = area;
                                break;
                            }
                        }
                        if (selectedLifeMerchant == null) {
                            queryLifeMerchants();
                        }
                    }
                }
            }
        });
    }

    /**
     * Card reading runs on a worker thread, so this hop starts the city-code request and its
     * progress dialog on the main thread.
     */
    private void postFetchCityCode() {
        OkHttpUtils.runOnUiThread(() -> fetchMposCityCode());
    }

    /**
     * Resolves the city code for selectedArea and stores it in the shared PosData; only then does
     * startPosPayment fill in the rest. No further step runs on a non-"00" reply.
     */
    private void fetchMposCityCode() {
        showProgress();
        HashMap<String, String> map = new HashMap<>();
        // Callers reach this only after checking that selectedArea is non-null.
        map.put("cityName", selectedArea.getAreaName());
        NetWorks.MposMerchantLocation(map, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    Area area = GsonUtil.gsonToObject(data, Area.class);
                    PosData.getPosData().setCityCode(area.getCityCode());
                    startPosPayment();
                }
            }
        });
    }

    /**
     * Fetches the first page of up to ten nearby merchants in selectedArea and takes the first one
     * as the UNION transaction merchant. If an amount and a province are already present, the
     * UNION code is generated straight away. Without an area it only asks the user to enable
     * location.
     */
    private void queryLifeMerchants() {
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("mccCode", "");
        if (selectedArea != null) {
            map.put("areaCode", selectedArea.getAreaCode());
            map.put("pageSize", "10");
            map.put("pageNo", "1");
            NetWorks.GetHsyLifeMerchants(map, getContext(), new CommDataObserver<CommonData>(getActivity()) {
                @Override
                public void onCompleted() {
                    dismissProgress();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData data) {
                    // Success here means a code equal to AppConfig.channel, unlike the "00"
                    // checked by the area search.
                    if (data.getCode().equals(AppConfig.channel)) {
                        HsyLifeMerchantList list = GsonUtil.gsonToObject(data,
                                HsyLifeMerchantList.class);
                        if (list.getLifeMerchants() != null && list.getLifeMerchants().size() > 0) {
                            selectedLifeMerchant = (HsyLifeMerchant) list.getLifeMerchants().get(0);
                            // payAmount stays "0.00" until the user enters an amount, so an early
                            // load only remembers the merchant.
                            if (Double.parseDouble(payAmount) > 0 && !StringUtils.isEmpty(province)) {
                                generateUnionQrCode();
                            } else {
                                dismissProgress();
                            }
                        } else {
                            showToast("定位失败，请重新定位！");
                        }
                    }
                }
            });
        } else {
            dismissProgress();
            showToast("请开启定位，稍后重试！");
        }
    }

    /**
     * Requests a UNION code for payAmount on behalf of selectedLifeMerchant, sending the IP,
     * address, device details and coordinates; selectedLifeMerchant must be non-null. unionAmount
     * is set before the reply, marking which amount the pending code belongs to. unionQrCode stays
     * null until a "00" reply, so after a failure generateQrForChannel requests again next time.
     */
    private void generateUnionQrCode() {
        showProgress();
        Map<String, String> map = new HashMap<>();
        unionQrCode = null;
        unionAmount = payAmount;

        map.put("txnAmt", unionAmount);
        map.put("transMerchGroupCode", selectedLifeMerchant.getMerchGroupCode());
        map.put("transMerchId", selectedLifeMerchant.getMerchId());
        map.put("ipMsg", clientIp);
        map.put("localDetailAddress", address + locationDescription);

        map.put("networkType", DeviceUtils2.getNetworkType(getActivity()));
        map.put("deviceType", DeviceUtils2.getDeviceType());
        map.put("osVersion", DeviceUtils2.getOsVersion());
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");

        // A plain Subscriber is used here instead of CommDataObserver, so replies go through
        // onNext, and a non-"00" reply also shows its message as a toast.
        NetWorks.GenerateQRCode(map, getContext(), new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleQrResult((CommonData) o);
            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            public void handleQrResult(CommonData data) {
                if ("00".equals(data.getCode())) {
                    AnalyticsTracker.trackCountEvent("appReceiveUnionOther", "银联生成码成功");
                    unionQrCode = GsonUtil.gsonToObject(data, QrCodeSwept.class);
                    showQrCode(unionQrCode);
                } else {
                    AnalyticsTracker.trackCountEvent("appReceiveUnionOther", "银联生成码失败" + data.getMessage());
                    qrCodeImage.setImageResource(R.mipmap.shoukuanzhanghao);
                    showToast(data.getMessage());
                }
            }
        });

    }

    /**
     * Same request shape as the UNION code but without merchant fields. A failure restores the
     * placeholder and drops any queued poll, so the previous order stops being polled.
     */
    private void generateWechatQrCode() {
        wechatAmount = payAmount;
        wechatQrCode = null;
        Map<String, String> map = new HashMap<>();

        map.put("txnAmt", wechatAmount);
        map.put("ipMsg", clientIp);
        map.put("localDetailAddress", address + locationDescription);

        map.put("networkType", DeviceUtils2.getNetworkType(getActivity()));
        map.put("deviceType", DeviceUtils2.getDeviceType());
        map.put("osVersion", DeviceUtils2.getOsVersion());
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");

        NetWorks.WxPayMainSweepConsume(map, getContext(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    AnalyticsTracker.trackCountEvent("appReceiveWechatOther", "微信生成码成功");
                    wechatQrCode = GsonUtil.gsonToObject(data, QrCodeSwept.class);
                    showQrCode(wechatQrCode);
                } else {
                    qrCodeImage.setImageResource(R.mipmap.shoukuanzhanghao);
                    AnalyticsTracker.trackCountEvent("appReceiveWechatOther", "微信生成码失败" + data.getMessage());
                    uiHandler.removeMessages(0);
                }
            }
        });
    }

    /**
     * Mirrors generateWechatQrCode for the ALIPAY endpoint and its own cache fields.
     */
    private void generateAlipayQrCode() {
        alipayAmount = payAmount;
        alipayQrCode = null;
        Map<String, String> map = new HashMap<>();

        map.put("txnAmt", alipayAmount);
        map.put("ipMsg", clientIp);
        map.put("localDetailAddress", address + locationDescription);

        map.put("networkType", DeviceUtils2.getNetworkType(getActivity()));
        map.put("deviceType", DeviceUtils2.getDeviceType());
        map.put("osVersion", DeviceUtils2.getOsVersion());
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");

        NetWorks.AliPayMainSweepConsume(map, getContext(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    AnalyticsTracker.trackCountEvent("appReceiveAliOther", "支付宝生成码成功");
                    alipayQrCode = GsonUtil.gsonToObject(data, QrCodeSwept.class);
                    showQrCode(alipayQrCode);
                } else {
                    qrCodeImage.setImageResource(R.mipmap.shoukuanzhanghao);
                    AnalyticsTracker.trackCountEvent("appReceiveAliOther", "支付宝生成码失败" + data.getMessage());
                    uiHandler.removeMessages(0);
                }
            }
        });
    }

    /**
     * Draws a reply into the image, makes its order number the one being polled, and starts
     * polling five seconds later. The logo follows the current payChannel. If drawing with a logo
     * throws or returns null, the code is drawn again without one.
     */
    private void showQrCode(QrCodeSwept swept) {
        showProgress();
        if (swept != null) {
            String qrStr = swept.getQrCode();
            Bitmap qrBitmap = null;
            orderNo = swept.getOrderNo();

            try {
                switch (payChannel) {
                    case UNION:
                        qrBitmap = QrCodeEncoder.createQrCode(qrStr, qrWidth, qrHeight, unionLogo);
                        break;
                    case WECHAT:
                        qrBitmap = QrCodeEncoder.createQrCode(qrStr, qrWidth, qrHeight, wechatLogo);
                        break;
                    case ALIPAY:
                        qrBitmap = QrCodeEncoder.createQrCode(qrStr, qrWidth, qrHeight, alipayLogo);
                        break;
                }
            } catch (Exception e) {
                dismissProgress();
                showToast("LOGO获取失败");
            }

            if (qrBitmap == null) {
                qrBitmap = QrCodeEncoder.createQrCode(qrStr, qrWidth, qrHeight, null);
            }

            qrCodeImage.setImageBitmap(qrBitmap);
            // Restarting the delay replaces any poll still queued for the previous order number.
            uiHandler.removeMessages(0);
            uiHandler.sendEmptyMessageDelayed(0, 5000);

        } else {
            showToast("生成失败，请重试！");
        }

        dismissProgress();
    }

    /**
     * Shows a code only for a positive amount, reusing the channel's cached code when its recorded
     * amount equals payAmount. Example: after a UNION code for "10.00", switching to WECHAT
     * requests a new code because wechatAmount is still "0.00". Switching back to UNION then
     * reuses the cached code and points orderNo at it again. UNION without a chosen merchant first
     * loads merchants, which then generate the code.
     */
    private void generateQrForChannel(PayChannel channel) {
        if (Double.parseDouble(payAmount) > 0) {
            switch (channel) {
                case UNION:
                    if (!unionAmount.equals(payAmount) || unionQrCode == null) {
                        if (selectedLifeMerchant != null) {
                            generateUnionQrCode();
                        } else {
                            queryLifeMerchants();
                        }
                    } else {
                        showQrCode(unionQrCode);
                    }
                    break;
                case WECHAT:
                    if (!wechatAmount.equals(payAmount) || wechatQrCode == null) {
                        generateWechatQrCode();
                    } else {
                        showQrCode(wechatQrCode);
                    }
                    break;
                case ALIPAY:
                    if (!alipayAmount.equals(payAmount) || alipayQrCode == null) {
                        generateAlipayQrCode();
                    } else {
                        showQrCode(alipayQrCode);
                    }
                    break;
            }
        }
    }

    /**
     * Handles three request codes: 101 returns a nearby merchant, 102 returns from binding a
     * reader, and 103 returns from the Bluetooth search. Any result other than RESULT_OK is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == 101) {
            HsyLifeMerchant lifeMerchant = (HsyLifeMerchant) data.getExtras().getSerializable("hsyLifeMerchant");
            HsyLifeMerchant previousMerchant = selectedLifeMerchant;
            selectedLifeMerchant = lifeMerchant;
            // A merchant with the same id keeps the current code. A different or first merchant
            // regenerates the UNION code, or asks for an amount when none is set yet.
            if (previousMerchant != null && lifeMerchant != null
                    && previousMerchant.getMerchId().equals(lifeMerchant.getMerchId())) {
                // 商户未变，无需重新生成收款码
            } else {
                if (payChannel == PayChannel.UNION) {
                    if (Double.parseDouble(payAmount) > 0) {
                        generateUnionQrCode();
                    } else {
                        showInputDialog();
                    }
                }
            }
        } else if (requestCode == 102) {
            // Binding succeeded, so the POSN tab moves past the bind prompt without waiting for a
            // new terminal list.
            posListEmpty = false;
            refreshPayTabs();
        } else if (requestCode == 103) {
            // The search screen returns the reader serial as "ksn"; matching it against the
            // terminal list sets the model, and because no address is passed, searchTerminal goes
            // straight to the parameter update.
            if (Config.isConnected()) {
                posKsn = data.getStringExtra("ksn");
                String snllu = String.format(getResources().getString(R.string.receivesn), posKsn);
                posSnText.setText(snllu);
                searchTerminal(posKsn, deviceModel, "");

            } else {
                showToast("设备连接失败，请重新连接");
            }
        }

    }

    /**
     * Asks for the status of orderNo with a transaction type code chosen by channel; POSN and MF69
     * add no type code. A success code equal to AppConfig.channel passes the result to
     * handleTransStatus. Other codes queue no further poll here.
     */
    private void queryPayStatus(PayChannel channel) {
        Map<String, String> map = new HashMap<>();
        map.put("orderNo", orderNo);
        switch (channel) {
            case UNION:
                map.put("transTypeCode", "1217");
                break;
            case WECHAT:
                map.put("transTypeCode", "1205");
                break;
            case ALIPAY:
                map.put("transTypeCode", "1202");
                break;
        }

        NetWorks.QueryTransStatus(map, getContext(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals(AppConfig.channel)) {
                    QueryTransStatus query = GsonUtil.gsonToObject(data, QueryTransStatus.class);
                    handleTransStatus(query);
                } else if (data.getCode().equals("03000002")) {
                    //停止轮询
                    uiHandler.removeMessages(0);
                }
            }
        });
    }

    /**
     * Ignores rapid repeat clicks per view id through ClickUtils before dispatching on the id. The
     * POS action button and the report button act on substrings of their current text, so changing
     * those texts changes what a click does.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v.getId()))
            return;

        switch (v.getId()) {
            case R.id.back_manoy:
                dismissInputDialog();
                break;
            case R.id.ok_manoy:
                // Normalises the typed amount to two decimals: "12" becomes "12.00", "12.5"
                // becomes "12.50" and "12." becomes "12.00"; the watcher already caps input at two
                // decimals. A changed amount updates the label and regenerates the code, while an
                // identical amount only closes the dialog.
                String money = dialogAmountInput.getText().toString();
                if (!StringUtils.isEmpty(money)) {
                    if (money.contains(".")) {
                        int amount = money.length() - 1 - money.toString().indexOf(".");
                        if (amount == 1) {
                            money += "0";
                        } else if (amount == 0) {
                            money += "00";
                        }
                    } else {
                        money += ".00";
                    }

                    dismissInputDialog();
                    if (!payAmount.equals(money)) {
                        payAmount = money;

                        amountLayout.setVisibility(View.VISIBLE);
                        amountText.setText("¥" + payAmount);
                        editAmountText.setText("修改");
                        generateQrForChannel(payChannel);
                    }

                } else {
                    showToast("收款金额不能为空！");
                }

                break;

            case R.id.btn_pos_:
                if (Config.isConnected()) {
                    // Any running reader operation is cancelled before either branch, so pressing
                    // the button while it reads 取消 abandons the card read and returns to amount
                    // entry.
                    Config.cancel();
                    if (posActionButton.getText().toString().contains("取消")) {
                        posInputLayout.setVisibility(View.VISIBLE);
                        posHintText.setVisibility(View.GONE);
                        posActionButton.setText("确定");
                    } else if (posActionButton.getText().toString().contains("确定")) {
                        String posmoney = posAmountInput.getText().toString();
                        if (!StringUtils.isEmpty(posmoney)) {
                            if (posmoney.contains(".")) {
                                int amount = posmoney.length() - 1 - posmoney.toString().indexOf(".");
                                if (amount == 1) {
                                    posmoney += "0";
                                } else if (amount == 0) {
                                    posmoney += "00";
                                }
                            } else {
                                posmoney += ".00";
                            }
                            posAmount = posmoney;

                            posInputLayout.setVisibility(View.GONE);
                            posHintText.setVisibility(View.VISIBLE);
                            posActionButton.setText("取消");
                            posHintText.setText("请将银行卡贴于设备上");
                            // Config.readCard returns only with its result, so the read runs on a
                            // new thread; everything it triggers reaches the UI through
                            // runOnUiThread.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    startPosSale(getString(R.string.open_pos));
                                }
                            }.start();
                        } else {
                            showToast("收款金额不能为空！");
                        }
                    }
                } else {
                    showToast("请先连接设备...");
                    refreshPayTabs();
                }
                break;

            case R.id.tv_wechat:
                // Re-tapping the active tab does nothing; otherwise payChannel changes before
                // refreshPayTabs, which reads it.
                if (payChannel == PayChannel.WECHAT) {
                    return;
                }
                payChannel = PayChannel.WECHAT;
                lifeSelectLayout.setVisibility(View.INVISIBLE);
                refreshPayTabs();

                tvWechatTab.setTextColor(Color.parseColor("#07C562"));
                tvAlipayTab.setTextColor(getResources().getColor(R.color.text_black333));

                tvUnionTab.setTextColor(getResources().getColor(R.color.text_black333));
                tvPosTab.setTextColor(getResources().getColor(R.color.text_black333));
                receivablesLayout.setBackgroundResource(R.mipmap.receivables_bg_wechat);
                break;

            case R.id.tv_alipay:
                if (payChannel == PayChannel.ALIPAY) {
                    return;
                }
                lifeSelectLayout.setVisibility(View.INVISIBLE);
                payChannel = PayChannel.ALIPAY;
                refreshPayTabs();

                tvWechatTab.setTextColor(getResources().getColor(R.color.text_black333));
                tvAlipayTab.setTextColor(getResources().getColor(R.color.text_blue_pay));

                tvUnionTab.setTextColor(getResources().getColor(R.color.text_black333));
                tvPosTab.setTextColor(getResources().getColor(R.color.text_black333));
                receivablesLayout.setBackgroundResource(R.mipmap.receivables_bg_alipay);
                break;

            case R.id.tv_union:
                if (payChannel == PayChannel.UNION) {
                    return;
                }

                payChannel = PayChannel.UNION;
                refreshPayTabs();

                tvWechatTab.setTextColor(getResources().getColor(R.color.text_black333));
                tvAlipayTab.setTextColor(getResources().getColor(R.color.text_black333));

                tvUnionTab.setTextColor(getResources().getColor(R.color.red_light));
                tvPosTab.setTextColor(getResources().getColor(R.color.text_black333));
                receivablesLayout.setBackgroundResource(R.mipmap.receivables_bg);
                break;

            case R.id.tv_pos:
                if (payChannel == PayChannel.POSN) {
                    return;
                }
                lifeSelectLayout.setVisibility(View.INVISIBLE);
                payChannel = PayChannel.POSN;
                refreshPayTabs();

                tvWechatTab.setTextColor(getResources().getColor(R.color.text_black333));
                tvAlipayTab.setTextColor(getResources().getColor(R.color.text_black333));

                tvUnionTab.setTextColor(getResources().getColor(R.color.text_black333));
                tvPosTab.setTextColor(getResources().getColor(R.color.red_light));
                receivablesLayout.setBackgroundResource(R.mipmap.receivables_bg);
                break;

            case R.id.tv_mf69:
                if (payChannel == PayChannel.MF69) {
                    return;
                }
                lifeSelectLayout.setVisibility(View.INVISIBLE);
                payChannel = PayChannel.MF69;
                refreshPayTabs();

                tvWechatTab.setTextColor(getResources().getColor(R.color.text_black333));
                tvAlipayTab.setTextColor(getResources().getColor(R.color.text_black333));

                tvUnionTab.setTextColor(getResources().getColor(R.color.text_black333));
                tvPosTab.setTextColor(getResources().getColor(R.color.text_black333));
                tvMf69Tab.setTextColor(getResources().getColor(R.color.red_light));
                receivablesLayout.setBackgroundResource(R.mipmap.receivables_bg_mf69);
                break;

            case R.id.btn_baobei:
                // Report texts open the channel's report screen, or finish the activity when the
                // channel is limited. The bind text opens binding with request 102. The connect
                // text tries the reader saved for this merchant and falls back to the search
                // screen with request 103.
                if (reportButton.getText().toString().contains("报备")) {
                    switch (payChannel) {
                        case WECHAT:
                            if (wechatLimited) {
                                getActivity().finish();
                            } else {
                                startActivity(new Intent(getActivity(), MerchantWechatActivity.class));
                            }
                            break;
                        case ALIPAY:
                            if (alipayLimited) {
                                getActivity().finish();
                            } else {
                                startActivity(new Intent(getActivity(), MerchantInsertALiActivity.class));
                            }
                            break;

                        case POSN:
                            if (posLimited) {
                                getActivity().finish();
                            } else {
                                startActivity(new Intent(getActivity(), MerchantInsertPosActivity.class));
                            }
                            break;
                    }
                } else if (reportButton.getText().toString().contains("绑定")) {
                    startActivityForResult(new Intent(getActivity(), BindPosDeviceActivity.class), 102);
                } else if (reportButton.getText().toString().contains("连接")) {
                    if (AppConfig.merchantDetail != null) {
                        // Serial and Bluetooth address are stored per merchant number;
                        // searchTerminal clears both when the stored serial no longer matches a
                        // terminal.
                        String ksn = ChanJetApplication.accountStore.getString(AppConfig.merchantDetail.getMerchantNo() + "mf60ksn", "");
                        String snllu = ChanJetApplication.accountStore.getString(AppConfig.merchantDetail.getMerchantNo() + "mf60ksn_macaddress", "");
                        if (!StringUtils.isEmpty(ksn) && !StringUtils.isEmpty(snllu)) {
                            searchTerminal(ksn, deviceModel, snllu);
                        } else {
                            startActivityForResult(new Intent(getActivity(), SearchBluetoothActivity.class).putExtra("isReceive", true), 103);
                        }
                    } else {
                        startActivityForResult(new Intent(getActivity(), SearchBluetoothActivity.class).putExtra("isReceive", true), 103);
                    }
                }
                break;

            case R.id.tv_save_qrcode:
                saveQrCodeScreenshot();
                break;

            case R.id.put_manoy:
                showInputDialog();
                break;

            case R.id.yinlian_bank:
                if (accountSettleCard == null) {
                    startActivity(new Intent(getActivity(), BankCardNewActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), BankCardGActivity.class));
                }
                break;

            case R.id.select_life:
                // An empty province means no fix yet, so location is restarted instead of opening
                // the merchant list.
                if (StringUtils.isEmpty(province)) {
                    initLocation();
                    showToast("正在定位中，稍后重试！");
                } else {
                    Intent intent = new Intent(getContext(), LifeCircleActivity.class);
                    intent.putExtra("areaName", province);
                    intent.putExtra("cityName", cityName);
                    startActivityForResult(intent, 101);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the worker thread started from onClick and does nothing unless s equals
     * R.string.open_pos. MF60N passes the amount, the sale function and 60 directly; MP63 builds a
     * ReadCardParam with PIN input on, PIN length up to 6 and both timeouts at 30. A successful
     * read stores the card data and continues to the city-code lookup, while failures are shown as
     * toasts.
     */
    void startPosSale(String s) {
        if (s.equals(getString(R.string.open_pos))) {
            if (deviceModel.equals("MF60N")) {
                // The amount is converted with PayUtils.yuanToCents and parsed as a long before it
                // reaches the reader.
                CardReadResult result = Config.readCard(Long.parseLong(PayUtils.yuanToCents(posAmount)), PosConstants.TransFunc.FUNC_SALE, 60, false);
                if (result.result == PosConstants.ErrorCode.NOERROR) {
                    if (result.isSuccess()) {
                        applyPosReadResult(result);
                    }
                } else {
                    showMessageOnUi(result.result.toDisplayName());
                }
            } else if (deviceModel.equals("MP63")) {
                ReadCardParam saleParams = new ReadCardParam();
                saleParams.setAmount(Long.parseLong(PayUtils.yuanToCents(posAmount)));
                saleParams.setTransFunc(PosConstants.TransFunc.FUNC_SALE);
                saleParams.setPinInput((byte) 1);
                saleParams.setPinMaxLen((byte) 6);
                saleParams.setTimeout((byte) 30);
                saleParams.setPinTimeout((byte) 30);
                CardReadResult result = Config.readCard(saleParams);
                if (result.isSuccess()) {
                    applyPosDeviceInfo(result);
                } else {
                    showMessageOnUi(result.getCardTypeDesc());
                    // On the MP63 path, a failed read puts the button back into the amount-entry
                    // state.
                    OkHttpUtils.runOnUiThread(() -> showPosConfirmState());
                }

            } else {
                showMessageOnUi("获取终端类型失败，请返回重试...");
            }
        }
    }

    private void showPosConfirmState() {
        posInputLayout.setVisibility(View.VISIBLE);
        posHintText.setVisibility(View.GONE);
        posActionButton.setText("确定");
    }

    /**
     * Toasts can be requested from the reader thread, so they are posted to the main thread.
     */
    private void showMessageOnUi(String s) {
        OkHttpUtils.runOnUiThread(() -> showMessage(s));
    }

    private void showMessage(String s) {
        showToast(s);
    }

    /**
     * Copies the MP63 read result, including its PIN block and card type, into the card fields,
     * turning a missing track 3 into an empty string. Without an area, location lookup restarts
     * and the sale stops here.
     */
    private void applyPosDeviceInfo(CardReadResult readResult) {
        //磁道信息
        cardNo = readResult.pan;
        track2 = readResult.track2;
        track3 = readResult.track3 == null ? "" : readResult.track3;
        period = readResult.expiry;
        randomNo = readResult.randomData;
        crdnum = readResult.panSn;
        icData = readResult.icData;
        pinBlock = readResult.pinBlock;
        mediaType = readResult.cardType + "";

        if (selectedArea == null) {
            showMessageOnUi("定位失败,请重试");
            OkHttpUtils.runOnUiThread(() -> initLocation());
        } else {
            postFetchCityCode();
        }
    }

    /**
     * MF60N counterpart: mediaType is set to "3" and pinBlock is not assigned, while the other
     * card fields and the area check work as in applyPosDeviceInfo.
     */
    private void applyPosReadResult(CardReadResult result) {
        if (result.result.equals(PosConstants.ErrorCode.NOERROR)) {
            //磁道信息
            mediaType = "3";
            cardNo = result.pan;
            track2 = result.track2;
            track3 = result.track3 == null ? "" : result.track3;
            period = result.expiry;
            randomNo = result.randomData;
            crdnum = result.panSn;
            icData = result.icData;
            if (selectedArea == null) {
                showMessageOnUi("定位失败,请重试");
                OkHttpUtils.runOnUiThread(() -> initLocation());
            } else {
                postFetchCityCode();
            }
        }
    }

    /**
     * Copies the amount, card data, reader serial, IP, coordinates and address into the shared
     * PosData singleton, then opens the signature screen on the main thread with deviceModel as
     * "TAG1". It runs after fetchMposCityCode has set the city code.
     */
    private void startPosPayment() {
        if (selectedArea == null) {
            showToast("定位失败,请重试");
            initLocation();

            return;
        }

        PosData.getPosData().setPayAmt(posAmount);
        PosData.getPosData().setCardNo(cardNo);
        PosData.getPosData().setTermNo(posKsn);
        PosData.getPosData().setTrack2(track2);
        PosData.getPosData().setTrack3(track3);
        PosData.getPosData().setRandom(randomNo);
        PosData.getPosData().setMediaType(mediaType);
        PosData.getPosData().setPeriod(period);
        PosData.getPosData().setCrdnum(crdnum);
        PosData.getPosData().setIcdata(icData);
        PosData.getPosData().setPinblk(pinBlock);
        PosData.getPosData().setIpaddress(clientIp);

        PosData.getPosData().setLongitude(longitude);
        PosData.getPosData().setLatitude(latitude);

        PosData.getPosData().setDetailAddress(province + cityName + address);
        PosData.getPosData().setCityNames(selectedArea.getAreaName());

        OkHttpUtils.runOnUiThread(() -> startSignaturePad());
    }

    private void startSignaturePad() {
        startActivity(new Intent(getActivity(), SignaturePadActivity.class)
                .putExtra("isNoPin", false)
                .putExtra("TAG1", deviceModel));
    }

    private void dismissInputDialog() {
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
    }

    /**
     * Builds a fresh dialog on every call, anchored to the bottom at full width; touches outside
     * it do not close it. The window attributes are applied after show().
     */
    private void showInputDialog() {
        inputDialog = new Dialog(getActivity(), R.style.CustomDialog);
        inputDialog.setContentView(createInputDialogView());
        inputDialog.show();
        inputDialog.setCanceledOnTouchOutside(false);
        Window window = inputDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * The dialog's cancel and confirm buttons go to onClick as back_manoy and ok_manoy;
     * dialogAmountInput is replaced on each build, so onClick reads the latest dialog's field.
     */
    private View createInputDialogView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_money, null);
        view.findViewById(R.id.back_manoy).setOnClickListener(this);
        view.findViewById(R.id.ok_manoy).setOnClickListener(this);
        dialogAmountInput = (EditText) view.findViewById(R.id.manoy);

        // Same money-shaped input rules as the POS amount field in initViews.
        dialogAmountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1 && s.toString().equals(".")) {
                    dialogAmountInput.setText("0.");
                    dialogAmountInput.setSelection(2);
                } else if (s.length() == 2 && (s.charAt(0)) == '0' && (s.charAt(1)) != '.') {
                    dialogAmountInput.setText("0." + s.charAt(1));
                    dialogAmountInput.setSelection(2);
                    dialogAmountInput.setSelection(s.length() + 1);
                } else if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                    CharSequence temp = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    dialogAmountInput.setText(temp);
                    dialogAmountInput.setSelection(temp.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /**
     * Captures the screen_cut layout through its drawing cache and saves it under a timestamped
     * name, then turns the cache off again. Only a successful save shows a toast.
     */
    private void saveQrCodeScreenshot() {
        screenCutLayout.setDrawingCacheEnabled(true);
        String imgFileName = "/screen_cut" + StringUtils.getTimestamp();
        if (FileSaveUtils.saveBitmap(screenCutLayout.getDrawingCache(), imgFileName, getContext())) {
            showToast("收款码保存成功！");
        }
        screenCutLayout.setDrawingCacheEnabled(false);
    }

    /**
     * A flag of 1 shows the nearby-merchant selector. The value is also kept for refreshPayTabs,
     * which shows the selector only for UNION, while the visibility set here applies whatever tab
     * is current.
     */
    private void queryIsSuggestAround() {
        NetWorks.QueryIsSuggestAroundMerch(null, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    IsSuggestAround isSuggestAround = GsonUtil.gsonToObject(data,
                            IsSuggestAround.class);
                    ReceivablesFragment.this.isSuggestAround = isSuggestAround.getIsSuggestAroundMerch() == 1;

                    if (ReceivablesFragment.this.isSuggestAround) {
                        lifeSelectLayout.setVisibility(View.VISIBLE);
                    } else {
                        lifeSelectLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Only stores the limit flags; they take effect at the next refreshPayTabs, such as the one
     * that follows the supply-status reply.
     */
    private void queryInsertLimits() {
        NetWorks.IsInsertUpperLimit(null, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    InsertLimit limit = GsonUtil.gsonToObject(data, InsertLimit.class);
                    alipayLimited = limit.getAlipayLimitStatus() == 1;
                    wechatLimited = limit.getWxLimitStatus() == 1;
                    posLimited = limit.getPosLimitStatus() == 1;
                }
            }
        });
    }

    /**
     * The reply arrives in handleSupplyStatus, which ends with refreshPayTabs.
     */
    private void observeSupplyStatus() {
        AccountApi.getInstance().queryNeedSupplyStatus(getActivity(), o -> handleSupplyStatus(o));
    }

    /**
     * A QR channel needs reporting when it is required and its status is "0", or whenever its
     * status is "3"; POS needs reporting on "0" or "3" alone. hasCompanyAuth is only ever set to
     * true here. A null reply changes nothing.
     */
    private void handleSupplyStatus(Object object) {
        QueryNeedSupplyStatus supplyStatus = (QueryNeedSupplyStatus) object;
        if (supplyStatus != null) {
            if (supplyStatus.getCompanyUserAuthStatus().equals("2")) {
                hasCompanyAuth = true;
            }

            if ((supplyStatus.getIsNeedAlipay().equals("1")
                    && supplyStatus.getAlipayInsertStatus().equals("0"))
                    || supplyStatus.getAlipayInsertStatus().equals("3")) {
                alipayNeedInsert = true;
            } else {
                alipayNeedInsert = false;
            }

            if ((supplyStatus.getIsNeedWxpay().equals("1")
                    && supplyStatus.getWxInsertStatus().equals("0"))
                    || supplyStatus.getWxInsertStatus().equals("3")) {
                wechatNeedInsert = true;
            } else {
                wechatNeedInsert = false;
            }

            if ((supplyStatus.getIsNeedUnionpay().equals("1")
                    && supplyStatus.getUnionpayQrcodeChnMerStatus().equals("0"))
                    || supplyStatus.getUnionpayQrcodeChnMerStatus().equals("3")) {
                unionNeedInsert = true;
            } else {
                unionNeedInsert = false;
            }

            if (supplyStatus.getPosReportStatus().equals("0")
                    || supplyStatus.getPosReportStatus().equals("3")) {
                posNeedReport = true;
            } else {
                posNeedReport = false;
            }

            refreshPayTabs();
        }
    }

    /**
     * A "00" reply with a card shows the bank name, the bank's icon and the last four characters
     * of the trimmed account number, so an account ending in 0042 shows "(0042)". A "00" reply
     * without data shows the add-card prompt.
     */
    private void queryAccountSettleCard() {
        NetWorks.QueryAccountSettleCard(null, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    accountSettleCard = GsonUtil.gsonToObject(data, QueryAccountSettleCard.class);
                    if (accountSettleCard == null) {
                        bankCardImage.setImageResource(R.mipmap.icon_card);
                        bankCardName.setText("添加结算银行卡");
                    } else {
                        String cardNo = accountSettleCard.getBankAccountNo().trim();
                        bankCardName.setText(accountSettleCard.getBankName());
                        bankCardImage.setImageResource(PayUtils.getBankIcon(accountSettleCard.getBankName()));
                        bankCardNo.setText("(" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")");
                    }
                }
            }
        });
    }

    /**
     * Loads up to 100 terminals of deviceType, and when termSn is given finds the one with that
     * body number. The match sets deviceModel, initialises the reader library (mode 45 for MP63, 0
     * otherwise) and remembers the device. It then connects to Bluetooth address snllu, or goes
     * straight to the parameter update when snllu is empty. An empty list sets posListEmpty.
     */
    private void searchTerminal(String termSn, String deviceType, String snllu) {
        terminalMatched = false;
        Map<String, String> map = new HashMap<>();
        map.put("modelName", deviceType);
        map.put("pageNo", "1");
        map.put("pageSize", "100");

        NetWorks.TerminalList(map, getActivity(), new CommDataObserver<CommonData>(getActivity()) {

            @Override
            public void onCompleted() {
                // Relies on onSuccess having run before completion, so terminalMatched reflects
                // this reply. A given serial that matched nothing clears the stored serial and
                // address.
                if (!StringUtils.isEmpty(termSn) && !terminalMatched) {
                    if (AppConfig.merchantDetail != null) {
                        ChanJetApplication.accountStore.putString(AppConfig.merchantDetail.getMerchantNo() + "mf60ksn", "");
                        ChanJetApplication.accountStore.putString(AppConfig.merchantDetail.getMerchantNo() + "mf60ksn_macaddress", "");
                    }
                    showToast("当前终端不匹配");
                }
            }

            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    DeviceBean deviceBean = GsonUtil.gsonToObject(data, DeviceBean.class);
                    if (deviceBean.getTerminalList() != null && deviceBean.getTerminalList().size() > 0) {
                        terminalList = deviceBean.getTerminalList();
                        posListEmpty = false;
                        if (!StringUtils.isEmpty(termSn)) {
                            for (DeviceBeanInfo info : terminalList) {
                                if (termSn.equals(info.getBodyNo())) {
                                    deviceModel = info.getModelName();
                                    if (deviceModel.equals("MP63")) {
                                        connectPosDevice(45);
                                    } else {
                                        connectPosDevice(0);
                                    }

                                    selectedDevice = info;
                                    terminalMatched = true;
                                    if (!StringUtils.isEmpty(snllu)) {
                                        connectBluetoothPos(termSn, snllu);
                                    } else {
                                        updateTerminalParams();
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        posListEmpty = true;
                    }
                }
            }
        });
    }

    /**
     * Shows a progress dialog, arms a 15-second timer that posts message 2, and connects on a new
     * thread after dropping any current connection. Whatever the outcome, message 1 carries termSn
     * back to uiHandler, where Config.isConnected decides success.
     */
    private void connectBluetoothPos(String termSn, String snllu) {
        progressDialog3 = ProgressDialog.show(getActivity(), getResources().getString(R.string.connecting),
                getResources().getString(R.string.waiting), true);
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            public void run() {
                uiHandler.sendEmptyMessage(2);
            }
        }, 15 * 1000);
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (Config.isConnected()) {
                    Config.disconnect();
                }
                Config.connect(snllu);
                Message msg = new Message();
                msg.obj = termSn;
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Sends the located city and a full address built from province, city and street address; only
     * progress dismissal follows completion.
     */
    private void addCupMerchant() {
        HashMap<String, String> map = new HashMap<>();
        map.put("cityName", cityName);
        map.put("address", province + cityName + address);

        NetWorks.AddCupMer(map, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                data.getCode().equals("00");
            }
        });

    }

    /**
     * First step of reader setup: requests terminal parameters for the selected device's body
     * number with a fresh trace number. A "00" reply whose response code is also "00" stores the
     * terminal and merchant ids in PosData and starts sign-in. Other response codes show the
     * server's description.
     */
    private void updateTerminalParams() {
        if (selectedDevice == null) {
            showToast("当前设备不可用");
            return;
        }
        showProgress();
        HashMap<String, String> map = new HashMap<>();
        map.put("transCode", "S29300");
        map.put("traceNo", StringUtils.generateTraceNo());
        map.put("termFactory", "44");
        map.put("termSn", selectedDevice.getBodyNo());

        NetWorks.ParamterUpdate(map, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    ParamsUpdateBean updateBean = GsonUtil.gsonToObject(data,
                            ParamsUpdateBean.class);
                    if (updateBean.getRespCode().equals("00")) {
                        PosData.getPosData().setTermId(updateBean.getTermId());
                        PosData.getPosData().setMerchId(updateBean.getMerchId());
                        startMposSignIn(updateBean);
                    } else {
                        showToast(updateBean.getRespDesc());
                    }
                }
            }
        });
    }

    /**
     * Signs the terminal in with the ids from the parameter reply; a successful response supplies
     * the key info that downloadMasterKey loads next.
     */
    private void startMposSignIn(ParamsUpdateBean updateBean) {
        if (selectedDevice == null) {
            showToast("当前设备不可用");
            return;
        }
        showProgress();
        HashMap<String, String> map = new HashMap<>();
        map.put("transCode", "S29000");
        map.put("traceNo", StringUtils.generateTraceNo());
        map.put("termId", updateBean.getTermId());
        map.put("merchId", updateBean.getMerchId());

        NetWorks.MposSignIn(map, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    MposSignInBean inBean = GsonUtil.gsonToObject(data, MposSignInBean.class);
                    if (inBean.getRespCode().equals("00")) {
                        termKeyInfo = inBean.getTermKeyInfo();
                        downloadMasterKey();
                    } else {
                        showToast(inBean.getRespDesc());
                    }
                }
            }
        });
    }

    /**
     * Loads the master key into reader key index 0 as a double-length key. It expects 32 hex
     * characters, split into two 16-character halves of 8 bytes each, and uses the first 8 hex
     * characters of the check value (4 bytes) for verification. Success continues with the working
     * keys, while a library error code other than NOERROR ends the chain with no further step.
     */
    private void downloadMasterKey() {
        try {
            if (termKeyInfo.getTmkKey().length() != 32 || termKeyInfo.getTmkChkValue().length() < 8) {
                showToast("主密钥下载失败");
                return;
            }

            byte[] masterKey = hexToBytes(termKeyInfo.getTmkKey().substring(0, 16));
            byte[] masterKey1 = hexToBytes(termKeyInfo.getTmkKey().substring(16, 32));
            byte[] initCheckBuffer = hexToBytes(termKeyInfo.getTmkChkValue().substring(0, 8));

            SuccessFlag keyResult = Config.loadMainKey(PosConstants.KeyEncryptType.KEK_DXY_PRODUCE,
                    PosConstants.KeyIndex.INDEX0, PosConstants.MainKeyType.DOUBLE, masterKey, masterKey1, initCheckBuffer);
            if (keyResult.result.equals(PosConstants.ErrorCode.NOERROR)) {
                if (keyResult.success) {
                    downloadWorkingKeys();
                } else {
                    showToast("主密钥下载失败" + keyResult.result.toDisplayName());
                }
            }

        } catch (Exception e) {
            showToast("主密钥下载失败" + e.getMessage());
        }
    }

    /**
     * The tpk, tak and tdk keys must each be 32 hex characters with a check value of at least 8.
     * Each key plus its first 8 check characters is 40 hex characters, or 20 bytes. The three
     * 20-byte blocks are joined in tpk, tak, tdk order into a 60-byte buffer loaded at index 0,
     * and success opens the POS entry view.
     */
    private void downloadWorkingKeys() {
        if (termKeyInfo.getTpkKey().length() != 32 || termKeyInfo.getTpkChkValue().length() < 8
                || termKeyInfo.getTakKey().length() != 32 || termKeyInfo.getTakChkValue().length() < 8
                || termKeyInfo.getTdkKey().length() != 32 || termKeyInfo.getTdkChkValue().length() < 8) {
            showToast("工作密钥下载失败");
            return;
        }
        byte[] pinKey = hexToBytes(
                termKeyInfo.getTpkKey() + (termKeyInfo.getTpkChkValue().substring(0, 8)));
        byte[] macKey = hexToBytes(
                termKeyInfo.getTakKey() + (termKeyInfo.getTakChkValue().substring(0, 8)));
        byte[] trackDataKey = hexToBytes(
                termKeyInfo.getTdkKey() + (termKeyInfo.getTdkChkValue().substring(0, 8)));

        byte[] workKey = new byte[pinKey.length + macKey.length + trackDataKey.length];
        System.arraycopy(pinKey, 0, workKey, 0, pinKey.length);
        System.arraycopy(macKey, 0, workKey, pinKey.length + 0, macKey.length);
        System.arraycopy(trackDataKey, 0, workKey, pinKey.length + macKey.length + 0, trackDataKey.length);

        SuccessFlag workKeyResult = Config.loadWorkKey(
                PosConstants.KeyIndex.INDEX0, PosConstants.WorkKeyType.DOUBLEMAG, workKey, workKey.length);
        if (workKeyResult.result.equals(PosConstants.ErrorCode.NOERROR)) {
            if (workKeyResult.success) {
                intoPosBlock();
            } else {
                showToast("工作密钥下载失败" + workKeyResult.result.toDisplayName());
            }
        }
    }

    /**
     * Shows the reader view first, then lets refreshPayTabs settle the final layout from the
     * current flags.
     */
    private void intoPosBlock() {
        posReceiveLayout.setVisibility(View.VISIBLE);
        qrCodeImage.setVisibility(View.GONE);
        moneyLayout.setVisibility(View.GONE);
        refreshPayTabs();
    }

    /**
     * Initialises the reader library for Bluetooth. Type 45, used for MP63, passes
     * AppConfig.countdownSeconds as the third argument, type 0 passes AppConfig.defaultChannel,
     * and any other value does nothing.
     */
    private void connectPosDevice(int type) {
        PosConstants.ConnectType connectType = getBluetoothPosType();
        if (type == 0) {
            Config.init(getActivity(), connectType, AppConfig.defaultChannel);
        } else if (type == 45) {
            Config.init(getActivity(), connectType, AppConfig.countdownSeconds);
        }
    }

    /**
     * Round-trips BLUETOOTH through its ordinal, so the result is always BLUETOOTH.
     */
    private PosConstants.ConnectType getBluetoothPosType() {
        int type = PosConstants.ConnectType.BLUETOOTH.ordinal();
        return PosConstants.ConnectType.values()[type];
    }

}
