/*
 * Shows a WeChat payment QR code for an amount the user types, then polls the server for that
 * order's status until it settles and opens a result screen. Confirming an amount calls
 * refreshQrCode, which either redraws the cached code or calls requestWxQrCode; a successful
 * response is drawn by showQrCode, which stores orderNo and starts the poll. The poll is the
 * Handler's message 0: each delivery runs queryTransStatus, and handleTransStatus posts the
 * message again 5 seconds later while the order is still open. Settlement card, location and
 * device fields come from static fields of ReceivablesFragment_Parent. The lifecycle methods stop
 * and restart the poll through the fields wasPaused, payResultState and pollPaused.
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
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QrCodeSwept;
import com.bellebex.youyi.common.bean.QueryTransStatus;
import com.bellebex.youyi.common.scan.QrCodeEncoder;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.FileSaveUtils;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.homepage.ReceivablesSuccessActivity;
import com.bellebex.youyi.ui.activity.homepage.piggybank.MerchantWechatActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardGActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardNewActivity;
import com.bellebex.youyi.ui.view.LongPressImageView;
import com.google.gson.Gson;

import http.HttpSubscriber;

import java.util.HashMap;
import java.util.Map;

public class ReceivablesFragment_wechat extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Decoded once in initViews. Only wechatBitmap is drawn as the QR logo in this class.
     */
    private Bitmap wechatBitmap, alipayBitmap, unionBitmap;
    private LongPressImageView qrCodeImage;
    private QrCodeSwept qrCodeSwept;
    private Button baobeiButton;
    private TextView tipText, moneyText, putMoneyText;
    private LinearLayout moneyContainer, moneyLayout, screenCutLayout;//截屏(收款二维码)
    private RelativeLayout receivablesLayout;//收款二维码布局
    /**
     * Always holds two decimal places after the confirm button, for example "15.00", so string
     * comparison with requestedAmount is enough to detect a change.
     */
    private String amount = "0.00";//收款金额
    /**
     * Records the amount the cached qrCodeSwept was generated for. refreshQrCode reuses that code
     * only while this equals amount.
     */
    private String requestedAmount = "0.00";//请求收款码的收款金额
    /**
     * Filled from the QR response and sent by every status query. It stays empty until the first
     * code is generated.
     */
    private String orderNo = "";
    private Dialog inputDialog;
    private EditText moneyInput;
    private TextView cardName, cardNo;
    private ImageView cardImage;
    private RelativeLayout bankLayout;
    /**
     * Set to true in onPause and cleared at the end of onResume. While it is true, a success
     * result is only recorded, not shown.
     */
    private boolean wasPaused = false;//标记是否执行过onPause方法
    /**
     * Becomes 1 when status "2" arrives during a pause, so onResume opens the result screen. It is
     * reset on both pause and resume, so only a result that arrives during the current pause
     * counts.
     */
    private int payResultState = 0;//结果代码0:未执行，1执行
    /**
     * True when a poll message was pending at pause time. Only then does onResume restart the
     * poll.
     */
    private boolean pollPaused = false;//暂停时是否中断了轮询
    /**
     * QR bitmap size in pixels, passed to QrCodeEncoder for both the logo and the plain attempt.
     */
    private int qrWidth = 677, qrHeight = 677;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {//查询交易状态
                queryTransStatus();
            }
        }
    };

    /**
     * 接收刷新数据
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DATA_REFRESH".equals(intent.getAction())) {
                //以服务端查询结果为准
                handler.removeMessages(0);
                queryTransStatus();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        //统计收款页面
        if (!this.isHidden() && getUserVisibleHint()) {
            AnalyticsTracker.trackPageStart("收款页");
        }
        // Registered on every resume and unregistered in onPause, so at most one registration is
        // active at a time.
        getActivity().registerReceiver(resultReceiver, new IntentFilter("DATA_REFRESH"));
        // Coming back from a pause: a success received meanwhile opens the result screen;
        // otherwise the poll restarts only if one was cut off.
        if (wasPaused) {
            if (payResultState == 1) {
                showResult(2, "恭喜您收款成功！");//收款成功
            } else if (pollPaused) {
                handler.sendEmptyMessage(0);
            }
        }
        wasPaused = false;
        payResultState = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        //统计收款页面
        if (!this.isHidden() && getUserVisibleHint()) {
            AnalyticsTracker.trackPageEnd("收款页");
        }
        // Polling stops while paused and a stopped poll starts again on resume; a query already in
        // flight can still return and only marks payResultState.
        pollPaused = handler.hasMessages(0);
        handler.removeMessages(0);
        getActivity().unregisterReceiver(resultReceiver);
        wasPaused = true;
        payResultState = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so the QR image, amount and card views survive a
        // new onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_receivables_wechat, container, false);
            initViews();
            bindViews();
        }
        // A view that is still attached to its old container cannot be added to a new one, so it
        // is detached before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        unionBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_union);
        wechatBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_wechat);
        alipayBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_alipay);
    }

    /**
     * 绑定和设置监听
     */
    private void bindViews() {
        qrCodeImage = rootView.findViewById(R.id.iv_show_qrcode);
        qrCodeImage.setOnLongClickListener(this::onQrLongClick);
        moneyContainer = rootView.findViewById(R.id.ll_layout_money);
        baobeiButton = rootView.findViewById(R.id.btn_baobei);
        baobeiButton.setOnClickListener(this);
        tipText = rootView.findViewById(R.id.tv_showtext);
        moneyLayout = rootView.findViewById(R.id.ll_money);
        moneyText = rootView.findViewById(R.id.tv_money);
        putMoneyText = rootView.findViewById(R.id.put_manoy);
        receivablesLayout = rootView.findViewById(R.id.ll_receivables);
        screenCutLayout = rootView.findViewById(R.id.screen_cut_wechat);
        //银联绑定银行卡
        bankLayout = rootView.findViewById(R.id.yinlian_bank);
        bankLayout.setOnClickListener(this);
        cardImage = rootView.findViewById(R.id.card_image);
        cardName = rootView.findViewById(R.id.card_name);
        cardNo = rootView.findViewById(R.id.card_no);
        rootView.findViewById(R.id.put_manoy).setOnClickListener(this);
        // With no settlement card, a prompt to add one is shown. Otherwise the card's bank name,
        // bank icon and last four digits are shown.
        if (ReceivablesFragment_Parent.settleCard == null) {
            cardImage.setImageResource(R.mipmap.icon_card);
            cardName.setText("添加结算银行卡");
        } else {
            String cardNoStr = ReceivablesFragment_Parent.settleCard.getBankAccountNo().trim();
            cardName.setText(ReceivablesFragment_Parent.settleCard.getBankName());
            cardImage.setImageResource(PayUtils.getBankIcon(ReceivablesFragment_Parent.settleCard.getBankName()));
            // Requires at least four characters after trim. Example: "6222021234567890" shows
            // "(7890)".
            cardNo.setText("(" + cardNoStr.substring(cardNoStr.length() - 4, cardNoStr.length()) + ")");
        }
    }

    /**
     * 长按保存
     */
    private boolean onQrLongClick(View view) {
        saveScreenshot();
        return false;
    }

    /**
     * Order status codes: "0" and "1" re-post the poll 5 seconds later. "2" means success, "3"
     * timeout, "4" pay again, and "5" failure. Only "0" and "1" reschedule, so every other status,
     * including unknown ones, ends the poll.
     */
    private void handleTransStatus(QueryTransStatus queryTransStatus) {
        String status = queryTransStatus.getOrderStatus();

        if (status.equals("0") || status.equals("1")) {//继续轮询
            handler.removeMessages(0);
            // Removing first keeps a single pending poll even if a broadcast query and a timed
            // query overlap.
            handler.sendEmptyMessageDelayed(0, 5000);
        } else if (status.equals("2")) {//交易成功
            // The app is in the background: the result screen is deferred to onResume through
            // payResultState.
            if (wasPaused) {
                payResultState = 1;
            } else {
                recordReceipt(queryTransStatus.getOrderAmount(), true, "收款成功");
                showResult(2, "恭喜您收款成功！");//收款成功
            }
        } else if (status.equals("3")) {//交易超时
            showToast("支付超时");
            recordReceipt(queryTransStatus.getOrderAmount(), false, "支付超时");
        } else if (status.equals("4")) {//重新付款
            recordReceipt(queryTransStatus.getOrderAmount(), false, "重新付款");
            showToast("重新付款");
        } else if (status.equals("5")) {//交易失败
            recordReceipt(queryTransStatus.getOrderAmount(), false, queryTransStatus.getRespMsg());
            showResult(5, queryTransStatus.getRespMsg());//收款失败
        }
    }

    /**
     * 统计收款接口
     * @param money 收款金额
     * @param isSuccess 是否收款成功
     * @param failReason 失败原因
     */
    private void recordReceipt(String money, boolean isSuccess, String failReason){
        // The amount string is parsed to a double, for example "12.50" becomes 12.5. Text that is
        // not a number throws NumberFormatException.
        AnalyticsTracker.trackReceipt("WECHAT", Double.valueOf(money).doubleValue(), isSuccess, failReason);
    }

    /**
     * 显示收款结果
     * @param paystatus 收款状态
     * @param msg 结果信息
     */
    private void showResult(int paystatus, String msg) {
        // With CLEAR_TOP and SINGLE_TOP, an existing result activity in the task is brought
        // forward instead of stacked. The hosting activity is then finished, so Back does not
        // return to a settled QR code. paystatus is 2 for success and 5 for failure.
        Intent intent = new Intent(getActivity(), ReceivablesSuccessActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("titlename", "收款结果")
                .putExtra("paystatus", paystatus)
                .putExtra("msg", msg);
        startActivity(intent);
        ActivityStack.getInstance().finishActivity(getActivity());
    }

    /**
     * 请求生成微信二维码
     */
    private void requestWxQrCode() {
        // Snapshot of the amount being requested, compared later by refreshQrCode. Clearing
        // qrCodeSwept means a failed request leaves nothing stale to reuse.
        requestedAmount = amount;
        qrCodeSwept = null;
        Map<String, String> param = new HashMap<>();
        param.put("txnAmt", requestedAmount);
        param.put("ipMsg", ReceivablesFragment_Parent.sysConfigValue);//ip信息
        param.put("localDetailAddress", ReceivablesFragment_Parent.addressStr + ReceivablesFragment_Parent.locationDesc);// 地址
        param.put("networkType", DeviceUtils2.getNetworkType(getActivity()));
        param.put("deviceType", DeviceUtils2.getDeviceType());
        param.put("osVersion", DeviceUtils2.getOsVersion());
        // Concatenating with "" turns the numeric coordinates into strings for the parameter map.
        param.put("longitude", ReceivablesFragment_Parent.longitude + "");
        param.put("latitude", ReceivablesFragment_Parent.latitude + "");
        NetWorks.WxPayMainSweepConsume(param, getContext(), new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleQrResponse((CommonData) o);
            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgress();
            }

            public void handleQrResponse(CommonData o) {
                // Only code "00" yields a QR code. Any other code shows the placeholder image and
                // cancels any pending poll.
                if ("00".equals(o.getCode())) {
                    AnalyticsTracker.trackCountEvent("appReceiveWechatOther", "微信生成码成功");
                    qrCodeSwept = GsonUtil.gsonToObject(o, QrCodeSwept.class);
                    showQrCode(qrCodeSwept);
                } else {
                    AnalyticsTracker.trackCountEvent("appReceiveWechatOther", "微信生成码失败" + o.getMessage());
                    showToast(o.getMessage());
                    qrCodeImage.setImageResource(R.mipmap.shoukuanzhanghao);
                    handler.removeMessages(0);
                }
            }
        });
    }

    /**
     * 显示收款码
     */
    private void showQrCode(QrCodeSwept qrCodeSwept) {
        // dismissProgress at the end of the method runs on every path, including after the catch
        // block.
        showProgress();
        if (qrCodeSwept != null) {
            String content = qrCodeSwept.getQrCode();
            // The order number is also copied into the parent's static extraText.
            orderNo = ReceivablesFragment_Parent.extraText = qrCodeSwept.getOrderNo();
            Bitmap logo = null;
            //生成二维码
            try {
                logo = QrCodeEncoder.createQrCode(content, qrWidth, qrHeight, wechatBitmap);
            } catch (Exception e) {
                dismissProgress();
                showToast("LOGO获取失败");
            }
            // If drawing with the logo threw an exception or returned null, the code is drawn
            // again without a logo.
            if (logo == null) {
                logo = QrCodeEncoder.createQrCode(content, qrWidth, qrHeight, null);
            }
            qrCodeImage.setImageBitmap(logo);
            // Starts the poll 5 seconds after the code is shown. The removal first keeps
            // redisplays of a cached code from creating a second loop.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        } else {
            showToast("生成失败，请重试！");
        }
        dismissProgress();
    }

    /**
     * 对收款二维码进行重新生成
     */
    private void refreshQrCode() {
        // The initial "0.00" never requests a code. For example, typing "15" becomes "15.00",
        // which differs from requestedAmount "0.00", so a new code is requested.
        if (Double.parseDouble(amount) > 0) {//金额大于0
            if (requestedAmount.equals(amount) && qrCodeSwept != null) {//请求收款码时的收款金额与当前的收款金额相同并且二维码对象不为null
                showQrCode(qrCodeSwept);
            } else {
                requestWxQrCode();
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
     * 查询交易状态
     */
    private void queryTransStatus() {
        Map<String, String> param = new HashMap<>();
        param.put("orderNo", orderNo);
        // The order number and this fixed type code are the query parameters.
        param.put("transTypeCode", "1205");
        NetWorks.QueryTransStatus(param, getContext(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData commonData) {
                // Success is the code equal to AppConfig.channel. For "03000002", and for any
                // other code, no new poll is posted, so polling ends.
                if (commonData.getCode().equals(AppConfig.channel)) {
                    QueryTransStatus status = GsonUtil.gsonToObject(commonData, QueryTransStatus.class);
                    handleTransStatus(status);//处理交易状态
                } else if (commonData.getCode().equals("03000002")) {//停止轮询
                    handler.removeMessages(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_baobei://报备
                // Acts only while the button text contains "报备". When wxLimited is set, the host
                // activity is closed instead of opening the merchant screen.
                if (baobeiButton.getText().toString().contains("报备")) {//报备
                    if (ReceivablesFragment_Parent.wxLimited) {
                        getActivity().finish();
                    } else {
                        Intent intent = new Intent(getActivity(), MerchantWechatActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.put_manoy:
                showInputDialog();
                break;
            case R.id.back_manoy://取消输入
                dismissInputDialog();
                break;
            case R.id.ok_manoy://确认输入
                String money = moneyInput.getText().toString();
                if (StringUtils.isEmpty(money)) {
                    showToast("收款金额不能为空！");
                    return;
                } else {
                    // Pads the amount to two decimals: "12." has 0 digits after the point and
                    // becomes "12.00"; "12.5" becomes "12.50"; "12" becomes "12.00"; "12.34" stays
                    // as it is. The text watcher caps decimals at 2, so no other case occurs.
                    if (money.contains(".")) {
                        int test = money.length() - 1 - (money.toString().indexOf("."));
                        if (test == 1) {
                            money += "0";
                        } else if (test == 0) {
                            money += "00";
                        }
                    } else {
                        money = money + ".00";
                    }
                }
                dismissInputDialog();
                // Re-confirming the same amount keeps the current code and its poll untouched.
                if (amount.equals(money))
                    return;
                amount = money;
                moneyLayout.setVisibility(View.VISIBLE);
                moneyText.setText("¥" + amount);
                putMoneyText.setText("修改");
                refreshQrCode();
                break;
            case R.id.yinlian_bank://查看银行卡
                if (ReceivablesFragment_Parent.settleCard == null) {
                    startActivity(new Intent(getActivity(), BankCardNewActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), BankCardGActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏对话框
     */
    private void dismissInputDialog() {
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
    }

    /**
     * 显示对话框
     */
    private void showInputDialog() {
        // A new dialog and input view are built on every open, so moneyInput always points to the
        // field in the latest dialog.
        inputDialog = new Dialog(getActivity(), R.style.CustomDialog);
        inputDialog.setContentView(createInputView());
        inputDialog.show();
        inputDialog.setCanceledOnTouchOutside(false);
        // Window attributes are applied after show(): the dialog is pinned to the bottom at full
        // width.
        Window win = inputDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);        //可以设置显示的位置
        WindowManager.LayoutParams lp = win.getAttributes();  //获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;      //宽度充满全屏
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   //高度自适应
        win.setAttributes(lp);
    }

    /**
     * 创建对话框的界面
     */
    private View createInputView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_money, null);
        view.findViewById(R.id.back_manoy).setOnClickListener(this);
        view.findViewById(R.id.ok_manoy).setOnClickListener(this);
        moneyInput = (EditText) view.findViewById(R.id.manoy);
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "." alone becomes "0.". Each setText calls this method again with the new
                // text, which matches no branch, so it does not loop.
                if (s.length() == 1 && s.toString().equals(".")) {
                    moneyInput.setText("0.");
                    moneyInput.setSelection(2);
                } else if (s.length() == 2 && s.charAt(0) == '0' && s.charAt(1) != '.') {//以0开头时自动补小数点
                    moneyInput.setText("0." + s.charAt(1));
                    moneyInput.setSelection(2);
                    moneyInput.setSelection(s.length() + 1);
                } else if (s.toString().contains(".") && s.length() - 1 - (s.toString().indexOf(".")) > 2) {//点后面只允许输入2位数字
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    moneyInput.setText(s);
                    moneyInput.setSelection(s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /**
     * 保存截屏(收款二维码)
     */
    private void saveScreenshot() {
        // The timestamp in the file name keeps repeated saves from sharing a name.
        String imageName = "/screen_cut" + StringUtils.getTimestamp();
        // The drawing cache must be enabled for getDrawingCache to return a bitmap of the layout.
        // It is disabled again after saving to release that bitmap.
        screenCutLayout.setDrawingCacheEnabled(true);
        // A message is shown only when saveBitmap reports success; a failed save shows nothing.
        if (FileSaveUtils.saveBitmap(screenCutLayout.getDrawingCache(), imageName, getContext())) {
            showToast("收款码保存成功！");
        }
        screenCutLayout.setDrawingCacheEnabled(false);
    }
}
