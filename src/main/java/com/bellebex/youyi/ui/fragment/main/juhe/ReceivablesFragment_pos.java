/*
 * Drives card collection with a Bluetooth card reader for a merchant. onResume asks the server for
 * the report status, and refreshButtonState then picks the screen to show: report, bind, connect,
 * or amount entry. Connecting runs as a chain: queryTerminals matches the reader's serial in the
 * terminal list, connectDevice pairs over Bluetooth, then updateParams, mposSignIn, loadMasterKey
 * and loadWorkKeys load keys into the reader. Only then does the amount form appear. A confirmed
 * amount is read from the card on a worker thread, then queryMerchantLocation fills the shared
 * PosData singleton and goSignature opens the signature screen.
 */
package com.bellebex.youyi.ui.fragment.main.juhe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.DeviceBean;
import com.bellebex.youyi.common.bean.DeviceBeanInfo;
import com.bellebex.youyi.common.bean.MposSignInBean;
import com.bellebex.youyi.common.bean.MposSignInKeyInfo;
import com.bellebex.youyi.common.bean.ParamsUpdateBean;
import com.bellebex.youyi.common.bean.PosData;
import com.bellebex.youyi.common.bean.QueryNeedSupplyStatus;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.LocationHelper;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.mine.BankCardGActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardNewActivity;
import com.bellebex.youyi.ui.activity.mpos.BindPosDeviceActivity;
import com.bellebex.youyi.ui.activity.mpos.MerchantInsertPosActivity;
import com.bellebex.youyi.ui.activity.mpos.SearchBluetoothActivity;
import com.bellebex.youyi.ui.activity.mpos.SignaturePadActivity;
import com.bellebex.youyi.ui.view.LongPressImageView;
import com.mf.mpos.result.SuccessFlag;
import com.mf.mpos.types.PosConstants;
import com.mf.mpos.types.Config;
import com.mf.mpos.result.CardReadResult;
import com.sobot.chat.core.http.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//mpos收钱版
public class ReceivablesFragment_pos extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView hintText;
    private TextView posText;
    private TextView snNoText;
    private TextView cardName;
    private TextView cardNo;
    /**
     * Terminal whose body number matched the reader's serial in queryTerminals; updateParams and
     * mposSignIn stop with a toast while it is null.
     */
    private DeviceBeanInfo selectedDevice;
    private ProgressDialog progressDialog2;
    /**
     * Set by queryReportStatus when the server status is "0" or "3"; when true, refreshButtonState
     * shows the report screen whatever the device state is.
     */
    private boolean posReported = false;
    /**
     * True when the last successful terminal query returned no terminals, which makes
     * refreshButtonState offer binding. A successful bind result (request 102) clears it.
     */
    private boolean terminalListEmpty = false;
    private Button reportButton;
    private Button posButton;
    private LinearLayout posInputLayout;
    private RelativeLayout posReceiveLayout;
    private RelativeLayout yinlianBankLayout;
    private LongPressImageView qrCodeImage;
    private EditText amountInput;
    private LocationHelper locationHelper;
    /**
     * Area that the location maps to. It is loaded from the account store for the merchant, or
     * resolved later by searchArea. Both goSignature and queryMerchantLocation need it to be
     * non-null.
     */
    private Area area;
    private Timer timeoutTimer;
    private ImageView cardImage;
    /**
     * Amount in yuan as text with two decimals, for example "12.50". It is set only when the
     * amount is confirmed, and it is read by readCard and goSignature.
     */
    private String payAmount = "0.00";
    private double longitude, latitude;
    private String city = "";
    private String province = "";
    private String address = "";
    private String locationDesc = "";
    private List<DeviceBeanInfo> terminalList = new ArrayList<DeviceBeanInfo>();
    /**
     * Reset to false at the start of every terminal query and set when the serial matches a listed
     * terminal. In refreshButtonState it decides between the amount form and the connect prompt.
     */
    private boolean deviceMatched = false;
    /**
     * Card data copied from the last successful read in handleTransResult and passed on to PosData
     * in goSignature.
     */
    private String cardNumber = "", track2 = "", track3 = "", period = "", randomNum = "";
    /**
     * Serial of the connected reader. It is sent to PosData as the terminal number.
     */
    private String deviceSn;
    private String crdNum = "";
    private String icData = "";
    /**
     * Nothing in this class assigns it, so goSignature always passes an empty PIN block.
     */
    private String pinBlock = "";
    /**
     * Key set returned by sign-in. loadMasterKey and loadWorkKeys read their hex keys and check
     * values from it.
     */
    private MposSignInKeyInfo keyInfo;

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) {
            AnalyticsTracker.trackPageStart("mpos收款页");
        }

        // The status is queried again on every resume, so the screen reflects a report or bind
        // done in another activity.
        queryReportStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden() && getUserVisibleHint()) {
            AnalyticsTracker.trackPageEnd("mpos收款页");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the views and listeners are set up
        // only once.
        if (rootView == null) {
            if (AppConfig.merchantDetail != null) {
                // A stored Area for this merchant number means the location is already known;
                // initViews then copies it from the parent fragment instead of locating again.
                area = (Area) ChanJetApplication.accountStore.get(AppConfig.merchantDetail.getMerchantNo());
            }
            rootView = inflater.inflate(R.layout.fragment_receivables_mpos, container, false);
            initViews();
        }
        // The cached view may still be attached to an earlier container, and adding it again would
        // fail, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        if (area != null) {
            province = ReceivablesFragment_Parent.provinceName;
            city = ReceivablesFragment_Parent.cityName;
            address = ReceivablesFragment_Parent.addressStr;
            locationDesc = ReceivablesFragment_Parent.locationDesc;
            longitude = ReceivablesFragment_Parent.longitude;
            latitude = ReceivablesFragment_Parent.latitude;
        } else {
            initLocation();
        }
        qrCodeImage = (LongPressImageView) rootView.findViewById(R.id.iv_show_qrcode);
        reportButton = (Button) rootView.findViewById(R.id.btn_baobei);
        reportButton.setOnClickListener(this);
        hintText = (TextView) rootView.findViewById(R.id.tv_showtext);
        posReceiveLayout = (RelativeLayout) rootView.findViewById(R.id.ll_pos_receive);
        posInputLayout = (LinearLayout) rootView.findViewById(R.id.ll_pos_input);
        snNoText = (TextView) rootView.findViewById(R.id.tv_pos_snno);
        amountInput = (EditText) rootView.findViewById(R.id.pos_inputmanoy);
        posButton = (Button) rootView.findViewById(R.id.btn_pos_);
        posText = (TextView) rootView.findViewById(R.id.tv_postext);
        // Keeps the amount field in yuan with at most two decimals. Every setText call fires this
        // watcher again, and the new text then passes through untouched.
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A lone "." becomes "0." with the cursor after the point.
                if (charSequence.length() == 1 && charSequence.toString().equals(".")) {
                    amountInput.setText("0.");
                    amountInput.setSelection(2);
                } else if (charSequence.length() == 2 && charSequence.charAt(0) == '0' && charSequence.charAt(1) != '.') {
                    amountInput.setText("0." + charSequence.charAt(1));
                    amountInput.setSelection(2);
                    amountInput.setSelection(charSequence.length() + 1);
                } else if (charSequence.toString().contains(".")) {
                    // Number of characters after the point. With "3.456" that is 3, so the text is
                    // cut to "3.45" and the cursor moves to the end.
                    int len = charSequence.length() - 1 - charSequence.toString().indexOf(".");
                    if (len > 2) {
                        charSequence = charSequence.toString().subSequence(0,
                                charSequence.toString().indexOf(".") + 3);
                        amountInput.setText(charSequence);
                        amountInput.setSelection(charSequence.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        posButton.setOnClickListener(this);
        yinlianBankLayout = (RelativeLayout) rootView.findViewById(R.id.yinlian_bank);
        yinlianBankLayout.setOnClickListener(this);
        cardImage = (ImageView) rootView.findViewById(R.id.card_image);
        cardName = (TextView) rootView.findViewById(R.id.card_name);
        cardNo = (TextView) rootView.findViewById(R.id.card_no);
        // With no settlement card the row invites the user to add one. Otherwise it shows the bank
        // name, its icon and the last four digits, for example "(1234)" for an account ending in
        // 1234, which assumes at least four characters.
        if (ReceivablesFragment_Parent.settleCard == null) {
            cardImage.setImageResource(R.mipmap.icon_card);
            cardName.setText("添加结算银行卡");
        } else {
            String cardNo1 = ReceivablesFragment_Parent.settleCard.getBankAccountNo().trim();
            cardName.setText(ReceivablesFragment_Parent.settleCard.getBankName());
            cardImage.setImageResource(PayUtils.getBankIcon(ReceivablesFragment_Parent.settleCard.getBankName()));
            cardNo.setText("(" + cardNo1.substring(cardNo1.length() - 4, cardNo1.length()) + ")");
        }
    }

    private void initLocation() {
        // Location updates arrive at onLocationResult until it stops the helper.
        locationHelper = new LocationHelper(getActivity(), bdLocation -> onLocationResult(bdLocation));
    }

    private void onLocationResult(BDLocation location) {
        // Results with a city are saved. An area search starts only when the province is also
        // present, and it stops further updates. A result with no city stops the helper and shows
        // a toast. The error types, handled below, each get their own toast, marshalled onto the
        // UI thread.
        if (location != null && location.getLocType() != BDLocation.TypeServerError) {
            if (!StringUtils.isEmpty(location.getCity())) {
                try {
                    province = location.getProvince();
                    city = location.getCity();
                    address = location.getAddrStr();
                    locationDesc = location.getLocationDescribe();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // searchArea trims the last character of the city, so this path always calls
                    // it with a non-empty city.
                    if (!StringUtils.isEmpty(province)) {
                        locationHelper.stop();
                        searchArea();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                locationHelper.stop();
                getActivity().runOnUiThread(() -> showAddressFailed());
            }
        } else if (location == null) {
            return;
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            getActivity().runOnUiThread(() -> showServerLocateFailed());
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            getActivity().runOnUiThread(() -> showNetworkLocateFailed());
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            getActivity().runOnUiThread(() -> showNoLocationData());
        }
    }

    private void showAddressFailed() {
        showToast("地址定位失败");
    }

    private void showServerLocateFailed() {
        showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
    }

    private void showNetworkLocateFailed() {
        showToast("网络不同导致定位失败，请检查网络是否通畅");
    }

    private void showNoLocationData() {
        showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
    }

    /**
     * Receives results from the connect thread and the timeout timer. Message 1 carries the reader
     * serial after a connect attempt, and message 2 is the 15-second timeout posted by
     * connectDevice.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The connect attempt has finished. On success the serial is shown and the key
                // setup chain starts with updateParams. On failure a dialog offers to search for
                // readers again.
                case 1:
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }
                    if (Config.isConnected()) {
                        String receiveSn = String.format(getResources().getString(R.string.receivesn), (String) msg.obj);
                        deviceSn = (String) msg.obj;
                        snNoText.setText(receiveSn);
                        updateParams();
                    } else {
                        showToast("连接失败");
                        DialogUtils.showCustomDialog(getActivity(), "提示",
                                "您所连接的设备号为：" + (String) msg.obj + "，连接失败。您可以重新连接或者重新搜索蓝牙连接！", "取消", "去搜索", () -> {
                            openSearch();
                        });
                    }
                    break;
                // Timeout: the progress dialog closes and the timer is cancelled.
                case 2:
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }
                    timeoutTimer.cancel();
                    break;
            }

        }

        private void openSearch() {
            // Request code 103 brings the chosen reader back to onActivityResult, which queries
            // the terminal list with its serial.
            ReceivablesFragment_pos.this.startActivityForResult(new Intent(getActivity(),
                    SearchBluetoothActivity.class).putExtra("isReceive", true), 103);
        }
    };

    /**
     * 按报备、绑定和蓝牙连接状态刷新界面
     */
    private void refreshButtonState() {
        // The report state overrides everything else. With posLimited set, the button text
        // contains "报备", so onClick finishes the activity instead of opening the report form.
        if (posReported) {
            qrCodeImage.setImageResource(R.mipmap.shoukuanzhanghao);
            posReceiveLayout.setVisibility(View.GONE);
            yinlianBankLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            if (ReceivablesFragment_Parent.posLimited) {
                reportButton.setVisibility(View.VISIBLE);
                reportButton.setText(getString(R.string.confirm_ding));
                hintText.setText(getString(R.string.need_insertposlimit));
            } else {
                reportButton.setText("立即报备");
                reportButton.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.need_insertpos));
            }
        } else if (!posReported && terminalListEmpty) {
            qrCodeImage.setImageResource(R.mipmap.shoukuanzhanghao);
            posReceiveLayout.setVisibility(View.GONE);
            yinlianBankLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            reportButton.setText("立即绑定");
            reportButton.setVisibility(View.VISIBLE);
            hintText.setText(getString(R.string.need_insertbindpos));
        } else if (!posReported && !terminalListEmpty) {
            // The connect prompt shows when no reader is connected, or when one is connected but
            // its serial did not match a terminal (deviceMatched false). Each case has its own
            // hint text.
            if (!Config.isConnected()) {
                qrCodeImage.setImageResource(R.mipmap.shoukuanzhanghao);
                yinlianBankLayout.setVisibility(View.GONE);
                posReceiveLayout.setVisibility(View.GONE);
                reportButton.setVisibility(View.VISIBLE);
                reportButton.setText("蓝牙连接");
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.need_open_bt));
            } else if (deviceMatched) {
                posInputLayout.setVisibility(View.VISIBLE);
                posText.setVisibility(View.GONE);
                posButton.setText("确定");
                reportButton.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                qrCodeImage.setVisibility(View.GONE);
                yinlianBankLayout.setVisibility(View.VISIBLE);
                posReceiveLayout.setVisibility(View.VISIBLE);
            } else {
                qrCodeImage.setImageResource(R.mipmap.shoukuanzhanghao);
                yinlianBankLayout.setVisibility(View.GONE);
                posReceiveLayout.setVisibility(View.GONE);
                reportButton.setVisibility(View.VISIBLE);
                reportButton.setText("蓝牙连接");
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.need_open_bt2));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled or failed results are ignored.
        if (resultCode != -1) return;
        // Request 102 is the bind screen. After a bind the terminal list is treated as non-empty,
        // so the connect prompt appears.
        if (requestCode == 102) {
            terminalListEmpty = false;
            refreshButtonState();
        } else if (requestCode == 103) {
            if (Config.isConnected()) {
                deviceSn = data.getStringExtra("ksn");
                String receiveSn = String.format(getResources().getString(R.string.receivesn),
                        data.getStringExtra("ksn"));
                snNoText.setText(receiveSn);
                // The model name argument is not used. queryTerminals always sends "MF60N".
                queryTerminals(deviceSn, "MF60N", "");
            } else {
                showToast("设备连接失败，请重新连接");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_baobei:
                // The action follows the button's current text as set by refreshButtonState:
                // report, bind, or connect.
                if (reportButton.getText().toString().contains("报备")) {
                    if (ReceivablesFragment_Parent.posLimited) {
                        getActivity().finish();
                    } else {
                        startActivity(new Intent(getActivity(), MerchantInsertPosActivity.class));
                    }
                } else if (reportButton.getText().toString().contains("绑定")) {
                    startActivityForResult(new Intent(getActivity(), BindPosDeviceActivity.class), 102);
                } else if (reportButton.getText().toString().contains("连接")) {
                    if (AppConfig.merchantDetail != null) {
                        // The serial and MAC address of the last matched reader are stored per
                        // merchant number. queryTerminals clears both when the serial no longer
                        // matches.
                        String ksn = ChanJetApplication.accountStore.getString(AppConfig.merchantDetail.getMerchantNo() + "mf60ksn", "");
                        String bluetoothMac = ChanJetApplication.accountStore.getString(AppConfig.merchantDetail.getMerchantNo() + "mf60ksn_macaddress", "");
                        // With both values saved, the app reconnects directly through
                        // queryTerminals and connectDevice. Otherwise the user picks a reader in
                        // the search screen.
                        if (StringUtils.isEmpty(ksn) || StringUtils.isEmpty(bluetoothMac)) {
                            startActivityForResult(new Intent(getActivity(), SearchBluetoothActivity.class)
                                    .putExtra("isReceive", true), 103);
                        } else {
                            queryTerminals(ksn, "MF60N", bluetoothMac);
                        }
                    } else {
                        startActivityForResult(new Intent(getActivity(), SearchBluetoothActivity.class)
                                .putExtra("isReceive", true), 103);
                    }
                }
                break;
            case R.id.btn_pos_:
                // Any card operation in progress on the reader is cancelled before the button
                // toggles between confirm and cancel.
                if (Config.isConnected()) {
                    Config.cancel();
                    if (posButton.getText().toString().contains("取消")) {
                        posInputLayout.setVisibility(View.VISIBLE);
                        posText.setVisibility(View.GONE);
                        posButton.setText("确定");
                    } else if (posButton.getText().toString().contains("确定")) {
                        // The amount is padded to two decimals: "12" becomes "12.00", "12.5"
                        // becomes "12.50", and "12." becomes "12.00". The watcher already limits
                        // it to at most two decimals.
                        String payCents = amountInput.getText().toString();
                        if (StringUtils.isEmpty(payCents)) {
                            showToast("收款金额不能为空！");
                            return;
                        } else {
                            if (payCents.contains(".")) {
                                int len = payCents.length() - 1 - payCents.toString().indexOf(".");
                                if (len == 1) {
                                    payCents = payCents + "0";
                                } else if (len == 0) {
                                    payCents = payCents + "00";
                                }
                            } else {
                                payCents = payCents + ".00";
                            }
                        }
                        payAmount = payCents;
                        posInputLayout.setVisibility(View.GONE);
                        posText.setVisibility(View.VISIBLE);
                        posButton.setText("取消");
                        posText.setText("请将银行卡贴于设备上");
                        // Reading the card blocks until a card is presented or the 60 passed as
                        // timeout runs out, so it runs off the UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                readCard(getString(R.string.open_pos));
                            }
                        }.start();
                    }
                } else {
                    showToast("请先连接设备...");
                    refreshButtonState();
                }
                break;
            case R.id.yinlian_bank:
                if (ReceivablesFragment_Parent.settleCard == null) {
                    startActivity(new Intent(getActivity(), BankCardNewActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), BankCardGActivity.class));
                }
                break;
        }
    }

    /**
     * Reads the card for the amount in payAmount. A read with no error continues to
     * handleTransResult only when the result's isSuccess() holds. Otherwise nothing further happens
     * and no message is shown.
     */
    void readCard(String op) {
        // Only the sale operation, named by the open_pos string, is handled. Any other value does
        // nothing.
        if (op.equals(getString(R.string.open_pos))) {
            // The yuan text is converted with PayUtils.yuanToCents and parsed as a long before
            // being passed to the reader.
            final CardReadResult transResult = Config.readCard(Long.parseLong(PayUtils.yuanToCents(payAmount)),
                    PosConstants.TransFunc.FUNC_SALE, 60, false);
            // An error code shows its display name in a toast on the UI thread.
            if (transResult.result.equals(PosConstants.ErrorCode.NOERROR)) {
                if (transResult.isSuccess()) {
                    handleTransResult(transResult);
                }
            } else {
                OkHttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("读卡失败：" + transResult.result.toDisplayName());
                    }
                });
            }
        }
    }

    private void handleTransResult(CardReadResult transResult) {
        // This runs on the card-reading thread, so the UI work below is posted to the UI thread.
        // The network call is made from here.
        if (transResult.result.equals(PosConstants.ErrorCode.NOERROR)) {
            cardNumber = transResult.pan;
            track2 = transResult.track2;
            track3 = transResult.track3 == null ? "" : transResult.track3;
            period = transResult.expiry;
            // The random value and the IC data are taken as text, because PosData keeps every
            // field as text.
            randomNum = transResult.randomData;
            crdNum = transResult.panSn;
            icData = transResult.icData;
            // Without a resolved area the payment cannot go on: location restarts and the card
            // must be read again.
            if (area == null) {
                OkHttpUtils.runOnUiThread(() -> {
                    showToast("定位失败,请重试");
                    initLocation();
                });
            } else {
                queryMerchantLocation();
            }
        }
    }

    private void goSignature() {
        if (area == null) {
            showToast("定位失败,请重试");
            initLocation();
            return;
        }
        // All transaction data goes into the PosData singleton, which the signature screen reads.
        // Fields from an earlier read stay there until they are overwritten.
        PosData.getPosData().setPayAmt(payAmount);
        PosData.getPosData().setCardNo(cardNumber);
        PosData.getPosData().setTermNo(deviceSn);
        PosData.getPosData().setTrack2(track2);
        PosData.getPosData().setTrack3(track3);
        PosData.getPosData().setRandom(randomNum);
        // Fixed media type code sent with every card read from this reader.
        PosData.getPosData().setMediaType("02");
        PosData.getPosData().setPeriod(period);
        PosData.getPosData().setCrdnum(crdNum);
        PosData.getPosData().setIcdata(icData);
        PosData.getPosData().setPinblk(pinBlock);
        // The IP address field takes the system config value kept by the parent fragment.
        PosData.getPosData().setIpaddress(ReceivablesFragment_Parent.sysConfigValue);
        PosData.getPosData().setLongitude(longitude);
        PosData.getPosData().setLatitude(latitude);
        // The detailed address is the province, city and street text joined with no separator.
        PosData.getPosData().setDetailAddress(province + city + address);
        PosData.getPosData().setCityNames(area.getAreaName());
        // Starts the signature screen with the PIN flag set to false and the reader model as tag.
        OkHttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getActivity(), SignaturePadActivity.class).putExtra("isNoPin", false).putExtra("TAG1", "MF60N"));
            }
        });
    }

    private void queryReportStatus() {
        AccountApi.getInstance().queryNeedSupplyStatus(getActivity(), new AccountApi.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                QueryNeedSupplyStatus bean = (QueryNeedSupplyStatus) data;
                if (bean != null) {
                    // Status "0" or "3" means a report is still needed. Any other value clears the
                    // flag. A null bean leaves the screen unchanged.
                    if (bean.getPosReportStatus().equals("0") ||
                            bean.getPosReportStatus().equals("3")) {
                        posReported = true;
                    } else {
                        posReported = false;
                    }
                    refreshButtonState();
                }
            }
        });
    }

    /*
     * 查询终端列表
     */
    private void queryTerminals(String ksn, String modelName, String bluetoothMac) {
        // Cleared before the request, so a failed or empty response leaves the reader unmatched.
        deviceMatched = false;
        Map<String, String> map = new HashMap();
        map.put("modelName", "MF60N");
        map.put("pageNo", "1");
        // Only the first page of up to 100 terminals is checked for the serial.
        map.put("pageSize", "100");
        NetWorks.TerminalList(map, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                // Runs after the response has been handled. A serial that matched no terminal
                // clears the saved serial and MAC address, so the next connect opens the search
                // screen.
                if (!StringUtils.isEmpty(ksn) && !deviceMatched) {
                    if (AppConfig.merchantDetail != null) {
                        ChanJetApplication.accountStore.putString(AppConfig.merchantDetail.getMerchantNo() + "mf60ksn",
                                "");
                        ChanJetApplication.accountStore.putString(AppConfig.merchantDetail.getMerchantNo() + "mf60ksn_macaddress",
                                "");
                    }
                    showToast("当前终端不匹配");
                }
            }

            @Override
            public void onSuccess(CommonData data) {
                // Response codes other than "00" leave terminalListEmpty and the screen as they
                // were.
                if ("00".equals(data.getCode())) {
                    DeviceBean bean = GsonUtil.gsonToObject(data, DeviceBean.class);
                    if (bean.getTerminalList() != null && bean.getTerminalList().size() > 0) {
                        terminalList = bean.getTerminalList();
                        terminalListEmpty = false;
                        // An empty serial only refreshes the list. With a serial, the first
                        // terminal whose body number equals it is chosen.
                        if (!StringUtils.isEmpty(ksn)) {
                            for (DeviceBeanInfo info : terminalList) {
                                if (ksn.equals(info.getBodyNo())) {
                                    selectedDevice = info;
                                    deviceMatched = true;
                                    // A saved MAC address means the reader must be connected
                                    // first, and the handler then calls updateParams. Without one
                                    // the reader is already connected from the search screen.
                                    if (!StringUtils.isEmpty(bluetoothMac)) {
                                        connectDevice(ksn, bluetoothMac);
                                    } else {
                                        updateParams();
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        terminalListEmpty = true;
                    }
                }
            }
        });
    }

    private void connectDevice(String ksn, String bluetoothMac) {
        // The dialog cannot be cancelled by the user. It closes on the handler's message 1 or 2,
        // or in the dismissProgress calls of later requests.
        progressDialog2 = ProgressDialog.show(getActivity(), getResources().getString(R.string.connecting),
                getResources().getString(R.string.waiting), true);
        // A 15-second watchdog that posts message 2 in case connecting hangs.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 15000);
        // Config.connect blocks, so it runs on its own thread. Its outcome reaches the handler as
        // message 1, which checks Config.isConnected again.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // An existing connection is dropped first, so the saved MAC address is the one
                // that gets connected.
                if (Config.isConnected()) Config.disconnect();
                Config.connect(bluetoothMac);
                Message msg = new Message();
                msg.obj = ksn;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void updateParams() {
        // Every step of key setup needs a matched terminal, because its body number is sent as the
        // terminal serial.
        if (selectedDevice == null) {
            showToast("当前设备不可用");
            return;
        }
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("transCode", "S29300");
        mapParams.put("traceNo", StringUtils.generateTraceNo());
        mapParams.put("termFactory", "44");
        // The terminal ID and merchant ID returned here go into PosData and are passed to sign-in.
        mapParams.put("termSn", selectedDevice.getBodyNo());
        NetWorks.ParamterUpdate(mapParams, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    ParamsUpdateBean pData = GsonUtil.gsonToObject(data, ParamsUpdateBean.class);
                    // The reply is checked at two levels: the transport code and then the business
                    // response code. Only a business failure shows its description.
                    if (pData.getRespCode().equals("00")) {
                        PosData.getPosData().setTermId(pData.getTermId());
                        PosData.getPosData().setMerchId(pData.getMerchId());
                        mposSignIn(pData);
                    } else {
                        showToast(pData.getRespDesc());
                    }
                }
            }
        });
    }

    private void mposSignIn(ParamsUpdateBean pData) {
        if (selectedDevice == null) {
            showToast("当前设备不可用");
            return;
        }
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("transCode", "S29000");
        mapParams.put("traceNo", StringUtils.generateTraceNo());
        // Sign-in uses the IDs assigned by the parameter update. On success the terminal key set
        // is stored in keyInfo.
        mapParams.put("termId", pData.getTermId());
        mapParams.put("merchId", pData.getMerchId());
        NetWorks.MposSignIn(mapParams, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    MposSignInBean sData = GsonUtil.gsonToObject(data, MposSignInBean.class);
                    if (sData.getRespCode().equals("00")) {
                        keyInfo = sData.getTermKeyInfo();
                        loadMasterKey();
                    } else {
                        showToast(sData.getRespDesc());
                    }
                }
            }
        });
    }

    private void loadMasterKey() {
        try {
            // The master key must be exactly 32 hex characters, and the check value at least 8, or
            // the step stops here.
            if (keyInfo.getTmkKey().length() != 32 || keyInfo.getTmkChkValue().length() < 8) {
                showToast("主密钥下载失败");
                return;
            }
            // The 32-character key is split into two halves of 16 hex characters, giving two
            // 8-byte parts. The first 8 check characters give 4 bytes.
            byte[] mainkey1 = hexToBytes(keyInfo.getTmkKey().substring(0, 16));
            byte[] mainkey2 = hexToBytes(keyInfo.getTmkKey().substring(16, 32));
            byte[] mainkeycv = hexToBytes(keyInfo.getTmkChkValue().substring(0, 8));
            SuccessFlag sFlag = Config.loadMainKey(PosConstants.KeyEncryptType.KEK_DXY_PRODUCE,
                    PosConstants.KeyIndex.INDEX0, PosConstants.MainKeyType.DOUBLE,
                    mainkey1, mainkey2, mainkeycv);
            if (sFlag.result.equals(PosConstants.ErrorCode.NOERROR)) {
                if (sFlag.success) {
                    loadWorkKeys();
                } else {
                    showToast("主密钥下载失败" + sFlag.result.toDisplayName());
                }
            }
        } catch (Exception e) {
            showToast("主密钥下载失败" + e.getMessage());
        }
    }

    private void loadWorkKeys() {
        // Each of the three work keys needs exactly 32 hex characters and a check value of at
        // least 8, or none of them is loaded.
        if (keyInfo.getTpkKey().length() != 32 || keyInfo.getTpkChkValue().length() < 8 ||
                keyInfo.getTakKey().length() != 32 || keyInfo.getTakChkValue().length() < 8 ||
                keyInfo.getTdkKey().length() != 32 || keyInfo.getTdkChkValue().length() < 8) {
            showToast("工作密钥下载失败");
            return;
        }
        // Each key is sent as 32 key characters plus 8 check characters, which is 40 hex
        // characters or 20 bytes.
        byte[] pin = hexToBytes(keyInfo.getTpkKey() + keyInfo.getTpkChkValue().substring(0, 8));
        byte[] mac = hexToBytes(keyInfo.getTakKey() + keyInfo.getTakChkValue().substring(0, 8));
        byte[] td = hexToBytes(keyInfo.getTdkKey() + keyInfo.getTdkChkValue().substring(0, 8));
        // The PIN, MAC and data keys are joined in that order into one 60-byte block, which is
        // loaded in a single call.
        byte[] group = new byte[pin.length + mac.length + td.length];
        System.arraycopy(pin, 0, group, 0, pin.length);
        System.arraycopy(mac, 0, group, pin.length, mac.length);
        System.arraycopy(td, 0, group, pin.length + mac.length, td.length);
        // The master key loaded just before must be in place for this call to succeed.
        SuccessFlag aFlag = Config.loadWorkKey(PosConstants.KeyIndex.INDEX0,
                PosConstants.WorkKeyType.DOUBLEMAG, group, group.length);
        if (aFlag.result.equals(PosConstants.ErrorCode.NOERROR)) {
            if (aFlag.success) {
                // The keys are ready, so the amount form is shown and refreshButtonState picks the
                // final layout.
                posReceiveLayout.setVisibility(View.VISIBLE);
                qrCodeImage.setVisibility(View.GONE);
                refreshButtonState();
            } else {
                showToast("工作密钥下载失败" + aFlag.result.toDisplayName());
            }
        }
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    public static byte[] hexToBytes(String hexString) {
        // Odd-length input gets a trailing "0", so "abc" is read as "abc0" and gives 2 bytes.
        int len = hexString.length();
        if ((len % 2) == 1) {
            hexString = hexString + "0";
        }
        // Incrementing the original length makes len / 2 come out right for both even and odd
        // input. 32 characters give 33 / 2 = 16 bytes, and 7 characters give 8 / 2 = 4 bytes. The
        // loop runs only up to the last full pair.
        len++;
        byte[] bytes = new byte[len / 2];

        for (int i = 0; i < len - 1; i += 2) {
            try {
                // Each pair is decoded as a hex int and cut to a byte, so "ff" gives -1. A pair
                // that is not valid hex is logged and leaves a 0 byte.
                Integer high = Integer.decode("0x" + hexString.substring(i, i + 2));
                byte b = (byte) high.intValue();
                bytes[i / 2] = b;
            } catch (Exception e) {
                Log.v("error", "asc2hex error");
            }
        }
        return bytes;
    }

    private void searchArea() {
        // Searches areas by province name and keeps the first result unless a closer city match is
        // found below.
        showProgress();
        Map<String, String> map = new HashMap();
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
                    List<Area> areaList = GsonUtil.gsonToObjectList(data, Area.class);
                    // An empty result leaves the area null, and card reads then ask to locate
                    // again.
                    if (areaList == null || areaList.size() == 0) return;
                    area = areaList.get(0);
                    String cityName = city;
                    // A trailing 市 or 县 is dropped before matching, so "杭州市" is compared as "杭州".
                    String lastCharacter = city.substring(city.length() - 1, city.length());
                    if (lastCharacter.contains("市") || lastCharacter.contains("县")) {
                        cityName = city.substring(0, city.length() - 1);
                    }
                    // Matches in either direction by substring. The first area whose name contains
                    // the city, or is contained in it, wins.
                    for (int i = 0; i < areaList.size(); i++) {
                        Area area1 = areaList.get(i);
                        if (area1.getAreaName().contains(cityName) || cityName.contains(area1.getAreaName())) {
                            area = area1;
                            break;
                        }
                    }
                }
            }
        });
    }

    private void queryMerchantLocation() {
        HashMap<String, String> mapParams = new HashMap<>();
        // The merchant location is looked up by the resolved area name. Its city code goes into
        // PosData just before the signature step.
        mapParams.put("cityName", area.getAreaName());
        NetWorks.MposMerchantLocation(mapParams, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    Area merchantArea = GsonUtil.gsonToObject(data, Area.class);
                    // goSignature is reached only after a "00" code. For other codes the card data
                    // is dropped without a message.
                    PosData.getPosData().setCityCode(merchantArea.getCityCode());
                    goSignature();
                }
            }
        });

    }

}
