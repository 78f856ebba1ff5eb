/*
 * Runs a card payment screen where the user picks a bound card, types a payment password on a
 * custom keypad and submits. The server returns an order number, which is then polled every 5 s
 * until a final status leads to a result screen. A card flagged for re-signing first goes through
 * an SMS round: request a code, enter six digits and re-sign, then make the same payment call. A
 * location helper fills the address and coordinates sent with the payment. onPause and onResume
 * share payPending, payResult and pollPaused so that a success seen in the background, or a queued
 * poll, is handled when the screen returns.
 */
package com.bellebex.youyi.ui.activity.homepage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.MerchantSignSms;
import com.bellebex.youyi.common.bean.PayPwdStatus;
import com.bellebex.youyi.common.bean.ProtocolPay;
import com.bellebex.youyi.common.bean.QueryTransStatus;
import com.bellebex.youyi.common.bean.UndersignCardPack;
import com.bellebex.youyi.common.bean.UndersignCardPackList;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.LocationHelper;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.mine.AddUndersignCardActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardMangerActivity;
import com.bellebex.youyi.ui.activity.mine.setting.ResetPayPasswordActivity;
import com.bellebex.youyi.ui.view.CountDownHelper;
import com.bellebex.youyi.ui.view.DefineKeyboard.InputMethodHelper;
import com.bellebex.youyi.ui.view.DefineKeyboard.PasswordKeyboard;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;
import com.bellebex.youyi.ui.view.msgkeypad.MsgCodeKeypad;
import com.bellebex.youyi.ui.view.msgkeypad.MsgCodeKeypadListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class PayWalletActivity extends BaseActivity implements View.OnClickListener {
    private TextView bankNoView;
    private TextView payNameView;
    private TextView amountView;
    protected Dialog setPwdDialog = null;
    private SelfEditText payPassEdit;
    private UndersignCardPack selectedCard;
    private MsgCodeKeypad msgCodeKeypad;
    private MerchantSignSms merchantSignSms;
    private LocationHelper locationHelper;
    private String address;
    private String addressDesc;
    private double latitude;
    private double longitude;
    private String clientIp;
    /**
     * Set true by onPause and cleared by onResume. While it is true, a success status from a query
     * in flight is stored in payResult instead of leaving the screen.
     */
    private boolean payPending = false;
    private int payResult = 0; // 0: none, 1: success
    /**
     * Records in onPause whether a delayed poll was queued, so that onResume can restart polling
     * at once instead of losing the loop.
     */
    private boolean pollPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        address = "";
        addressDesc = "";
        // FLAG_SECURE keeps the window out of screenshots and screen recordings, which covers the
        // password entry.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_pay_wallet);
        initLocation();
        initViews();
        decorView = getWindow().getDecorView();
        initKeypad();
        // Registered here and unregistered in onDestroy. The receiver acts only once an order
        // number exists.
        registerReceiver(statusReceiver, new IntentFilter("DATA_REFRESH"));
        // clientIp is filled in by a callback, and protocolPay sends whatever value the field
        // holds at the time of the call.
        DeviceUtils2.getIpAddress(false, value -> clientIp = (String) value, 0);
    }

    /**
     * Message what 1 is the only poll signal. Each send of 1, delayed or immediate, runs one
     * status query, and removeMessages(1) is how polling is paused or cancelled.
     */
    @SuppressLint("HandlerLeak")
    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    queryPayStatus();
                    break;
            }
        }
    };

    private void initViews() {
        TopView top = (TopView) findViewById(R.id.topview);
        top.setOnclick(clickListener);
        amountView = (TextView) findViewById(R.id.manoy);

        findViewById(R.id.ok_pay).setOnClickListener(clickListener);
        findViewById(R.id.new_bank_card).setOnClickListener(clickListener);
        findViewById(R.id.xian_tv).setOnClickListener(clickListener);
        bankNoView = (TextView) findViewById(R.id.bank_no);

        payNameView = (TextView) findViewById(R.id.pay_name);
        payPassEdit = (SelfEditText) findViewById(R.id.pay_pass);
        payPassEdit.setOnClickListener(clickListener);

        // msg4 is shown as the payee name. msg3 is both the displayed amount and txnAmt in
        // protocolPay, msg5 is sent as trxCtNm, and msg1 and msg2 are read only in protocolPay.
        payNameView.setText(getIntent().getStringExtra("msg4"));
        String manoy = getIntent().getStringExtra("msg3");
        transName = getIntent().getStringExtra("msg5");
        amountView.setText(manoy);
        loadBankCard();

        bindPasswordInput(payPassEdit);
    }

    private void bindPasswordInput(SelfEditText editText) {
        editText.setOnClickListener(clickListener);
        // Selection, long-press and the copy/paste action mode are all turned off, so the entered
        // password can't be selected or copied out of the field.
        editText.setTextIsSelectable(false);
        editText.setLongClickable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        editText.setOnTouchListener((v, event) -> onPasswordTouch(editText, v, event));
    }

    /**
     * Returns true for every event, so the default EditText touch handling never runs and touch
     * does not open the system keyboard. On finger-up the system keyboard is hidden, the field is
     * focused, and a new PasswordKeyboard bound to it is shown, so numberKeyboard always holds the
     * latest instance.
     */
    private boolean onPasswordTouch(SelfEditText editText, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                InputMethodHelper.INSTANCE.hideKeyboard(editText);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                numberKeyboard = new PasswordKeyboard(this, decorView, editText, true);
                if (!numberKeyboard.isKeyboardShown()) {
                    numberKeyboard.showKeyboard();
                }
                break;
        }
        return true;
    }

    private String orderNo = "";
    private String transName;
    private View decorView;
    private PasswordKeyboard numberKeyboard;

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("快捷被扫");
        // The password is cleared on each return, so a password typed before leaving is not
        // submitted again.
        payPassEdit.setText("");
        payPassEdit.clearPasses();

        // Queries the password status again on every resume, since it can change after a visit to
        // the password screen.
        initProgressDialog();
        // Cards are reloaded only while none is selected. A card added in AddUndersignCardActivity
        // therefore shows up on return, while a choice made through onActivityResult is kept.
        if (null != selectedCard) {
        } else {
            loadBankCard();
        }
        // onPause sets payPending. If a query in flight then reports status "2", handleTransStatus
        // sets payResult to 1 instead of finishing, and here the screen goes straight to the
        // success result. Otherwise, if a poll was queued at pause time, it is re-sent now without
        // the 5 s delay.
        if (payPending && payResult == 1) {
            finishWithResult(2, "恭喜您收款成功！");
        } else if (pollPaused) {
            pollHandler.removeMessages(1);
            pollHandler.sendEmptyMessage(1);
        }
        // All three flags are reset so the next pause starts fresh. On the first resume after
        // onCreate they are already false, and nothing is replayed.
        pollPaused = false;
        payPending = false;
        payResult = 0;
    }

    private static final String DATA_REFRESH = "DATA_REFRESH";
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A DATA_REFRESH broadcast runs a status query at once in place of the queued delayed
            // one. Removing message 1 first keeps a single poll chain running.
            if (DATA_REFRESH.equals(intent.getAction())) {
                if (!StringUtils.isEmpty(orderNo)) {
                    pollHandler.removeMessages(1);
                    queryPayStatus();
                }
            }
        }
    };

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.ok_pay:
                    onOkPay();
                    break;
                case R.id.new_bank_card:
                    // With no card, the button opens the add-card screen. Otherwise it opens card
                    // management for a result with request 101, which onActivityResult handles.
                    if (null == selectedCard) {
                        Intent intent = new Intent(PayWalletActivity.this, AddUndersignCardActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent1 = new Intent(PayWalletActivity.this, BankCardMangerActivity.class);
                        intent1.putExtra("is_back", true);
                        startActivityForResult(intent1, 101);
                    }
                    break;
                case R.id.pay_pass:
                    InputMethodHelper.INSTANCE.hideKeyboard(payPassEdit);
                    payPassEdit.setFocusable(true);
                    payPassEdit.setFocusableInTouchMode(true);
                    payPassEdit.requestFocus();
                    numberKeyboard = new PasswordKeyboard(PayWalletActivity.this, decorView, payPassEdit, true);
                    if (!numberKeyboard.isKeyboardShown()) {
                        numberKeyboard.showKeyboard();
                    }
                    break;
                case R.id.xian_tv:
                    Intent intent = new Intent(PayWalletActivity.this, ResetPayPasswordActivity.class).putExtra("type", "7");
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * The checks run in order: a card is chosen, a password is entered, then the re-sign flag is
     * read. A card whose isNeedReSigning is "1" goes to the SMS keypad, and submitSmsCode calls
     * protocolPay after a successful re-sign.
     */
    private void onOkPay() {
        if (selectedCard == null) {
            showToast("请添加支付卡！");
            return;
        }
        if (StringUtils.isEmpty(payPassEdit.getPasses())) {
            showToast("请输入支付密码");
            return;
        }
        if (!StringUtils.isEmpty(selectedCard.getIsNeedReSigning()) && selectedCard.getIsNeedReSigning().equals("1")) {
            showSmsKeypad();
        } else {
            protocolPay();
        }
    }

    boolean hasPayPwd = false;

    /**
     * Asks whether the merchant has a payment password and updates the xian_tv text and hasPayPwd,
     * which onClick reads. With no password set, it shows a dialog that an outside tap can't
     * dismiss, and its two buttons route to this activity's onClick. Because onResume calls this
     * each time, the dialog appears again on each return until a password is set.
     */
    public void initProgressDialog() {
        NetWorks.QueryMerchantPayPwdStatus(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                // Only a response code equal to AppConfig.channel is handled; any other code
                // changes nothing.
                if (AppConfig.channel.equals(data.getCode())) {
                    TextView xian_tv = (TextView) findViewById(R.id.xian_tv);
                    PayPwdStatus payPwdStatus = GsonUtil.gsonToObject(data, PayPwdStatus.class);
                    if (payPwdStatus.getIsSetPayPwd() == 1) {
                        hasPayPwd = true;
                        xian_tv.setText("找回支付密码");
                    } else {
                        hasPayPwd = false;
                        xian_tv.setText("设置支付密码");
                        setPwdDialog = new Dialog(PayWalletActivity.this, R.style.CustomDialog);
                        setPwdDialog.setContentView(createSetPwdView());
                        setPwdDialog.show();
                        setPwdDialog.setCanceledOnTouchOutside(false);
                    }
                }
            }
        });
    }

    private View createSetPwdView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_password, null);
        view.findViewById(R.id.ok_set).setOnClickListener(this);
        view.findViewById(R.id.no_set).setOnClickListener(this);
        return view;
    }

    private void loadBankCard() {
        Map<String, String> data = new HashMap<>();
        // Fetches the first page of up to 100 cards, and the first card returned becomes
        // selectedCard.
        data.put("pageNo", "1");
        data.put("pageSize", "100");
        NetWorks.GetUndersignCardPack(data, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    UndersignCardPackList undersignCardPackList = GsonUtil.gsonToObject(data, UndersignCardPackList.class);
                    // A null or empty list leaves selectedCard unchanged and shows the add-card
                    // prompt.
                    if (undersignCardPackList.getList() == null || undersignCardPackList.getList().size() <= 0) {
                        bankNoView.setText("添加支付银行卡");
                    } else {
                        selectedCard = undersignCardPackList.getList().get(0);

                        String str = selectedCard.getBankAccountNoMask().trim();
                        // Shows the bank name with the last four characters of the mask. For
                        // example, bank "B" with mask "6222********1234" gives "B(1234)".
                        bankNoView.setText(selectedCard.getBankName().trim() + "(" + str.substring(str.length() - 4, str.length()) + ")");
                    }
                }
            }
        });
    }

    private void protocolPay() {
        // The progress dialog opened here stays up through the whole poll loop. It closes on an
        // error, a reply other than "00", or a status that ends the loop.
        showProgress();
        Map<String, String> data = new HashMap<>();
        data.put("transMerchGroupCode", getIntent().getStringExtra("msg1"));
        data.put("transMerchId", getIntent().getStringExtra("msg2"));
        data.put("txnAmt", getIntent().getStringExtra("msg3"));
        data.put("cardNo", selectedCard.getBankCardUuid());
        data.put("payPwd", payPassEdit.getPasses());
        data.put("ipMsg", clientIp);
        data.put("trxCtNm", transName);
        // address and addressDesc start as empty strings and latitude and longitude as 0.0.
        // Without a fix, the request therefore carries "" and "0.0".
        data.put("localDetailAddress", address + addressDesc);
        data.put("networkType", DeviceUtils2.getNetworkType(this));
        data.put("deviceType", DeviceUtils2.getDeviceType());
        data.put("osVersion", DeviceUtils2.getOsVersion());
        data.put("longitude", "" + longitude);
        data.put("latitude", "" + latitude);
        NetWorks.ProtocolPay(data, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onError(Throwable e) {
                PayWalletActivity.this.dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    ProtocolPay protocolPay = GsonUtil.gsonToObject(data, ProtocolPay.class);
                    orderNo = protocolPay.getOrderNo();
                    // The first status query runs 5 s after the order is created;
                    // handleTransStatus schedules the later ones.
                    pollHandler.sendEmptyMessageDelayed(1, 5000);
                } else {
                    PayWalletActivity.this.dismissProgress();
                }
            }
        });
    }

    private void queryPayStatus() {
        Map<String, String> data = new HashMap<>();
        data.put("orderNo", orderNo);
        data.put("transTypeCode", "1500");
        NetWorks.QueryTransStatus(data, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onError(Throwable e) {
                PayWalletActivity.this.dismissProgress();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccess(CommonData data) {
                String str = data.getCode();
                if (PayWalletActivity.this == null)
                    return;
                if (str.equals(AppConfig.channel)) {
                    QueryTransStatus queryTransStatus = GsonUtil.gsonToObject(data, QueryTransStatus.class);
                    handleTransStatus(queryTransStatus);
                } else if (str.equals("03000002")) {
                    pollHandler.removeMessages(1);
                } else {
                    // Any other code closes the progress dialog without scheduling another poll,
                    // which ends the loop.
                    PayWalletActivity.this.dismissProgress();
                }
            }
        });
    }

    /**
     * Status "0" re-polls after 5 s. Statuses 1, 2 and 5 end the screen with that code as
     * paystatus. Statuses 3 and 4 only show a toast; polling stops and the progress dialog closes.
     * Unknown values do nothing.
     */
    private void handleTransStatus(QueryTransStatus queryTransStatus) {
        String status = queryTransStatus.getOrderStatus();
        if (status.equals("0")) {
            pollHandler.sendEmptyMessageDelayed(1, 5000);
        } else if (status.equals("1")) {
            finishWithResult(1, queryTransStatus.getRespMsg());
        } else if (status.equals("2")) {
            // payPending is true between onPause and onResume. A success is only recorded then,
            // and onResume shows the result when the screen returns.
            if (payPending) {
                payResult = 1;
            } else {
                reportCollection(queryTransStatus.getOrderAmount(), true, "收款成功");
                finishWithResult(2, queryTransStatus.getRespMsg());
            }
        } else if (status.equals("3")) {
            reportCollection(queryTransStatus.getOrderAmount(), false, "支付超时");
            dismissProgress();
            showToast("支付超时");
        } else if (status.equals("4")) {
            reportCollection(queryTransStatus.getOrderAmount(), false, "重新付款");
            dismissProgress();
            showToast("重新付款");
        } else if (status.equals("5")) {
            reportCollection(queryTransStatus.getOrderAmount(), false, queryTransStatus.getRespMsg());
            finishWithResult(5, queryTransStatus.getRespMsg());
        }
    }

    private void reportCollection(String amount, boolean success, String status) {
        // The amount must be a numeric string. Double.valueOf("12.50") gives 12.5, while a
        // non-numeric value throws NumberFormatException.
        AnalyticsTracker.trackReceipt("银联快捷收款", Double.valueOf(amount), success, status);
    }

    private void finishWithResult(int resultCode, String msg1) {
        dismissProgress();
        // CLEAR_TOP with SINGLE_TOP reuses a ReceivablesSuccessActivity already in the task and
        // removes the activities above it instead of stacking a new copy. paystatus carries 1, 2
        // or 5 from handleTransStatus, or 2 from onResume.
        startActivity(new Intent(this, ReceivablesSuccessActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("titlename", "收款结果")
                .putExtra("paystatus", resultCode)
                .putExtra("msg", msg1));
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("快捷被扫");
        // Records whether a poll was queued, then cancels it so no query starts while paused.
        // payPending makes a success that arrives meanwhile wait for onResume.
        pollPaused = pollHandler.hasMessages(1);
        pollHandler.removeMessages(1);
        payPending = true;
        payResult = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing message 1 stops the handler from starting a query after the activity is gone,
        // and the receiver registered in onCreate is released here.
        pollHandler.removeMessages(1);
        locationHelper.stop();
        unregisterReceiver(statusReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked: any OK result is read as a card chosen on the card
        // management screen, the only activity started for a result here.
        if (resultCode != RESULT_OK) {
            return;
        }
        selectedCard = (UndersignCardPack) data.getExtras().getSerializable("undersignCardPacks");
        if (null != selectedCard) {
            String str = selectedCard.getBankAccountNoMask().trim();
            bankNoView.setText(selectedCard.getBankName().trim() + "(" + str.substring(str.length() - 4, str.length()) + ")");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.no_set:
                if (setPwdDialog != null && setPwdDialog.isShowing()) {
                    setPwdDialog.dismiss();
                }
                break;

            case R.id.ok_set:
                if (setPwdDialog != null && setPwdDialog.isShowing()) {
                    setPwdDialog.dismiss();
                }
                if (hasPayPwd) {
                    Intent intent = new Intent(this, ResetPayPasswordActivity.class).putExtra("type", "7");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ResetPayPasswordActivity.class).putExtra("type", "6");
                    startActivity(intent);
                }

                break;
            default:

                break;
        }
    }

    private void initKeypad() {
        msgCodeKeypad = new MsgCodeKeypad();
        msgCodeKeypad.setListener(new MsgCodeKeypadListener() {
            @Override
            public void onCodeEntered(CharSequence password) {
                String pass = password.toString().trim();
                // A code is submitted only when it has exactly six characters after trimming;
                // anything else shows a prompt and sends nothing.
                if (!StringUtils.isEmpty(pass) && pass.length() == 6) {
                    submitSmsCode(pass);
                } else {
                    showToast(getString(R.string.please_input_auth_code));
                }
            }

            @Override
            public void onSendRequested(CountDownHelper countDownHelper) {
                requestSmsCode();
            }
        });
    }

    private void submitSmsCode(String code) {
        // merchantSignSms is set only by a successful requestSmsCode, and its order number is
        // needed for the re-sign request. A code entered before the SMS is sent is therefore
        // refused.
        if (merchantSignSms == null) {
            showToast("验证码获取成功后操作");
            return;
        }
        showProgress();
        Map<String, String> data = new HashMap<>();
        data.put("bankCardUuid", selectedCard.getBankCardUuid());
        data.put("orderNo", merchantSignSms.getOrderNo());
        data.put("smsCode", code);
        data.put("isNeedSms", "1");
        NetWorks.MerchantReSign(data, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onError(Throwable e) {
                PayWalletActivity.this.dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                AnalyticsTracker.trackCountEvent("appResignCard", data.getMessage());
                if ("00".equals(data.getCode())) {
                    if (msgCodeKeypad.isAdded() && msgCodeKeypad.isVisible()) {
                        msgCodeKeypad.dismiss();
                    }
                    // Clearing the flag locally makes a later tap on the pay button skip the SMS
                    // round. protocolPay then opens the progress dialog again for the payment.
                    selectedCard.setIsNeedReSigning("0");
                    protocolPay();
                } else {
                    dismissProgress();
                }
            }
        });
    }

    private void showSmsKeypad() {
        // If the keypad is already showing, nothing happens, so repeated taps neither show it
        // twice nor request another code.
        if (msgCodeKeypad.isAdded() && msgCodeKeypad.isVisible()) {
            // do nothing
        } else {
            msgCodeKeypad.setMessage(selectedCard.getMobileMask());
            msgCodeKeypad.show(getSupportFragmentManager(), "PasswordKeypad");
            requestSmsCode();
        }
    }

    private void requestSmsCode() {
        showProgress();
        Map<String, String> data = new HashMap<>();
        data.put("bankCardUuid", selectedCard.getBankCardUuid());
        NetWorks.MerchantReSignSms(data, this, new CommDataObserver<CommonData>(PayWalletActivity.this) {
            @Override
            public void onCompleted() {
                // The progress dialog closes on completion or on error. The countdown starts only
                // after a reply whose code matches AppConfig.channel.
                PayWalletActivity.this.dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                PayWalletActivity.this.dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast("验证码已发送，请注意查收！");
                    merchantSignSms = GsonUtil.gsonToObject(data, MerchantSignSms.class);
                    msgCodeKeypad.startCountdown();
                }
            }
        });
    }

    private void initLocation() {
        // Each fix goes to handleLocation, which stops the helper once a street address arrives;
        // onDestroy stops it as well.
        locationHelper = new LocationHelper(this, location -> handleLocation(location));
    }

    private void handleLocation(BDLocation location) {
        // A null location is ignored. The stop call runs only once a non-empty street address
        // arrives, so fixes without one keep updating the coordinates.
        if (location != null && location.getLocType() != BDLocation.TypeServerError) {
            // Fixes without a city are ignored, so the fields keep their last values.
            if (!StringUtils.isEmpty(location.getCity())) {
                try {
                    address = location.getAddrStr();
                    addressDesc = location.getLocationDescribe();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    if (!StringUtils.isEmpty(address)) {
                        locationHelper.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (location == null) {
            return;
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            // The toasts are posted with runOnUiThread so they show on the UI thread, whichever
            // thread delivers the fix.
            runOnUiThread(() -> showLocationFailed());
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            runOnUiThread(() -> showNetworkError());
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            runOnUiThread(() -> showLocationUnavailable());
        }
    }

    private void showLocationFailed() {
        showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
    }

    private void showNetworkError() {
        showToast("网络不同导致定位失败，请检查网络是否通畅");
    }

    private void showLocationUnavailable() {
        showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
    }
}
