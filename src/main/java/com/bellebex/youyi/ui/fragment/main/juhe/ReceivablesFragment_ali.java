/*
 * Shows a payment QR code for an amount the merchant types in, or a prompt to file first when the
 * account still needs it. Each resume queries the supply status, which sets needInsert and calls
 * refreshView. In the QR state, showOrRequestQrCode asks the server for a code only when the
 * amount changed, and showQrCode draws it and schedules a status poll 5 s later. Poll replies and
 * "DATA_REFRESH" broadcasts both go through handleOrderStatus, which either schedules the next
 * poll or ends the flow. The paused and resultPending fields let a success that arrives while
 * paused be shown on the next resume.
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
import android.os.Build;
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
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.HsyLifeMerchant;
import com.bellebex.youyi.common.bean.QrCodeSwept;
import com.bellebex.youyi.common.bean.QueryNeedSupplyStatus;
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
import com.bellebex.youyi.ui.activity.homepage.ReceivablesSuccessActivity;
import com.bellebex.youyi.ui.activity.homepage.piggybank.MerchantInsertALiActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardGActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardNewActivity;
import com.bellebex.youyi.ui.view.LongPressImageView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝主扫
 */
public class ReceivablesFragment_ali extends BaseFragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so the layout is inflated and initViews runs only once per
     * fragment instance.
     */
    private View rootView;
    private RelativeLayout receivablesLayout;
    private LongPressImageView qrCodeImage;
    private LinearLayout screenCutLayout;

    private RelativeLayout bankLayout;
    private ImageView cardImage;
    private TextView cardNameText;
    private TextView cardNoText;

    private LinearLayout moneyContainer;
    private Button baobeiButton;
    private TextView tipText;
    private LinearLayout moneyLayout;
    private TextView moneyText;
    private TextView putMoneyText;

    private Dialog inputDialog;
    private EditText moneyInput;
    /**
     * Set by querySupplyStatus. When true, refreshView shows the filing prompt and hides the
     * amount and card areas instead of showing a code.
     */
    private boolean needInsert = false;
    public static HsyLifeMerchant merchant;
    /**
     * Holds "0.00" until an amount is confirmed, and showOrRequestQrCode does nothing while it
     * parses to 0. Confirmed amounts always have two decimals, e.g. "12.50".
     */
    private String amount = "0.00";
    /**
     * The amount sent in the latest request. If it equals amount and qrCodeSwept is set, the
     * cached code is redrawn without a network call.
     */
    private String lastAmount = "0.00";
    /**
     * Taken from the server's QR response in showQrCode and sent by pollOrderStatus to ask about
     * that order.
     */
    private String orderNo = "";
    private boolean paused = false;
    private QrCodeSwept qrCodeSwept;
    /**
     * onPause resets this to 0. It becomes 1 only when a poll reply that was already in flight
     * reports success after onPause.
     */
    private int resultPending = 0; //0=无结果待显示，1=待显示交易成功
    private Bitmap logoBitmap;
    private int qrWidth = 677;
    private int qrHeight = 677;

    public ReceivablesFragment_ali() {

    }

    /**
     * Message 0 is one poll tick, and each tick runs one status query. Only showQrCode and
     * handleOrderStatus schedule the next tick, so polling stops once a status is final.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pollOrderStatus();
                    break;
            }
        }
    };

    /**
     * Pushed status updates arrive as JSON in the "msg" extra. They are parsed into the same
     * QueryTransStatus type the poll uses and take the same path.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DATA_REFRESH")) {
                Gson gson = new Gson();
                String msg = intent.getStringExtra("msg");
                QueryTransStatus queryTransStatus = gson.fromJson(msg, QueryTransStatus.class);
                handleOrderStatus(queryTransStatus);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) {
            AnalyticsTracker.trackPageStart("支付宝收款页");
        }
        // On Android 13 and later the export flag is passed, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent by the app. This registration is paired with the unregister
        // in onPause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(statusReceiver, new IntentFilter("DATA_REFRESH"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(statusReceiver, new IntentFilter("DATA_REFRESH"));
        }
        // Runs on every resume, so filing state and settlement card changes made in other screens
        // show up on return.
        querySupplyStatus();
        // A success deferred while paused opens the result page now. Both flags are then cleared
        // whether or not that happened.
        if (paused && resultPending == 1) {
            openResultPage(2, "恭喜您收款成功！");
        }
        paused = false;
        resultPending = 0;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden() && getUserVisibleHint()) {
            AnalyticsTracker.trackPageEnd("支付宝收款页");
        }
        // Stops scheduled polls and pushed updates while the fragment is not in front. Only
        // replies already in flight can still reach handleOrderStatus.
        handler.removeMessages(0);
        getActivity().unregisterReceiver(statusReceiver);
        paused = true;
        resultPending = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_receivables_ali, container, false);
            initProgressDialog();
            initViews();
        }
        // A reused rootView may still be attached to its old container. A view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initProgressDialog() {
        // Decodes only the logo that showQrCode draws into the centre of the code.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_alipay);
    }

    private void initViews() {
        merchant = null;
        qrCodeImage = (LongPressImageView) rootView.findViewById(R.id.iv_show_qrcode);
        // A long press saves the image just like the save button. Returning false leaves the event
        // unconsumed.
        qrCodeImage.setOnLongClickListener(v -> onQrCodeLongClick(v));
        moneyContainer = (LinearLayout) rootView.findViewById(R.id.ll_layout_money);
        baobeiButton = (Button) rootView.findViewById(R.id.btn_baobei);
        baobeiButton.setOnClickListener(this);
        tipText = (TextView) rootView.findViewById(R.id.tv_showtext);
        moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_money);
        moneyText = (TextView) rootView.findViewById(R.id.tv_money);
        putMoneyText = (TextView) rootView.findViewById(R.id.put_manoy);
        receivablesLayout = (RelativeLayout) rootView.findViewById(R.id.ll_receivables);
        receivablesLayout.setBackgroundResource(R.mipmap.receivables_bg_alipay);
        screenCutLayout = (LinearLayout) rootView.findViewById(R.id.screen_cut);
        bankLayout = (RelativeLayout) rootView.findViewById(R.id.yinlian_bank);
        bankLayout.setOnClickListener(this);
        cardImage = (ImageView) rootView.findViewById(R.id.card_image);
        cardNameText = (TextView) rootView.findViewById(R.id.card_name);
        cardNoText = (TextView) rootView.findViewById(R.id.card_no);

        rootView.findViewById(R.id.tv_save_qrcode).setOnClickListener(this);
        rootView.findViewById(R.id.put_manoy).setOnClickListener(this);
    }

    private boolean onQrCodeLongClick(View v) {
        saveQrCode();
        return false;
    }

    /**
     * "0" and "1" keep polling, "2" is success, and "5" is failure. "3" and "4" show a toast and
     * schedule nothing, which ends polling. Any other value does nothing and also ends polling.
     */
    private void handleOrderStatus(QueryTransStatus queryTransStatus) {
        String orderStatus = queryTransStatus.getOrderStatus();

        if (orderStatus.equals("0") || orderStatus.equals("1")) {
            // Clearing first keeps a poll reply and a broadcast that arrive together from
            // scheduling two ticks.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        } else if (orderStatus.equals("2")) {
            // While paused, success is only recorded; onResume opens the page later.
            if (paused) {
                resultPending = 1;
            } else {
                trackMainSweepResult(queryTransStatus.getOrderAmount(), true, "收款成功");
                openResultPage(2, "恭喜您收款成功！");
            }
        } else if (orderStatus.equals("3")) {
            showToast("支付超时");
            trackMainSweepResult(queryTransStatus.getOrderAmount(), false, "支付超时");
        } else if (orderStatus.equals("4")) {
            trackMainSweepResult(queryTransStatus.getOrderAmount(), false, "重新付款");
            showToast("重新付款");
        } else if (orderStatus.equals("5")) {
            trackMainSweepResult(queryTransStatus.getOrderAmount(), false, queryTransStatus.getRespMsg());
            openResultPage(5, queryTransStatus.getRespMsg());
        }
    }

    private void trackMainSweepResult(String queryTransStatus, boolean success, String msg) {
        // Parses the order amount string, e.g. "12.50" becomes 12.5. A non-numeric value throws
        // NumberFormatException.
        double orderAmount = Double.valueOf(queryTransStatus).doubleValue();
        AnalyticsTracker.trackReceipt("支付宝主扫", orderAmount, success, msg);
    }

    private void openResultPage(int resp, String msg) {
        // CLEAR_TOP with SINGLE_TOP reuses an existing result activity in the task instead of
        // stacking a new one. The host activity is then finished, so back does not return to this
        // code.
        startActivity(new Intent(getActivity(), ReceivablesSuccessActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("titlename", "收款结果")
                .putExtra("paystatus", resp/*2:成功；5：失败*/)
                .putExtra("msg", msg));
        ActivityStack.getInstance().finishActivity(getActivity());
    }

    private void refreshView() {
        rootView.findViewById(R.id.tv_save_qrcode).setVisibility(View.VISIBLE);
        // Closes any connection Config reports as open before the code is shown.
        if (com.mf.mpos.types.Config.isConnected()) com.mf.mpos.types.Config.disconnect();
        qrCodeImage.setVisibility(View.VISIBLE);
        if (needInsert) {
            qrCodeImage.setImageResource(R.mipmap.shoukuanzhanghao);
            moneyContainer.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            // In limited mode the button text changes to confirm_ding. Otherwise the button keeps
            // the text it already has.
            if (ReceivablesFragment_Parent.alipayLimited == true) {
                baobeiButton.setVisibility(View.VISIBLE);
                baobeiButton.setText(getString(R.string.confirm_ding));
                tipText.setText(getString(R.string.need_insertalilimit));
            } else {
                baobeiButton.setVisibility(View.VISIBLE);
                tipText.setText(getString(R.string.need_insertali));
            }
        } else {
            moneyContainer.setVisibility(View.VISIBLE);
            bankLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
            baobeiButton.setVisibility(View.GONE);
            showOrRequestQrCode();
        }
        // With no settlement card, cardNoText keeps whatever it showed before. Otherwise only the
        // last four digits are shown: "6222000012345678" becomes "(5678)". An account number
        // shorter than 4 characters would make substring throw.
        if (ReceivablesFragment_Parent.settleCard == null) {
            cardImage.setImageResource(R.mipmap.icon_card);
            cardNameText.setText("添加结算银行卡");
        } else {
            String cardNumber = ReceivablesFragment_Parent.settleCard.getBankAccountNo().trim();
            cardNameText.setText(ReceivablesFragment_Parent.settleCard.getBankName());
            cardImage.setImageResource(PayUtils.getBankIcon(ReceivablesFragment_Parent.settleCard.getBankName()));
            cardNoText.setText("(" + cardNumber.substring(cardNumber.length() - 4, cardNumber.length()) + ")");
        }
    }

    private void requestQrCode() {
        // Recording the amount before the call and clearing the cache means a failed request
        // leaves nothing cached. The next showOrRequestQrCode then asks again.
        lastAmount = amount;
        qrCodeSwept = null;
        Map<String, String> params = new HashMap<>();
        params.put("txnAmt", lastAmount);
        params.put("ipMsg", ReceivablesFragment_Parent.sysConfigValue);
        params.put("localDetailAddress", ReceivablesFragment_Parent.addressStr + ReceivablesFragment_Parent.locationDesc);
        params.put("networkType", DeviceUtils2.getNetworkType(getActivity())); //当前连接的网络类型
        params.put("deviceType", DeviceUtils2.getDeviceType()); //手机型号
        params.put("osVersion", DeviceUtils2.getOsVersion()); //操作系统版本号
        // Concatenating with "" turns the numeric coordinates into strings for the string map.
        params.put("longitude", "" + ReceivablesFragment_Parent.longitude); //经度
        params.put("latitude", "" + ReceivablesFragment_Parent.latitude); //纬度
        NetWorks.AliPayMainSweepConsume(params, getContext(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData baseBean) {
                // Only code "00" yields a code. Any other code shows the placeholder image and
                // cancels pending polls.
                if ("00".equals(baseBean.getCode())) {
                    AnalyticsTracker.trackCountEvent("appReceiveAliOther", "支付宝生成码成功");
                    qrCodeSwept = GsonUtil.gsonToObject(baseBean, QrCodeSwept.class);
                    showQrCode(qrCodeSwept);
                } else {
                    AnalyticsTracker.trackCountEvent("appReceiveAliOther", "支付宝生成码失败" + baseBean.getMessage());
                    qrCodeImage.setImageResource(R.mipmap.shoukuanzhanghao);
                    handler.removeMessages(0);
                }
            }

            // A network error only hides the progress dialog and leaves the current image in
            // place.
            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }
        });
    }

    private void showQrCode(QrCodeSwept qrCode) {
        showProgress();
        if (qrCode != null) {
            String qrCodeStr = qrCode.getQrCode();
            orderNo = qrCode.getOrderNo();
            Bitmap qrBitmap = null;
            // If drawing with the logo throws or returns null, the code is encoded again without a
            // logo, so a code is still shown.
            try {
                qrBitmap = QrCodeEncoder.createQrCode(qrCodeStr, qrWidth, qrHeight, logoBitmap);
            } catch (Exception e) {
                dismissProgress();
                showToast("LOGO获取失败");
            }
            if (qrBitmap == null) {
                qrBitmap = QrCodeEncoder.createQrCode(qrCodeStr, qrWidth, qrHeight, null);
            }
            qrCodeImage.setImageBitmap(qrBitmap);
            // Clearing first keeps only one tick queued; the first poll runs 5 s after the code
            // appears.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        } else {
            showToast("生成失败，请重试！");
        }
        dismissProgress();
    }

    private void showOrRequestQrCode() {
        // With amount "12.00", lastAmount "12.00" and a cached response, the code is redrawn
        // locally. Changing to "15.00" triggers a new request.
        if (Double.parseDouble(amount) > 0) {
            if (!lastAmount.equals(amount) || qrCodeSwept == null) {
                requestQrCode();
            } else {
                showQrCode(qrCodeSwept);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

    /**
     * "1202" is the consume transaction type, as noted below. A reply is treated as success when
     * its code equals AppConfig.channel. This observer reschedules only through handleOrderStatus,
     * so any other code or an error ends polling.
     */
    private void pollOrderStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        params.put("transTypeCode", "1202"); //1202消费
        NetWorks.QueryTransStatus(params, getContext(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData baseBean) {
                if (baseBean.getCode().equals(AppConfig.channel)) {
                    QueryTransStatus queryTransStatus = GsonUtil.gsonToObject(baseBean, QueryTransStatus.class);
                    handleOrderStatus(queryTransStatus);
                } else if (baseBean.getCode().equals("03000002")) {
                    handler.removeMessages(0);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Repeated fast taps on the same view id are ignored.
        if (ClickUtils.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.ok_manoy:
                String moneyInputText = moneyInput.getText().toString();//获取输入的内容
                if (StringUtils.isEmpty(moneyInputText)) {
                    showToast("收款金额不能为空！");
                    return;
                }
                //对金额处理为0.00
                if (moneyInputText.contains(".")) {
                    int amountLength = moneyInputText.toString().indexOf(".");
                    int decimalDigits = moneyInputText.length() - 1 - amountLength;
                    if (decimalDigits == 1) {
                        moneyInputText = moneyInputText + "0";
                    } else if (decimalDigits == 0) {
                        moneyInputText = moneyInputText + "00";
                    }
                } else {
                    moneyInputText = moneyInputText + ".00";
                }

                dismissInputDialog();//关闭dialog
                // Confirming the same amount only closes the dialog and keeps the current code.
                if (amount.equals(moneyInputText)) {
                    return;
                }
                amount = moneyInputText;
                moneyLayout.setVisibility(View.VISIBLE);
                moneyText.setText("¥" + amount);
                putMoneyText.setText("修改");
                showOrRequestQrCode();
                break;
            case R.id.back_manoy:
                //关闭dialog
                dismissInputDialog();
                break;
            case R.id.yinlian_bank:
                if (ReceivablesFragment_Parent.settleCard == null) {
                    startActivity(new Intent(getActivity(), BankCardNewActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), BankCardGActivity.class));
                }
                break;
            case R.id.put_manoy:
                showInputDialog();
                break;
            case R.id.tv_save_qrcode:
                saveQrCode();
                break;
            case R.id.btn_baobei:
                // The button acts only while its text contains "报备". In limited mode it closes the
                // host activity; otherwise it opens the filing screen.
                if (baobeiButton.getText().toString().contains("报备")) {
                    if (ReceivablesFragment_Parent.alipayLimited == true) {
                        getActivity().finish();
                    } else {
                        startActivity(new Intent(getActivity(), MerchantInsertALiActivity.class));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void dismissInputDialog() {
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
    }

    private void showInputDialog() {
        // Each call builds a new dialog and view, so moneyInput always points at the field of the
        // latest dialog.
        inputDialog = new Dialog(getActivity(), R.style.CustomDialog);
        View inputView = createInputView();
        inputDialog.setContentView(inputView);
        inputDialog.show();
        inputDialog.setCanceledOnTouchOutside(false);
        Window window = inputDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The window is docked at the bottom, full width and as tall as its content.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    private View createInputView() {
        // Both dialog buttons are routed back to this fragment's onClick through their ids.
        View authenView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_money, null);
        View backManoy = authenView.findViewById(R.id.back_manoy);
        backManoy.setOnClickListener(this);
        View okManoy = authenView.findViewById(R.id.ok_manoy);
        okManoy.setOnClickListener(this);

        moneyInput = (EditText) authenView.findViewById(R.id.manoy);
        //监听文本框内容的变化，实现对录入的验证
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //如果原始输入框为空时第一次输入的字符为.，则将该字符过滤，保证小数点前最少有1位有效数字
                if (s.length() == 1 && s.toString().equals(".")) {
                    moneyInput.setText("0.");
                    //设置光标所在的位置
                    moneyInput.setSelection(2);
                    return;
                }
                //如果输入框第一位为0第二位不是.，将原有内容格式化为0.XXX的类型
                if (s.length() == 2 && s.charAt(0) == '0' && s.charAt(1) != '.') {
                    // For example "05" becomes "0.5". The second setSelection wins and puts the
                    // cursor at 3, the end. setText fires this watcher again with "0.5", which
                    // passes through unchanged.
                    moneyInput.setText("0." + s.charAt(1));
                    //设置光标所在的位置
                    moneyInput.setSelection(2);
                    moneyInput.setSelection(s.length() + 1);
                    return;
                }
                //判断小数点后只能输入两位
                if (s.toString().contains(".")) {
                    // For "1.234" the dot is at index 1 and 5-1-1 = 3 > 2, so it is cut to "1.23".
                    // Pasted text with more decimals is cut the same way.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        moneyInput.setText(s);
                        moneyInput.setSelection(s.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        return authenView;
    }

    private void saveQrCode() {
        // Captures the on-screen code area through its drawing cache and saves it under a
        // timestamped name. The cache is turned off afterwards whether or not saving succeeded.
        screenCutLayout.setDrawingCacheEnabled(true);
        Bitmap b = screenCutLayout.getDrawingCache();
        if (FileSaveUtils.saveBitmap(b, "/screen_cut" + StringUtils.getTimestamp(), getContext())) {
            showToast("收款码保存成功！");
        }
        screenCutLayout.setDrawingCacheEnabled(false);
    }

    private void querySupplyStatus() {
        AccountApi.getInstance().queryNeedSupplyStatus(getActivity(), new AccountApi.DataCallback() {
            @Override
            public void onSuccess(Object obj) {
                QueryNeedSupplyStatus needSupplyStatus = (QueryNeedSupplyStatus) obj;
                if (needSupplyStatus != null) {
                    // Filing is needed when isNeedAlipay is "1" and the insert status is "0", or
                    // whenever the insert status is "3". For example "0" with "3" still gives
                    // true. A null result leaves the view unchanged.
                    if ((needSupplyStatus.getIsNeedAlipay().equals("1") && needSupplyStatus.getAlipayInsertStatus().equals("0")) || needSupplyStatus.getAlipayInsertStatus().equals("3")) {
                        needInsert = true;
                    } else {
                        needInsert = false;
                    }
                    refreshView();
                }
            }
        });
    }
}
