/*
 * Shows a payment QR code and barcode for a chosen bank card and polls the server until that
 * payment settles. Creating the view starts the IP lookup and the location request, and
 * requestQrCode needs both results. onResume registers the status receiver and loads the cards,
 * which selects the first card and calls refreshPayment. Once a code is drawn, the handler polls
 * queryPayStatus (first after 5 seconds, then every 8) and rebuilds the code after three minutes.
 * handleStatus turns each status into another poll, a toast or the result page, and the paused and
 * pendingSuccess flags hold back a success until the page resumes.
 */
package com.bellebex.youyi.ui.fragment.main.wallet;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QrCodeSwept;
import com.bellebex.youyi.common.bean.QueryTransStatus;
import com.bellebex.youyi.common.bean.UndersignCardPack;
import com.bellebex.youyi.common.bean.UndersignCardPackList;
import com.bellebex.youyi.common.scan.QrCodeEncoder;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.LocationHelper;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.homepage.ReceivablesSuccessActivity;
import com.bellebex.youyi.ui.activity.mine.AddUndersignCardActivity;
import com.bellebex.youyi.ui.adapter.BankCardListAdapter;
import com.bellebex.youyi.ui.view.LongPressImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks three things: the drawn code (qrCodeSwept), the card it was drawn for (lastCard) and the
 * card the user picked (selectedCard); refreshPayment compares the last two to decide whether a
 * new code must be requested.
 */
public class PayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and kept for the fragment's lifetime, so views and listeners survive view
     * recreation.
     */
    private View rootView;
    private LongPressImageView qrCodeView;
    private ImageView barCodeView;
    private ImageView cardImage;
    private TextView cardName;
    private TextView cardNo;
    private UndersignCardPack lastCard;
    private UndersignCardPack selectedCard;
    /**
     * Cleared before each request, so after a failed request refreshPayment asks the server again
     * instead of redrawing a stale code.
     */
    private QrCodeSwept qrCodeSwept;
    private List<UndersignCardPack> cards;
    private Bitmap logoBitmap;
    /**
     * Order number of the code on screen; queryPayStatus sends it, so polling always checks the
     * most recently drawn code.
     */
    private String orderNo = "";
    private int queryCount = 0;
    protected Dialog bankDialog = null;
    /**
     * Filled asynchronously by the IP lookup callback; while it is empty, requestQrCode shows a
     * toast and returns without a request.
     */
    String sourceIp = "";
    private LocationHelper locationHelper;
    /**
     * While empty, requestQrCode restarts location instead of requesting a code.
     */
    private String address = "";
    private String locationDescribe = "";
    private double latitude, longitude;
    // 暂停期间支付成功时，回到页面后再打开结果页
    private boolean paused = false;
    /**
     * Set to 1 when a success status arrives while paused; cleared to 0 on both pause and resume,
     * so only a success seen during the latest pause is replayed.
     */
    private int pendingSuccess = 0;

    /**
     * Message 0 drives status polling and message 101 drives the three-minute code refresh; both
     * are removed in onDestroyView so neither callback runs after the view is gone.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 轮询查询付款结果
                queryPayStatus();
            } else if (msg.what == 101) {
                // Drops any queued poll so the old order is no longer queried while its
                // replacement is requested.
                handler.removeMessages(0);
                // 三分钟之后重新请求刷新二维码和条形码
                requestQrCode();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstanceState) {
        // The setup below runs only on the first call; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pay, container, false);
            // The lookup result arrives through the callback and is stored in sourceIp.
            DeviceUtils2.getIpAddress(false, value -> setSourceIp(value), 0);
            startLocation();
            initProgressDialog();
            initViews();
        }
        // A reused view can still be attached to its previous container, and adding a view that
        // already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void setSourceIp(Object obj) {
        sourceIp = (String) obj;
    }

    private void initProgressDialog() {
        // Centre logo for the QR code; showQrCode decodes it again if it is null.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_fukuan);
    }

    private void initViews() {
        qrCodeView = rootView.findViewById(R.id.iv_show_qrcode);
        barCodeView = rootView.findViewById(R.id.iv_show_EANcode);
        rootView.findViewById(R.id.yinlian_bank).setOnClickListener(this);
        rootView.findViewById(R.id.no_qrcode).setVisibility(View.VISIBLE);
        cardImage = rootView.findViewById(R.id.card_image);
        cardName = rootView.findViewById(R.id.card_name);
        cardNo = rootView.findViewById(R.id.card_no);

    }

    /**
     * Fetches up to 100 cards in one page. On code 00 with an empty list it shows the add-card
     * prompt; otherwise it selects the first card, shows its name, icon and last four mask
     * characters, and calls refreshPayment. Because onResume calls this every time, selectedCard
     * is reset to the first card whenever the page comes back.
     */
    private void loadCards() {
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", "1");
        map.put("pageSize", "100");
        NetWorks.GetUndersignCardPack(map, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    UndersignCardPackList list = GsonUtil.gsonToObject(data,
                            UndersignCardPackList.class);
                    if (list.getList() == null || list.getList().size() <= 0) {
                        cardImage.setImageResource(R.mipmap.icon_card);
                        cardName.setText("添加支付银行卡");
                    } else {
                        cards = list.getList();
                        selectedCard = cards.get(0);
                        String cardno = selectedCard.getBankAccountNoMask().trim();
                        cardName.setText(selectedCard.getBankName());
                        cardImage.setImageResource(PayUtils.getBankIcon(selectedCard.getBankName()));
                        // For a mask such as "****1234", substring(length - 4, length) keeps
                        // "1234", shown as "(1234)".
                        cardNo.setText("(" + cardno.substring(cardno.length() - 4, cardno.length()) + ")");
                        refreshPayment();
                    }
                }
            }
        });
    }


    /**
     * Builds a new LocationHelper whose callback is onLocation; requestQrCode calls this again
     * whenever no address is known yet.
     */
    private void startLocation() {
        dismissProgress();
        locationHelper = new LocationHelper(getActivity(), location -> onLocation(location));
    }

    /**
     * Only a non-empty address string is stored, together with its description and coordinates. A
     * null location is ignored, a server error posts a toast through runOnUiThread, and a location
     * without an address stops the helper and shows the address toast.
     */
    private void onLocation(BDLocation location) {
        if (location == null || location.getLocType() == BDLocation.TypeServerError) {
            if (location == null) {
                return;
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                getActivity().runOnUiThread(() -> showServerLocError());
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                getActivity().runOnUiThread(() -> showNetworkError());
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                getActivity().runOnUiThread(() -> showNoLocationData());
            }
        } else if (!StringUtils.isEmpty(location.getAddrStr())) {
            try {
                address = location.getAddrStr();
                locationDescribe = location.getLocationDescribe(); //获取位置描述信息
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Stops further updates once an address is held, so later fixes do not replace it.
                if (!StringUtils.isEmpty(address)) {
                    locationHelper.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            locationHelper.stop();
            getActivity().runOnUiThread(() -> showAddressError());
        }
    }

    private void showAddressError() {
        showToast("地址定位失败");
    }

    private void showServerLocError() {
        showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
    }

    private void showNetworkError() {
        showToast("网络不同导致定位失败，请检查网络是否通畅");
    }

    private void showNoLocationData() {
        showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
    }

    /**
     * Needs sourceIp and address to be non-empty, and reads selectedCard's UUID, so a card must be
     * selected. Any successful response hides the no-code placeholder. On code 00 the sweep is
     * parsed and drawn; other codes are only logged to analytics, and errors only dismiss the
     * progress dialog.
     */
    private void requestQrCode() {

        if (StringUtils.isEmpty(sourceIp)) {
            showToast("交易类型获取失败，请重试");
            dismissProgress();
            return;
        }
        if (StringUtils.isEmpty(address)) {
            showToast("定位失败，正在重新定位，请重试");
            startLocation();
            return;
        }
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("trxSourceIp", sourceIp);
        map.put("cardNo", selectedCard.getBankCardUuid());
        // Address and description are joined with no separator.
        map.put("localDetailAddress", address + locationDescribe);
        map.put("networkType", DeviceUtils2.getNetworkType(getActivity()));
        map.put("deviceType", DeviceUtils2.getDeviceType());
        map.put("osVersion", DeviceUtils2.getOsVersion());
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");

        // Records the card this request is for and clears the old code before the call, so a
        // failed response leaves qrCodeSwept null.
        lastCard = selectedCard;
        qrCodeSwept = null;

        NetWorks.GetPassiveSweepCode(map, getContext(), new CommDataObserver<CommonData>(getActivity()) {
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
                String code = data.getCode();
                rootView.findViewById(R.id.no_qrcode).setVisibility(View.GONE);

                if ("00".equals(code)) {
                    AnalyticsTracker.trackCountEvent("appPayment", "银联生成码成功");
                    qrCodeSwept = GsonUtil.gsonToObject(data, QrCodeSwept.class);
                    showQrCode(qrCodeSwept);
                } else {
                    AnalyticsTracker.trackCountEvent("appPayment", data.getMessage());
                }

            }
        });
    }

    /**
     * Draws the QR code, with the logo, and the barcode from the same string at the views' current
     * sizes, then updates the card labels from selectedCard. Polling restarts with a first query
     * after 5 seconds. The refresh is scheduled only if none is pending, so redrawing for a card
     * switch does not push the three-minute deadline back.
     */
    private void showQrCode(QrCodeSwept sweep) {

        if (sweep != null) {
            dismissProgress();
            String qrPath = sweep.getQrCode();
            orderNo = sweep.getOrderNo();

            if (logoBitmap == null) {
                logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_fukuan);
            }

            Bitmap qrcode = QrCodeEncoder.createQrCode(qrPath, qrCodeView.getWidth(), qrCodeView.getHeight(), logoBitmap);

            Bitmap barcode = QrCodeEncoder.createBarcode(qrPath, barCodeView.getWidth(), barCodeView.getHeight(), null);

            qrCodeView.setImageBitmap(qrcode);
            barCodeView.setImageBitmap(barcode);

            String cardNo = selectedCard.getBankAccountNoMask().trim();
            cardName.setText(selectedCard.getBankName());
            cardImage.setImageResource(PayUtils.getBankIcon(selectedCard.getBankName()));
            this.cardNo.setText("(" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")");

            queryCount = 0;
            // Removing first keeps at most one poll queued, for example when a card is reselected
            // while a poll is waiting.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
            if (!handler.hasMessages(101)) {
                handler.sendEmptyMessageDelayed(101, 3 * 60 * 1000);
            }
        } else {
            showToast("生成失败，请重试！");
            dismissProgress();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both message types are cleared; otherwise a delayed poll or refresh could touch views of
        // a destroyed layout.
        handler.removeMessages(0);
        handler.removeMessages(101);
    }

    /**
     * Asks for the status of orderNo. When the response code equals AppConfig.channel, the parsed
     * status goes to handleStatus, which decides whether to poll again. Any other code leaves no
     * poll queued, so polling stops until a code is drawn again or the receiver fires.
     */
    private void queryPayStatus() {
        Map<String, String> requestMap = new HashMap();
        // 订单交易流水号
        requestMap.put("orderNo", orderNo);
        // 交易类型
        requestMap.put("transTypeCode", "1219");

        NetWorks.QueryTransStatus(requestMap, getContext(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData data) {
                String code = data.getCode();

                // Ignores the result once the fragment has no activity, since the steps below
                // start activities and show toasts.
                if (getActivity() == null) return;

                // 判等的时候要使用字符串的 equals，不然是判断引用
                if (code.equals(AppConfig.channel)) {
                    QueryTransStatus status = GsonUtil.gsonToObject(data, QueryTransStatus.class);

                    handleStatus(status);
                } else if (code.equals("03000002")) {// 异常code，停止查询
                    handler.removeMessages(0);
                }
            }
        });
    }


    /**
     * Lists the cards in cards. Picking one sets selectedCard, calls refreshPayment and closes the
     * dialog; refreshPayment reuses the current code if the mask matches lastCard. The cancel and
     * add-card buttons are routed to onClick, which dismisses bankDialog, so the dialog must be
     * assigned before these buttons can be clicked.
     */
    private View createBankDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_select_bank, null);
        ListView listView = view.findViewById(R.id.listview);

        listView.setAdapter(new BankCardListAdapter(getContext(), cards));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                selectedCard = cards.get(pos);

                refreshPayment();
                bankDialog.dismiss();
            }
        });
        view.findViewById(R.id.pay_cancel).setOnClickListener(this);
        view.findViewById(R.id.add_card).setOnClickListener(this);

        return view;
    }

    /**
     * With no selected card, the bank row opens the add-card screen. Otherwise it builds a new
     * dialog each time, pinned to the bottom at full width; the window attributes are changed
     * after show().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yinlian_bank:
                if (selectedCard == null) {
                    startActivity(new Intent(getActivity(), AddUndersignCardActivity.class));
                } else {
                    bankDialog = new Dialog(getActivity(), R.style.CustomDialog);
                    bankDialog.setContentView(createBankDialogView());
                    bankDialog.show();
                    bankDialog.setCanceledOnTouchOutside(false);
                    Window bankView = bankDialog.getWindow();
                    bankView.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = bankView.getAttributes();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    bankView.setAttributes(lp);
                }
                break;
            case R.id.add_card:
                bankDialog.dismiss();
                startActivity(new Intent(getActivity(), AddUndersignCardActivity.class));
                break;
            case R.id.pay_cancel:
                bankDialog.dismiss();
                break;
        }
    }

    /**
     * Requests a new code when there is no card, no previous card, no code, or the selected mask
     * differs from lastCard's; otherwise it redraws the current code. Reselecting the same card
     * therefore only redraws and restarts polling, while a different card triggers a request.
     */
    private void refreshPayment() {

        // Both branches end by dismissing this progress dialog, through showQrCode, the request
        // callbacks, the early returns or startLocation.
        showProgress();

        if (selectedCard == null || lastCard == null ||
                !selectedCard.getBankAccountNoMask().equals(lastCard.getBankAccountNoMask()) ||
                qrCodeSwept == null) {

            requestQrCode();
        } else {
            showQrCode(qrCodeSwept);
        }
    }

    /**
     * Stops polling, unregisters the receiver that onResume registers, and marks the page paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(!isHidden()&&getUserVisibleHint()){
            AnalyticsTracker.trackPageEnd("付款");
        }

        handler.removeMessages(0);
        getActivity().unregisterReceiver(statusReceiver);
        paused = true;
        pendingSuccess = 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!isHidden()&&getUserVisibleHint()){
            AnalyticsTracker.trackPageStart("付款");
        }

        // Paired with the unregister in onPause; each resume registers it once for DATA_REFRESH
        // actions.
        getActivity().registerReceiver(statusReceiver,
                new IntentFilter("DATA_REFRESH"));
        loadCards();
        // Replays a success that handleStatus saw while paused, such as a poll or broadcast
        // response that arrived after onPause.
        if (paused && pendingSuccess == 1) {
            openResultPage(2, "恭喜您支付成功！");
        }
        paused = false;
        pendingSuccess = 0;
    }

    /**
     * Maps orderStatus: 0 or 1 polls again after 8 seconds. 2 reports success and opens the result
     * page with status 2, or only sets pendingSuccess while paused. 3 and 4 report a failure and
     * show a toast, and 5 reports the response message and opens the result page with status 5.
     * Any other value queues nothing, which ends polling.
     */
    private void handleStatus(QueryTransStatus status) {

        if (status.getOrderStatus().equals("0") || status.getOrderStatus().equals("1")) {
            handler.sendEmptyMessageDelayed(0, 8000);
        } else if (status.getOrderStatus().equals("2")) {
            if (paused) {
                pendingSuccess = 1;
            } else {
                reportPayResult(status.getOrderAmount(), true, "成功");
                openResultPage(2, "恭喜您支付成功！");
            }
        } else if (status.getOrderStatus().equals("3")) {
            reportPayResult(status.getOrderAmount(), false, "支付超时");
            showToast("支付超时");
        } else if (status.getOrderStatus().equals("4")) {
            reportPayResult(status.getOrderAmount(), false, "重新付款");
            showToast("重新付款");
        } else if (status.getOrderStatus().equals("5")) {
            reportPayResult(status.getOrderAmount(), false, status.getRespMsg());
            openResultPage(5, status.getRespMsg());
        }
    }


    /**
     * The status parameter carries the order amount passed by handleStatus. Double.valueOf parses
     * it, so a null or non-numeric amount throws.
     */
    private void reportPayResult(String status, boolean type, String msg) {
        AnalyticsTracker.onPayResult("付款码", Double.valueOf(status), type, msg);
    }

    /**
     * Drops any queued poll and queries at once, so the result still goes through handleStatus and
     * the same paused handling.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 结果变化以广播的形式通知过来，以服务端查询的结果为准
            if ("DATA_REFRESH".equals(intent.getAction())) {
                handler.removeMessages(0);
                queryPayStatus();
            }
        }
    };

    /**
     * Opens the result screen with the given status code and message. The flags clear activities
     * above an existing instance and reuse it if it is on top. The host activity is then finished
     * through ActivityStack.
     */
    void openResultPage(int status, String msg) {
        Intent intent = new Intent(getActivity(), ReceivablesSuccessActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("titlename", "支付结果")
                .putExtra("paystatus", status)
                .putExtra("msg", msg);
        startActivity(intent);
        ActivityStack.getInstance().finishActivity(getActivity());
    }

}
