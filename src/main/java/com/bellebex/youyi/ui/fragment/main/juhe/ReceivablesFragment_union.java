/*
 * Shows a payment QR code for an amount the merchant types in, then polls the server until that
 * payment settles. On first view creation it resolves an area from the parent's location with
 * searchArea and loads that area's merchants with loadMerchants, taking the first one. Once the
 * amount is above zero, generateQrCode requests a code, and showQrCode draws it and schedules the
 * first poll. Polling runs as message 0 on messageHandler every 5 seconds through queryTransStatus
 * and handleTransStatus, and a DATA_REFRESH broadcast forces an immediate query. Location, the
 * settlement card and display flags are read from static fields of ReceivablesFragment_Parent.
 */
package com.bellebex.youyi.ui.fragment.main.juhe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.HsyLifeMerchant;
import com.bellebex.youyi.common.bean.HsyLifeMerchantList;
import com.bellebex.youyi.common.bean.QrCodeSwept;
import com.bellebex.youyi.common.bean.QueryTransStatus;
import com.bellebex.youyi.common.scan.QrCodeEncoder;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.FileSaveUtils;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.homepage.LifeCircleActivity;
import com.bellebex.youyi.ui.activity.homepage.ReceivablesSuccessActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardGActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardNewActivity;
import com.bellebex.youyi.ui.view.LongPressImageView;
import com.google.gson.Gson;

import com.mf.mpos.types.Config;

import http.HttpSubscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *收款
 *
 */
public class ReceivablesFragment_union extends BaseFragment implements View.OnClickListener{

    /**
     * Cached across onCreateView calls, so widget setup and the first location and merchant
     * loading run only once per fragment instance.
     */
    private View rootView;
    /**
     * Last successful server response, holding the code text and order number. refreshQrCode
     * redraws from it when the amount is unchanged, and generateQrCode sets it to null while a new
     * request is pending.
     */
    private QrCodeSwept qrCodeSwept;
    /**
     * Replaced by a new Dialog on every showInputDialog call, so it refers only to the most recent
     * dialog.
     */
    private Dialog inputDialog;
    private boolean ready = false;
    /**
     * Decoded once in initLogo and passed to QrCodeEncoder as the logo for server-issued codes
     * only.
     */
    private Bitmap bmpLogo;

    private LongPressImageView qrCodeImage;// 二维码
    private LinearLayout moneyBoxLayout;
    private Button baobeiButton;
    private TextView tipText;
    private LinearLayout moneyLayout;
    private RelativeLayout receivablesLayout;
    private LinearLayout screenCutLayout;
    private LinearLayout selectLifeLayout;
    private TextView moneyText;
    private TextView modifyMoneyText;
    private EditText moneyInput;

    private RelativeLayout bankLayout;
    private ImageView cardImage;
    private TextView cardName;
    private TextView cardNo;

    /**
     * Always holds two decimals after the ok handler, e.g. "12.00". "0.00" means no amount has
     * been entered yet, and every path that generates a code first checks that it parses above
     * zero.
     */
    private String amount = "0.00";// 商品金额
    /**
     * The amount the current qrCodeSwept was requested for. refreshQrCode compares it with amount
     * to decide whether a new request is needed.
     */
    private String orderAmount = "0.00";
    /**
     * Set from the server response in showQrCode and sent by every status query. It stays empty
     * until the first code is shown.
     */
    private String orderNo = "";// 订单号

    /**
     * True from onPause until the next onResume. handleTransStatus uses it to defer the success
     * screen.
     */
    private boolean paused = false;
    /**
     * Records whether a poll was still queued when the fragment paused, so onResume can restart
     * it.
     */
    private boolean pollPaused = false;
    /**
     * Becomes 1 when a success result arrives while paused. Both onPause and onResume clear it.
     */
    private int pendingStatus = 0;
    private Area selectedArea;
    /**
     * Static, so its value is shared by every instance. initViews clears it, loadMerchants fills
     * it with the first merchant of an area, and a merchant picked in LifeCircleActivity replaces
     * it.
     */
    public static HsyLifeMerchant selectedMerchant;

    // 生成的二维码图片的宽和高
    private int qrWidth = 677;
    private int qrHeight = 677;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    queryTransStatus();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 接收交易状态通知
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("DATA_REFRESH".equals(action)) {
                // 以服务端查询结果为准更新交易状态
                messageHandler.removeMessages(0);
                queryTransStatus();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // 更新页面统计
        if (!isHidden() && getUserVisibleHint()){
            AnalyticsTracker.trackPageStart("云闪付收款页");
        }

        // 注册广播
        getActivity().registerReceiver(receiver, new IntentFilter("DATA_REFRESH"));

        // 恢复暂停时中断的轮询
        if (pollPaused) {
            pollPaused = false;
            // Queries at once instead of waiting another 5 seconds.
            messageHandler.sendEmptyMessage(0);
        }

        // 刷新页面视图
        refreshView();

        // paused is only true after an onPause, so the first resume never opens the result screen.
        if (paused && pendingStatus == 1) {
            // 支付成功
            openReceivablesSuccess(2, "恭喜您收款成功！");
        }

        // 置回原始状态
        paused = false;
        pendingStatus = 0;
    }

    @Override
    public void onPause() {
        super.onPause();

        // 更新页面统计
        if (!isHidden() && getUserVisibleHint()){
            AnalyticsTracker.trackPageEnd("云闪付收款页");
        }

        // Must be read before removeMessages, because removing the message makes hasMessages
        // return false.
        pollPaused = messageHandler.hasMessages(0);
        messageHandler.removeMessages(0);
        getActivity().unregisterReceiver(receiver);
        paused = true;
        // Cleared so that only a success arriving after this pause sets it to 1.
        pendingStatus = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs only on the first call. Later calls return the same view with its amount, code and
        // listeners intact.
        if (rootView == null) {
            if (AppConfig.merchantDetail != null) {
                // An area cached under the merchant number lets checkLocation go straight to
                // loadMerchants without calling searchArea.
                selectedArea = (Area) ChanJetApplication.accountStore.get(AppConfig.merchantDetail.getMerchantNo());
            }
            rootView = inflater.inflate(R.layout.fragment_receivables_union, container, false);
            initLogo();
            // 初始化控件
            initViews();
            // Runs after initViews because the network callbacks it starts write into qrCodeImage
            // and other widgets.
            checkLocation();
        }
        // A reused rootView may still be attached to the previous container. Adding a view that
        // already has a parent throws, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    // 初始化二维码logo
    private void initLogo() {
        bmpLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_union);
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        // Clears the static field so that a merchant chosen by an earlier instance is not reused.
        selectedMerchant = null;

        qrCodeImage = (LongPressImageView) rootView.findViewById(R.id.iv_show_qrcode);
        // A long press saves the same screenshot as the save button.
        qrCodeImage.setOnLongClickListener(v -> onLongPress(v));
        moneyBoxLayout  =  rootView.findViewById(R.id.ll_layout_money);

        baobeiButton = (Button) rootView.findViewById(R.id.btn_baobei);
        baobeiButton.setOnClickListener(this);

        tipText = (TextView) rootView.findViewById(R.id.tv_showtext);
        moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_money);
        moneyText = (TextView) rootView.findViewById(R.id.tv_money);

        modifyMoneyText = (TextView) rootView.findViewById(R.id.put_manoy);

        receivablesLayout = (RelativeLayout) rootView.findViewById(R.id.ll_receivables);
        receivablesLayout.setBackgroundResource(R.mipmap.receivables_bg);
        screenCutLayout = (LinearLayout) rootView.findViewById(R.id.screen_cut);

        // 绑定银行卡
        bankLayout = (RelativeLayout) rootView.findViewById(R.id.yinlian_bank);
        bankLayout.setOnClickListener(this);
        cardImage = (ImageView) rootView.findViewById(R.id.card_image);
        cardName = (TextView) rootView.findViewById(R.id.card_name);
        cardNo = (TextView) rootView.findViewById(R.id.card_no);

        rootView.findViewById(R.id.tv_save_qrcode).setOnClickListener(this);
        rootView.findViewById(R.id.put_manoy).setOnClickListener(this);
        selectLifeLayout = (LinearLayout) rootView.findViewById(R.id.select_life);
        selectLifeLayout.setOnClickListener(this);

    }

    /**
     * Returns false, so the long click is not reported as consumed.
     */
    private boolean onLongPress(View v) {
        saveScreenCut();
        return false;
    }

    /**
     * Status "0" or "1" keeps polling; "2" is success; "3" and "4" only record the result and show
     * a toast; "5" opens the result screen as a failure. Any other value schedules nothing, so
     * polling ends.
     */
    private void handleTransStatus(QueryTransStatus queryTransStatus) {
        String allStatus = queryTransStatus.getOrderStatus();// 订单状态
        if (allStatus.equals("0") || allStatus.equals("1")) {
            // 轮询查询支付状态，每5秒一次
            messageHandler.removeMessages(0);
            messageHandler.sendEmptyMessageDelayed(0, 5000);
        } else if (allStatus.equals("2")) {
            // 交易成功
            if (paused) {
                // The success screen is left to onResume, which checks for this value.
                pendingStatus = 1;
            } else {
                showReceiptResult(queryTransStatus.getOrderAmount(), true, "收款成功");
                openReceivablesSuccess(2, "恭喜您收款成功！");
            }
        } else if (allStatus.equals("3")) {
            // 支付超时
            showToast("支付超时");
            showReceiptResult(queryTransStatus.getOrderAmount(), false, "支付超时");
        } else if (allStatus.equals("4")) {
            showReceiptResult(queryTransStatus.getOrderAmount(), false, "重新付款");
            showToast("重新付款");
        } else if (allStatus.equals("5")) {
            // 支付失败
            showReceiptResult(queryTransStatus.getOrderAmount(), false, queryTransStatus.getRespMsg());
            // Opens the same result screen as a success, but with paystatus 5 and the server's
            // message instead of 2.
            openReceivablesSuccess(5, queryTransStatus.getRespMsg());
        }

    }

    private void showReceiptResult(String orderAmount, boolean success, String status) {
        // The amount string is converted with Double.valueOf, and the label and status text are
        // passed through unchanged.
        AnalyticsTracker.trackReceipt("云闪付主扫",Double.valueOf(orderAmount),success,status);
    }

    private void openReceivablesSuccess(int status, String msg) {
        // CLEAR_TOP together with SINGLE_TOP reuses an existing result activity instance. The host
        // activity is then finished, so this screen leaves the back stack.
        startActivity(new Intent(getActivity(), ReceivablesSuccessActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("titlename", "收款结果").putExtra("paystatus", status).putExtra("msg", msg));
        ActivityStack.getInstance().finishActivity(getActivity());
    }

    private void refreshView() {
        rootView.findViewById(R.id.tv_save_qrcode).setVisibility(View.VISIBLE);
        // Any connection that Config reports as open is closed each time this view refreshes.
        if (Config.isConnected()) {
            Config.disconnect();
        }

        // INVISIBLE rather than GONE keeps the merchant selector's space in the layout.
        if(ReceivablesFragment_Parent.suggestAroundMerch){
            selectLifeLayout.setVisibility(View.VISIBLE);
        }else {
            selectLifeLayout.setVisibility(View.INVISIBLE);
        }

        qrCodeImage.setVisibility(View.VISIBLE);
        moneyBoxLayout.setVisibility(View.VISIBLE);
        bankLayout.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.GONE);
        baobeiButton.setVisibility(View.GONE);

        // With no card the row asks the user to add one. With a card it shows the bank icon, the
        // bank name and the last four digits, so an account number ending in 5678 shows "(5678)".
        if (ReceivablesFragment_Parent.settleCard == null) {
            cardImage.setImageResource(R.mipmap.icon_card);
            cardName.setText("添加结算银行卡");
        } else {
            String accountNo = ReceivablesFragment_Parent.settleCard.getBankAccountNo().trim();
            cardName.setText(ReceivablesFragment_Parent.settleCard.getBankName());
            cardImage.setImageResource(PayUtils.getBankIcon(ReceivablesFragment_Parent.settleCard.getBankName()));
            cardNo.setText("(" + accountNo.substring(accountNo.length() - 4, accountNo.length()) + ")");
        }
    }

    /**
     * 获取商家位置信息
     *
     */
    private void checkLocation() {
        // An empty province name means no location fix yet, so no request is made.
        if (!StringUtils.isEmpty(ReceivablesFragment_Parent.provinceName)) {
            if (selectedArea == null || StringUtils.isEmpty(selectedArea.getAreaName())) {
                searchArea();
            } else {
                loadMerchants();
            }
        } else {
            showToast("定位失败，请返回重试");
        }
    }

    /**
     * 获取用户定位区域
     */
    private void searchArea() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("areaName", ReceivablesFragment_Parent.provinceName);
        NetWorks.AreaSearch(params, getContext(), new CommDataObserver<CommonData>(getActivity()){

            @Override
            public void onSuccess(CommonData data) {
                // Only code "00" is handled here; any other code is ignored without a message.
                if(data.getCode().equals("00")) {
                    List<Area> areas = GsonUtil.gsonToObjectList(data, Area.class);
                    if (areas != null && areas.size() != 0) {
                        // The first area is the default. It is replaced by the first area whose
                        // name contains the city name or is contained in it.
                        selectedArea = areas.get(0);
                        String city = ReceivablesFragment_Parent.cityName;
                        // A trailing 市 or 县 is removed before matching, so a three-character city
                        // name ending in 市 is matched by its first two characters, whichever form
                        // the area name uses.
                        String temp = ReceivablesFragment_Parent.cityName.substring(ReceivablesFragment_Parent.cityName.length() - 1, ReceivablesFragment_Parent.cityName.length());
                        if (temp.contains("市") || temp.contains("县")) {
                            city = ReceivablesFragment_Parent.cityName.substring(0, ReceivablesFragment_Parent.cityName.length() - 1);
                        }
                        for (int i = 0; i < areas.size(); i++) {
                            Area a = areas.get(i);
                            if (a.getAreaName().contains(city) || city.contains(a.getAreaName())) {
                                selectedArea = a;
                                break;
                            }
                        }
                        // Merchants are loaded only when none has been chosen yet, so an existing
                        // selection is kept.
                        if (selectedMerchant == null) {
                            loadMerchants();
                        }
                    }
                }
            }

            @Override
            public void onCompleted() {
                // Progress is dismissed on both completion and error.
                dismissProgress();
            }
            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

        });
    }

    /**
     *获取商家列表
     */
    private void loadMerchants() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        // mccCode is sent empty, and the request asks for the first page of 10 merchants.
        params.put("mccCode", "");
        if (selectedArea != null) {
            params.put("areaCode", selectedArea.getAreaCode());
            params.put("pageSize", "10");
            params.put("pageNo", "1");
            NetWorks.GetHsyLifeMerchants(params, getContext(), new CommDataObserver<CommonData>(getActivity()){

                @Override
                public void onSuccess(CommonData data) {
                    // This endpoint treats a code equal to AppConfig.channel as success.
                    if(data.getCode().equals(AppConfig.channel)) {
                        HsyLifeMerchantList hsyLifeMerchantList = GsonUtil.gsonToObject(data, HsyLifeMerchantList.class);
                        if (hsyLifeMerchantList.getLifeMerchants() != null && hsyLifeMerchantList.getLifeMerchants().size() > 0) {
                            // The first merchant is chosen automatically. A code is generated only
                            // if an amount has been entered and the province is known; otherwise
                            // the screen waits for the amount dialog.
                            selectedMerchant =  hsyLifeMerchantList.getLifeMerchants().get(0);
                            if (Double.parseDouble(amount) > 0 && !StringUtils.isEmpty(ReceivablesFragment_Parent.provinceName)) {
                                generateQrCode();
                            } else {
                                dismissProgress();
                            }
                        }else {
                            showToast("定位失败，请重新定位！");
                        }
                    }
                }
                @Override
                public void onCompleted() {
                    dismissProgress();
                }
                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

            });
        } else {
            // Without an area there is nothing to query, so no request is sent.
            dismissProgress();
            showToast("请开启定位，稍后重试！");
        }
    }

    /**
     *生成二维码
     */
    private void generateQrCode() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        // orderAmount is taken as a snapshot so refreshQrCode can detect later amount changes.
        // qrCodeSwept is cleared so an old code cannot be redrawn for the new amount.
        orderAmount = amount;
        qrCodeSwept = null;
        params.put("txnAmt",orderAmount);
        params.put("transMerchGroupCode",selectedMerchant.getMerchGroupCode());
        params.put("transMerchId",selectedMerchant.getMerchId());
        // Configuration, location and device details are sent alongside the merchant and amount.
        params.put("ipMsg",ReceivablesFragment_Parent.sysConfigValue);
        params.put("localDetailAddress", ReceivablesFragment_Parent.addressStr+ ReceivablesFragment_Parent.locationDesc);
        params.put("networkType", DeviceUtils2.getNetworkType(getActivity()));
        params.put("deviceType", DeviceUtils2.getDeviceType());
        params.put("osVersion", DeviceUtils2.getOsVersion());
        params.put("longitude", "" + ReceivablesFragment_Parent.longitude);
        params.put("latitude", "" + ReceivablesFragment_Parent.latitude);
        // Uses HttpSubscriber instead of CommDataObserver, so onNext casts the response to
        // CommonData itself.
        NetWorks.GenerateQRCode(params, getContext(), new HttpSubscriber() {

            @Override
            public void onNext(Object response) {
                CommonData data = (CommonData) response;
                this.handleResponse(data);
            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            public void handleResponse(CommonData data) {
                if("00".equals(data.getCode())) {
                    AnalyticsTracker.trackCountEvent("appReceiveUnionOther", "银联生成码成功");
                    qrCodeSwept = GsonUtil.gsonToObject(data, QrCodeSwept.class);
                    showQrCode(qrCodeSwept);
                } else {
                    AnalyticsTracker.trackCountEvent("appReceiveUnionOther", "银联生成码失败" +data.getMessage());
                    // For this code only the server message is shown, and the current image is
                    // left unchanged.
                    if (data.getCode().equals("-100001")) {
                        showToast(data.getMessage());
                    } else {
                        // For any other failure code, a local code is drawn without a logo from
                        // the stored user mobile, the group code, the merchant id and the amount,
                        // joined by commas. Polling stops because there is no new order to query.
                        Bitmap qrCodeBitmap = QrCodeEncoder.createQrCode(ChanJetApplication.accountStore.getString("user_mobile","")+","+selectedMerchant.getMerchGroupCode()+","+selectedMerchant.getMerchId()+","+orderAmount, qrWidth, qrHeight, null);
                        qrCodeImage.setImageBitmap(qrCodeBitmap);
                        messageHandler.removeMessages(0);
                    }
                }

            }
        });

    }

    private void showQrCode(QrCodeSwept qrCodeSwept) {
        showProgress();
        // A null response shows a toast and draws nothing.
        if (qrCodeSwept != null) {
            String qrCode = qrCodeSwept.getQrCode();
            orderNo = qrCodeSwept.getOrderNo();
            Bitmap qrCodeBitmap = null;
            // Drawing with the logo is tried first. If it throws or returns null, the code is
            // redrawn without the logo.
            try {
                qrCodeBitmap = QrCodeEncoder.createQrCode(qrCode, qrWidth, qrHeight, bmpLogo);
            } catch (Exception e) {
                dismissProgress();
                showToast("LOGO获取失败");
            }

            if (qrCodeBitmap == null) {
                qrCodeBitmap = QrCodeEncoder.createQrCode(qrCode, qrWidth, qrHeight, null);
            }
            qrCodeImage.setImageBitmap(qrCodeBitmap);

            // Starts the poll: a single query 5 seconds later, which handleTransStatus repeats
            // while the order is pending.
            messageHandler.removeMessages(0);
            messageHandler.sendEmptyMessageDelayed(0, 5000);
        } else {
            showToast("生成失败，请重试！");
        }

        dismissProgress();
    }

    private void refreshQrCode() {
        // Does nothing while the amount is zero. If the amount is unchanged and a response is
        // cached, it redraws without a request. Otherwise it requests a new code, or loads
        // merchants first, and loadMerchants then generates the code.
        if (Double.parseDouble(amount) > 0) {
            if (orderAmount.equals(amount) && qrCodeSwept != null) {
                showQrCode(qrCodeSwept);
            } else {
                if (selectedMerchant != null) {
                    generateQrCode();
                } else {
                    loadMerchants();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled. 101 is the request code used when opening LifeCircleActivity
        // from select_life.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    HsyLifeMerchant hsyLifeMerchant = (HsyLifeMerchant) data.getExtras().getSerializable("hsyLifeMerchant");
                    // Picking the already selected merchant again, compared by merchId, changes
                    // nothing.
                    if (selectedMerchant != null && hsyLifeMerchant != null && selectedMerchant.getMerchId().equals(hsyLifeMerchant.getMerchId())) {
                        break;
                    }
                    selectedMerchant = hsyLifeMerchant;
                    // With no amount, the dialog opens instead, and the ok handler generates the
                    // code once an amount is entered.
                    if (Double.parseDouble(amount) > 0) {
                        generateQrCode();
                    } else {
                        showInputDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 查询交易状态
     *
     */
    private void queryTransStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo",orderNo);
        // The same fixed transTypeCode is sent with every status query.
        params.put("transTypeCode","1217");
        NetWorks.QueryTransStatus(params, getContext(), new CommDataObserver<CommonData>(getActivity()){

            @Override
            public void onSuccess(CommonData data) {
                // Success passes the status on. Code "03000002" clears any queued poll. Any other
                // code schedules nothing, so polling ends until another query is triggered.
                if(data.getCode().equals(AppConfig.channel)) {
                    QueryTransStatus queryTransStatus = GsonUtil.gsonToObject(data, QueryTransStatus.class);
                    handleTransStatus(queryTransStatus);
                }else if(data.getCode().equals("03000002")){
                    messageHandler.removeMessages(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps on the same view id are ignored.
        if (ClickUtils.isFastClick(v.getId())) {//连续快速点击时无效
            return;
        }
        switch (v.getId()) {
            case R.id.ok_manoy:
                String moneyStr = moneyInput.getText().toString();
                if (StringUtils.isEmpty(moneyStr)) {
                    showToast("收款金额不能为空！");
                    return;
                }
                // Pads the amount to two decimals: "12" becomes "12.00", "12.5" becomes "12.50"
                // and "12." becomes "12.00". The input watcher already caps input at two decimals.
                if(moneyStr.contains(".")){
                    int num = moneyStr.length() - 1 - moneyStr.toString().indexOf(".");
                    if(num == 1){
                        moneyStr += "0";
                    }else if(num == 0){
                        moneyStr += "00";
                    }
                }else {
                    moneyStr += ".00";
                }

                dismissInputDialog();
                // Re-entering the same amount closes the dialog without regenerating the code.
                if(amount.equals(moneyStr)){
                    return;
                }
                amount = moneyStr;
                moneyLayout.setVisibility(View.VISIBLE);
                moneyText.setText("¥" + amount);
                // The put_manoy text changes once an amount exists.
                modifyMoneyText.setText("修改");
                refreshQrCode();
                break;

            case R.id.back_manoy:
                dismissInputDialog();
                break;
            case R.id.put_manoy:
                showInputDialog();
                break;
            case R.id.btn_baobei:
                baobeiButton.getText().toString().contains("报备");
                break;
            case R.id.select_life:
                // With no province yet, it retries the location lookup instead of opening the
                // merchant list.
                if (StringUtils.isEmpty(ReceivablesFragment_Parent.provinceName)) {
                    checkLocation();
                    showToast("正在定位中，稍后重试！");
                } else {
                    Intent intent = new Intent(getContext(), LifeCircleActivity.class);
                    intent.putExtra("areaName", ReceivablesFragment_Parent.provinceName);
                    intent.putExtra("cityName", ReceivablesFragment_Parent.cityName);
                    // The chosen merchant comes back through onActivityResult with request code
                    // 101.
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.tv_save_qrcode:
                saveScreenCut();
                break;
            case R.id.yinlian_bank:
                // Opens the add-card screen when no settlement card exists, and the card screen
                // otherwise.
                if (ReceivablesFragment_Parent.settleCard == null) {
                    startActivity(new Intent(getActivity(), BankCardNewActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), BankCardGActivity.class));
                }
                break;
        }
    }

    private void dismissInputDialog() {
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
    }

    /**
     *底部显示输入窗口
     */
    private void showInputDialog() {
        // Each call inflates a new view, so moneyInput is also replaced and always refers to the
        // visible dialog.
        inputDialog = new Dialog(getActivity(), R.style.CustomDialog);
        inputDialog.setContentView(createInputView());
        inputDialog.show();
        // Touching outside does not close the dialog; only back_manoy or ok_manoy do.
        inputDialog.setCanceledOnTouchOutside(false);
        Window window = inputDialog.getWindow();
        // The window is anchored to the bottom at full screen width, and these attributes are
        // applied after show.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private View createInputView() {
        View inputView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_money, null);
        inputView.findViewById(R.id.back_manoy).setOnClickListener(this);
        inputView.findViewById(R.id.ok_manoy).setOnClickListener(this);

        moneyInput = (EditText) inputView.findViewById(R.id.manoy);
        moneyInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rewrites the input as it changes: "." becomes "0.", "05" becomes "0.5", and
                // "1.234" is cut to "1.23". Each setText runs this watcher again, but the
                // rewritten text matches no branch, so it does not repeat.
                if (s.length() == 1 && s.toString().equals(".")) {
                    moneyInput.setText("0.");
                    moneyInput.setSelection(2);
                } else if (s.length() == 2 && s.charAt(0) == '0' && s.charAt(1) != '.') {
                    moneyInput.setText("0." + s.charAt(1));
                    moneyInput.setSelection(2);
                    // This call overrides the previous setSelection and puts the cursor after the
                    // three characters of "0.x".
                    moneyInput.setSelection(s.length() + 1);
                } else if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        moneyInput.setText(s);
                        moneyInput.setSelection(s.length());
                    }
                }
            }

        });
        return inputView;
    }
    private void saveScreenCut() {
        // The drawing cache must be enabled to read the layout as a bitmap. Disabling it
        // afterwards releases the cache. The file name is "/screen_cut" plus a timestamp, and a
        // toast appears only if the save succeeds.
        screenCutLayout.setDrawingCacheEnabled(true);
        boolean save = FileSaveUtils.saveBitmap(screenCutLayout.getDrawingCache(), "/screen_cut" + StringUtils.getTimestamp(), getContext());
        if (save) {
            showToast("收款码保存成功！");
        }
        screenCutLayout.setDrawingCacheEnabled(false);
    }
}
