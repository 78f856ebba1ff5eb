/*
 * Lets a user buy or renew a membership card by picking a card type and a bank card, then paying
 * with a six-digit payment password. If the chosen bank card needs re-signing, an SMS check comes
 * first. Card types load once in onCreate, while the bank-card list and the pay-password status
 * reload on every onResume. A successful purchase request returns an order number, and a handler
 * then polls the order status every five seconds. A "DATA_REFRESH" broadcast can deliver the same
 * status object, and both routes end in handleOrderStatus. Location and IP address are gathered in
 * the background and read only when the order is submitted.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.MemberCardBean;
import com.bellebex.youyi.common.bean.MerchantSignSms;
import com.bellebex.youyi.common.bean.PayPwdStatus;
import com.bellebex.youyi.common.bean.QrCodeSwept;
import com.bellebex.youyi.common.bean.QueryTransStatus;
import com.bellebex.youyi.common.bean.UndersignCardPack;
import com.bellebex.youyi.common.bean.UndersignCardPackList;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.LocationHelper;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.common.uitls.paypass.PasswordKeypad;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.mine.setting.ResetPayPasswordActivity;
import com.bellebex.youyi.ui.adapter.BankCardAdapter;
import com.bellebex.youyi.ui.adapter.MemberCardAdapter;
import com.bellebex.youyi.ui.view.CountDownHelper;
import com.bellebex.youyi.ui.view.TopView;
import com.bellebex.youyi.ui.view.msgkeypad.MsgCodeKeypad;
import com.bellebex.youyi.ui.view.msgkeypad.MsgCodeKeypadListener;
import com.pelritra.library.alipaykeypad.PasswordCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberBuyActivity extends BaseActivity implements View.OnClickListener {

    private TopView topView;
    private RelativeLayout headLayout;
    private TextView realNameView,userNameView;
    private GridView gridView;
    private ListView bankListView;
    private MemberCardAdapter gridAdapter;
    private BankCardAdapter bankAdapter;
    /**
     * True when the "isMember" intent extra is nonzero. It switches the title, the header's
     * visibility and every analytics label between renewal and purchase.
     */
    private boolean isMember = false;
    /**
     * Replaced as a whole by loadMemberCardTypes. A grid click indexes straight into this list, so
     * it must line up with what the adapter shows.
     */
    private List<MemberCardBean> cardTypes = new ArrayList<>();
    /**
     * Shared with bankAdapter. After a load, the last element is a placeholder with viewType 1 for
     * adding a card, so real cards sit at indices 0 to size-2.
     */
    private List<UndersignCardPack> cardPacks = new ArrayList<>();
    /**
     * Both selections stay null until the user taps a card type, or until the bank list loads with
     * at least one card. The commit button refuses to go on while either is null.
     */
    private MemberCardBean selectedCard;
    private UndersignCardPack selectedPack;
    private Button commitButton;
    private PasswordKeypad passwordKeypad;
    private MsgCodeKeypad msgCodeKeypad;
    /**
     * Decides which reset mode onForgetPassword opens.
     */
    private boolean payPwdSet = false;
    /**
     * Holds the response of the last successful re-sign SMS request. Its order number is required
     * by confirmSmsCode.
     */
    private MerchantSignSms signSms;
    /**
     * orderNo comes from the last successful purchase and is sent by queryOrderStatus. The
     * location strings are filled by onLocationReceived and stay empty until a fix arrives.
     */
    private String orderNo = "", city = "", province = "", addrStr = "", locationDescription = "";
    /**
     * When orderPending is true, a success status only sets successFlag to 1; it does not report,
     * toast or finish.
     */
    private boolean orderPending = false;
    private int successFlag = 0;
    private LocationHelper locationHelper;
    /**
     * Set asynchronously by the IP lookup, so it can still be null at submission. latitude and
     * longitude stay 0.0 until a location fix.
     */
    private String ipAddress;
    private double latitude, longitude;

    /**
     * A message with what 0 triggers one status query. Polling continues only because
     * handleOrderStatus re-posts what 0 after 5000 ms for states 0 and 1. Removing that message
     * stops the loop.
     */
    @SuppressLint("HandlerLeak")
    Handler queryHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what==0){
                queryOrderStatus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_buy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered with an export flag. RECEIVER_NOT_EXPORTED
            // limits delivery to broadcasts sent from this app.
            registerReceiver(refreshReceiver, new IntentFilter("DATA_REFRESH"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, new IntentFilter("DATA_REFRESH"));
        }
        // A missing extra defaults to 0, which means purchase mode; any other value means renewal.
        isMember = getIntent().getIntExtra("isMember", 0) == 0 ? false : true;
        initLocation();
        // Only the success callback is handled. If the lookup fails or is still pending, ipAddress
        // stays null and goes into the purchase parameters as null.
        DeviceUtils2.getIpAddress(false, new AccountApi.DataCallback() {
            @Override
            public void onSuccess(Object obj) {
                ipAddress = (String) obj;
            }
        });
        // initViews must run before initData, because the card-type callback uses gridAdapter and
        // gridView created there. The keypads are built here so they exist before any click can
        // show them.
        initViews();
        initPasswordKeypad();
        initMsgCodeKeypad();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isMember)
            AnalyticsTracker.trackPageStart("提现会员续费");
        else
            AnalyticsTracker.trackPageStart("提现会员购买");
        // Queries whether a payment password is set and updates payPwdSet. Running on each resume
        // picks up changes made on the reset screen.
        initProgressDialog();
        // Reloading on every resume makes a card added in AddUndersignCardActivity appear on
        // return. It also resets the selection to the first card.
        loadUndersignCardPacks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isMember)
            AnalyticsTracker.trackPageStart("提现会员续费");
        else
            AnalyticsTracker.trackPageStart("提现会员购买");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates. onLocationReceived may already have stopped them once a province
        // was known.
        locationHelper.stop();
    }

    private void initData(){
        loadMemberCardTypes();
    }

    private void initViews(){
        topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        realNameView = (TextView) findViewById(R.id.real_name);
        userNameView = (TextView) findViewById(R.id.user_name);
        gridView = (GridView) findViewById(R.id.gridview);
        bankListView = (ListView) findViewById(R.id.bank_listview);
        gridAdapter = new MemberCardAdapter(this, cardTypes);
        gridView.setAdapter(gridAdapter);
        // Stores the tapped card type, shows its offer amount on the pay button and marks the
        // position. notifyDataSetInvalidated makes the grid redraw the highlight. For example,
        // tapping index 2 selects cardTypes.get(2).
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            selectedCard = cardTypes.get(i);
            commitButton.setText("立即付款 ¥" + selectedCard.getWithdrawcardOfferAmount());
            gridAdapter.setSelectedPosition(i);
            gridAdapter.notifyDataSetInvalidated();
        });

        bankAdapter = new BankCardAdapter(this, cardPacks);
        bankListView.setAdapter(bankAdapter);
        bankAdapter.setOnMyItemClickListener(position -> {
            // the last item is the "add card" entry
            if(position == cardPacks.size()-1){
                startActivity(new Intent(this, AddUndersignCardActivity.class));
            }else {
                // Keeps selection exclusive by flagging only the tapped item. setPacks then pushes
                // the updated list to the adapter.
                for (int i = 0; i < cardPacks.size(); i++) {
                    if (i == position) {
                        cardPacks.get(i).setSelect(true);
                    } else {
                        cardPacks.get(i).setSelect(false);
                    }
                }
                selectedPack = cardPacks.get(position);
                bankAdapter.setPacks(cardPacks);
            }
        });

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        if(isMember){
            headLayout.setVisibility(View.GONE);
            topView.setTitleText("会员续费");
        }else{
            topView.setTitleText("提现会员");
            headLayout.setVisibility(View.VISIBLE);
            showRealName();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.btn_commit:
                // Both selections are needed, because submission reads the card type and the bank
                // card UUID.
                if(selectedCard ==null || selectedPack==null) {
                    showToast("请选择购买的套餐或者添加银行卡");
                } else {
                    // Only the value "1" forces SMS re-signing first. null, empty or any other
                    // value goes straight to the password keypad.
                    if( !StringUtils.isEmpty(selectedPack.getIsNeedReSigning()) && selectedPack.getIsNeedReSigning().equals("1") )
                        showMsgCodeKeypad();
                    else
                        showPasswordKeypad();
                }
                break;
        }
    }

    /**
     * Sends the current orderNo. A response code equal to AppConfig.channel is treated as success,
     * parsed and handed to handleOrderStatus. Code "03000002" only removes pending poll messages
     * and leaves the progress dialog as is. Any other code, or an error, dismisses progress;
     * nothing re-posts, so polling ends.
     */
    private void queryOrderStatus(){
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        NetWorks.OrderStatusQuery(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if(data.getCode().equals(AppConfig.channel)){
                    QueryTransStatus status = GsonUtil.gsonToObject(data, QueryTransStatus.class);
                    handleOrderStatus(status);
                }else if(data.getCode().equals("03000002")){
                    queryHandler.removeMessages(0);
                }else {
                    dismissProgress();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgress();
            }
        });
    }

    private void handleOrderStatus(QueryTransStatus status){
//                    订单状态 0初始化1处理中2交易成功3交易超时4重新付款5交易失败
        if(status.getOrderStatus().equals("0") || status.getOrderStatus().equals("1") ){
            // States 0 and 1 are not final, so another query is scheduled in five seconds. The
            // progress dialog stays up meanwhile.
            queryHandler.sendEmptyMessageDelayed(0,5000);
        }else if(status.getOrderStatus().equals("2")){
            dismissProgress();
            if(orderPending) {
                successFlag = 1;
            }else {
                reportPayResult(true,"成功");
                showToast("支付成功！");
                finish();
            }
        }else if(status.getOrderStatus().equals("3")){
            dismissProgress();
            reportPayResult(false,"支付超时");
            showToast("支付超时");
        }else if(status.getOrderStatus().equals("4")){
            dismissProgress();
            reportPayResult(false,"重新付款");
            showToast("重新付款");
        }else if(status.getOrderStatus().equals("5")){
            dismissProgress();
            reportPayResult(false,status.getRespMsg());
            showToast(status.getRespMsg());
        }
    }

    /**
     * Parses the selected card's offer amount with Double.valueOf for the analytics event. The
     * label differs between renewal and purchase.
     */
    private void reportPayResult(boolean result, String resultCause){
        if(isMember)
            AnalyticsTracker.trackWithdrawal("会员卡续费", Double.valueOf(selectedCard.getWithdrawcardOfferAmount()), result, resultCause);
        else
            AnalyticsTracker.trackWithdrawal("会员卡购买", Double.valueOf(selectedCard.getWithdrawcardOfferAmount()), result, resultCause);
    }

    /**
     * Builds the purchase request from the two selections, the password, and device and location
     * data. Code "00" means an order was created: its number is stored and polling starts after
     * five seconds, with progress still shown until a final status. Any other code, or an error,
     * dismisses progress.
     */
    private void submitMemberBuy(String pwd){
        showProgress();
        Map params = new HashMap<>();
        params.put("withdrawCardType", selectedCard.getWithdrawcardType());
        params.put("cardNo",selectedPack.getBankCardUuid());
        params.put("payPwd",pwd);
        params.put("ipMsg", ipAddress);
        // Joins the address and the location description with no separator. Both are empty if no
        // fix has arrived.
        params.put("localDetailAddress", addrStr + locationDescription );
        params.put("networkType", DeviceUtils2.getNetworkType(this) );
        params.put("deviceType",DeviceUtils2.getDeviceType());
        params.put("osVersion",DeviceUtils2.getOsVersion());
        // String concatenation of a double gives, for example, "0.0" before any fix.
        params.put("longitude",""+longitude);
        params.put("latitude",""+latitude);
        NetWorks.WithdrawMemberBuy(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                AnalyticsTracker.trackCountEvent("appMemberBuy", data.getMessage());
                if(data.getCode().equals("00")){
                    QrCodeSwept swept = GsonUtil.gsonToObject(data,QrCodeSwept.class);
                    orderNo = swept.getOrderNo();
                    queryHandler.sendEmptyMessageDelayed(0, 5000);
                }else{
                    dismissProgress();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgress();
            }
        });
    }

    private void initPasswordKeypad() {
        passwordKeypad = new PasswordKeypad();
        // The keypad collects six digits, and onPasswordConfirmed checks again that the trimmed
        // input is exactly six characters. For example, "12345" is rejected with a toast and
        // nothing is submitted.
        passwordKeypad.setPasswordCount(6);
        passwordKeypad.setOnPasswordListener(new PasswordCallback() {
            @Override
            public void onPasswordConfirmed(String charSequence) {
                String s = charSequence.toString().trim();
                if (StringUtils.isEmpty(s) || s.length() != 6) {
                    showToast("请输入正确的支付密码！");
                    return;
                }
                submitMemberBuy(s );
            }

            @Override
            public void onPasswordItemsConfirmed(ArrayList<String> items) {
            }

            @Override
            public void onForgetPassword() {
                // Passes type "7" when a payment password is already set, and "6" otherwise, to
                // the reset screen.
                if (payPwdSet)
                    startActivity(new Intent(MemberBuyActivity.this, ResetPayPasswordActivity.class).putExtra("type", "7"));
                else
                    startActivity(new Intent(MemberBuyActivity.this, ResetPayPasswordActivity.class).putExtra("type", "6"));
            }

            @Override
            public void onPasswordCorrectly() {
                passwordKeypad.dismiss();
            }
        });
    }
    private void showPasswordKeypad() {
        // Shows the fragment only when it is not both added and visible, so a repeated tap does
        // not stack a second copy.
        if(!passwordKeypad.isAdded() || !passwordKeypad.isVisible())
            passwordKeypad.show(getSupportFragmentManager(), "PasswordKeypad");
    }

    private void initMsgCodeKeypad() {
        msgCodeKeypad = new MsgCodeKeypad();
        // A code entry is accepted only at exactly six characters after trimming. A send request
        // from the keypad asks for a fresh SMS.
        msgCodeKeypad.setListener(new MsgCodeKeypadListener() {
            @Override
            public void onCodeEntered(CharSequence charSequence) {
                String s = charSequence.toString().trim();
                if (StringUtils.isEmpty(s) || s.length() != 6) {
                    showToast(getString(R.string.please_input_auth_code));
                    return;
                }
                confirmSmsCode(s);
            }

            @Override
            public void onSendRequested(CountDownHelper sender) {
                sendResignSms();
            }
        });
    }

    /**
     * Needs signSms from an earlier successful sendResignSms, because its order number links the
     * entered code to that request. On "00" it closes the SMS keypad, marks the card as no longer
     * needing re-signing and opens the password keypad, so later commits go straight to the
     * password. Progress is dismissed in onCompleted or onError.
     */
    private void confirmSmsCode(String code) {
        if (signSms == null) {
            showToast("验证码获取成功后操作");
            return;
        }
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("bankCardUuid", selectedPack.getBankCardUuid());
        params.put("orderNo", signSms.getOrderNo());
        params.put("smsCode", code);
        params.put("isNeedSms", "1");
        NetWorks.MerchantReSign(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                AnalyticsTracker.trackCountEvent("appResignCard", data.getMessage());
                if ("00".equals(data.getCode())) {
                    if (msgCodeKeypad.isAdded() && msgCodeKeypad.isVisible())
                        msgCodeKeypad.dismiss();
                    refreshResigningState(selectedPack);
                    showPasswordKeypad();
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
    }

    /**
     * Scans only the rows currently visible in the list, and skips items with an empty UUID such
     * as the add-card placeholder. The row whose UUID matches gets selectedPack, with its flag set
     * to "0", written back at that index.
     */
    private void refreshResigningState(UndersignCardPack undersignCardPack) {
        int start = bankListView.getFirstVisiblePosition();
        int end = bankListView.getLastVisiblePosition();
        for (; start <= end; start++) {
            UndersignCardPack temp = (UndersignCardPack) bankListView.getItemAtPosition(start);
            if (StringUtils.isEmpty(temp.getBankCardUuid()))
                continue;
            if (temp.getBankCardUuid().equals(undersignCardPack.getBankCardUuid())) {
                selectedPack.setIsNeedReSigning("0");
                cardPacks.set(start, selectedPack);
            }
        }
    }
    /**
     * On first show it sets the masked phone number as the message and requests an SMS at once.
     * Later resends come through onSendRequested.
     */
    private void showMsgCodeKeypad() {
        if (!msgCodeKeypad.isAdded() || !msgCodeKeypad.isVisible()) {
            msgCodeKeypad.setMessage(selectedPack.getMobileMask());
            msgCodeKeypad.show(getSupportFragmentManager(), "MsgCodeKeypad");
            sendResignSms();
        }
    }

    /**
     * Success means the code equals AppConfig.channel. The result is stored in signSms and the
     * keypad countdown starts. On any other code, signSms keeps its earlier value.
     */
    private void sendResignSms() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("bankCardUuid", selectedPack.getBankCardUuid());
        NetWorks.MerchantReSignSms(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast("验证码已发送，请注意查收！");
                    signSms = GsonUtil.gsonToObject(data, MerchantSignSms.class);
                    msgCodeKeypad.startCountdown();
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
    }

    /**
     * Sends no parameters. On "00" the parsed list replaces cardTypes and goes to the adapter;
     * setting the adapter again rebuilds the grid. A null or empty result only shows a toast and
     * the adapter keeps its earlier cards.
     */
    private void loadMemberCardTypes(){
        NetWorks.MemberCardTypeQuery(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if(data.getCode().equals("00")){
                    cardTypes = GsonUtil.gsonToObjectList(data, MemberCardBean.class);
                    if(cardTypes == null || cardTypes.size() == 0){
                        showToast("查询失败");
                    }else {
                        gridAdapter.setCards(cardTypes);
                        gridView.setAdapter(gridAdapter);
                    }
                }
            }
        });
    }

    /**
     * Fetches the first page of up to 100 cards. The shared list is cleared and refilled in place,
     * so bankAdapter keeps the same reference. The first real card is preselected. For example,
     * two cards give a size of 3 with selectedPack at index 0.
     */
    private void loadUndersignCardPacks() {
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "1");
        params.put("pageSize", "100");
        NetWorks.GetUndersignCardPack(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    UndersignCardPackList list = GsonUtil.gsonToObject(data, UndersignCardPackList.class);
                    cardPacks.clear();
                    cardPacks.addAll(list.getList());

                    if (cardPacks.size() > 0) {
                        for (int i=0 ;i < cardPacks.size(); i++){
                            if (i == 0)
                                cardPacks.get(i).setSelect(true);
                            else
                                cardPacks.get(i).setSelect(false);
                        }
                        selectedPack = cardPacks.get(0);
                    }

                    // trailing placeholder item for adding a new card
                    UndersignCardPack temp = new UndersignCardPack();
                    temp.setViewType(1);
                    cardPacks.add(temp);
                    bankAdapter.setPacks(cardPacks);

                }
            }
        });
    }

    /**
     * Uses the cached AppConfig.merchantDetail when present. Otherwise it asks AccountApi to fetch
     * it and reads the shared field again in the callback. The real name is written to both text
     * views.
     */
    private void showRealName(){
        if(AppConfig.merchantDetail!=null){
            realNameView.setText(AppConfig.merchantDetail.getRealName());
            userNameView.setText(AppConfig.merchantDetail.getRealName());
        }
        else{
            AccountApi.getInstance().queryMerchantDetail(this, new AccountApi.DataCallback() {
                @Override
                public void onSuccess(Object obj) {
                    if(AppConfig.merchantDetail!=null){
                        realNameView.setText(AppConfig.merchantDetail.getRealName());
                        userNameView.setText(AppConfig.merchantDetail.getRealName());
                    }
                }
            });
        }
    }

    /**
     * Despite the name, this only queries the pay-password status. An isSetPayPwd of 1 marks it as
     * set; a response code other than AppConfig.channel leaves payPwdSet unchanged.
     */
    public void initProgressDialog(){
        NetWorks.QueryMerchantPayPwdStatus(null, this, new CommDataObserver<CommonData> (this) {
            @Override
            public void onSuccess(CommonData data) {
                if (AppConfig.channel.equals(data.getCode())) {
                    PayPwdStatus payPwdStatus = GsonUtil.gsonToObject(data, PayPwdStatus.class);
                    if (payPwdStatus.getIsSetPayPwd() == 1) {
                        payPwdSet = true;
                    } else {
                        payPwdSet = false;
                    }
                }
            }
        });
    }

    /**
     * Parses the "msg" extra as a JSON QueryTransStatus and feeds it into the same state handling
     * that polling uses. A pushed status can therefore end the flow without waiting for the next
     * poll.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("DATA_REFRESH")){
                QueryTransStatus orderBean = new Gson().fromJson(intent.getStringExtra("msg"), QueryTransStatus.class);
                handleOrderStatus(orderBean);
            }
        }
    };

    private void initLocation() {
        locationHelper = new LocationHelper(this, location -> onLocationReceived(location));
    }

    /**
     * A null location is ignored. A server-error type shows a toast through runOnUiThread, because
     * the callback may arrive off the main thread. A fix with a city stores the address and
     * coordinates. An empty city stops the helper and reports failure.
     */
    private void onLocationReceived(BDLocation location){
        if (location == null || location.getLocType() == BDLocation.TypeServerError) {
            if (location == null) {
                return;
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                runOnUiThread(() -> showServerLocationFailed());
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                runOnUiThread(() -> showNetworkLocationFailed());
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                runOnUiThread(() -> showNoLocationData());
            }
        } else {
            if (!StringUtils.isEmpty(location.getCity())) {
                try {
                    province = location.getProvince();
                    city = location.getCity();
                    addrStr = location.getAddrStr();
                    locationDescription = location.getLocationDescribe();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // Updates stop only once a province is known. Until then, later fixes keep
                    // overwriting the stored fields.
                    if (!StringUtils.isEmpty(province))
                        locationHelper.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                locationHelper.stop();
                runOnUiThread(() -> showAddressFailed());
            }
        }
    }
    /**
     * This and the three helpers below each show one fixed toast. onLocationReceived calls them on
     * the UI thread.
     */
    private void showAddressFailed() {
        showToast("地址定位失败");
    }

    private void showServerLocationFailed() {
        showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
    }

    private void showNetworkLocationFailed() {
        showToast("网络不同导致定位失败，请检查网络是否通畅");
    }

    private void showNoLocationData() {
        showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");

    }

}
