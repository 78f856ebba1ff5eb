/*
 * Collects a handwritten signature, turns it into a Base64 image and stores it in the shared
 * PosData singleton. The save button drives the flow: saveSignature starts a background thread,
 * generateSignature hands back through handler message 1, and the handler branches on the terminal
 * model read from the intent. For one model the screen goes straight to a confirm screen. For the
 * other, consume sends a card payment, and uploadSignature then sends the signature against the
 * returned transaction, retrying through a dialog. Both requests are sorted TreeMaps whose
 * concatenated values are MACed by the card reader through Config before the unsigned extra fields
 * are added.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.ParamsUpdateBean;
import com.bellebex.youyi.common.bean.PosData;
import com.bellebex.youyi.common.bean.TransInfoBean;
import com.bellebex.youyi.common.uitls.BitmapUtils;
import com.bellebex.youyi.common.uitls.ByteUtil;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.MapUtils;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.view.TopView;
import com.bellebex.youyi.ui.view.dialog.UploadSignDialog;
import com.bellebex.youyi.ui.view.signature.SignaturePad;
import com.mf.mpos.types.Config;
import com.mf.mpos.types.PosConstants;
import com.mf.mpos.result.KeySet;
import com.mf.mpos.result.PlainData;
import com.mf.mpos.util.HexUtil;

import java.util.TreeMap;

/**
 * mPOS签名界面
 */
public class SignaturePadActivity extends BaseActivity implements View.OnClickListener {

    private TopView topView;
    private SignaturePad signaturePad;
    private TextView signHint;
    private Button saveButton, clearButton;
    private String signPicture;
    /**
     * Hex card number taken from the reader's plain data in consume and reused by uploadSignature,
     * so an upload is only meaningful after a consume that got past the plain-data step.
     */
    private String cardNo;
    private boolean noPin = false;//是否免密
    /**
     * Stays null until a payment response with code "00" is parsed; showRetryDialog branches on
     * that null.
     */
    private TransInfoBean transInfo;//订单信息
    /**
     * Read from the "TAG1" extra; it picks the handler branch and whether onDestroy disconnects
     * the reader.
     */
    private String terminalModel;//终端型号

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("签名");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page name as trackPageEnd in onPause so each start and end pair matches.
        AnalyticsTracker.trackPageStart("签名");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_pad);
        // A missing extra gives false for the flag and null for the model string; null is later
        // treated like an unknown model.
        noPin = getIntent().getBooleanExtra("isNoPin", false);
        terminalModel = getIntent().getStringExtra("TAG1");
        // Binds the views and wires their listeners; no dialog is created here.
        initProgressDialog();
    }

    private void initProgressDialog() {
        topView = findViewById(R.id.signature_top_id);
        topView.init(this, true);
        signHint = findViewById(R.id.signature_showText);
        signHint.setOnClickListener(this);
        signaturePad = findViewById(R.id.signature_pad);
        // Save and clear are enabled only while the pad reports a stroke, and the hint is shown
        // again when the pad becomes empty.
        signaturePad.setOnSignedListener(new SignaturePad.SignatureStateListener() {
            @Override
            public void onSigned() {
                saveButton.setTextColor(getResources().getColor(R.color.white));
                saveButton.setEnabled(true);
                clearButton.setEnabled(true);
                signHint.setVisibility(View.GONE);
            }

            @Override
            public void onUnsigned() {
                saveButton.setEnabled(false);
                clearButton.setEnabled(false);
                saveButton.setTextColor(getResources().getColor(R.color.text_black333));
                clearButton.setTextColor(getResources().getColor(R.color.text_black333));
                signHint.setVisibility(View.VISIBLE);
            }
        });

        // The listener above reads these fields only when it fires, so assigning them after
        // registering it works as long as the pad reports no state change before this point.
        saveButton = findViewById(R.id.save_button);
        clearButton = findViewById(R.id.clear_button);
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    private void saveSignature() {//后台线程生成签名
        // Progress is shown on the UI thread first; the bitmap encoding then runs on a new thread
        // and reports back through the handler.
        showProgress();
        new Thread(this::generateSignature).start();
    }

    private void generateSignature() {//生成签名
        // An empty or null Base64 result counts as failure and nothing is stored or posted.
        signPicture = BitmapUtils.compressBitmapToBase64(signaturePad.getSignatureBitmap(), 2L);
        if (StringUtils.isEmpty(signPicture)) {
            dismissProgress();
            showToast("签名生成失败，请重试...");
        } else {//保存签名图片到PosData
            // The image is stored before message 1 is posted, so consume and uploadSignature can
            // both read it back as signData.
            PosData.getPosData().setSignPic(signPicture);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Built when the activity is created on the main thread, so callbacks run there; only what ==
     * 1 is acted on and false is returned for every message.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                dismissProgress();
                // For the first model the PIN-block path is skipped and the activity finishes. The
                // signature stays in PosData. A null or unknown model only shows a toast and
                // leaves the user on this screen.
                if (!StringUtils.isEmpty(terminalModel) && terminalModel.equals("MF60N")) {//终端为MF60N，直接跳转到充值确认界面
                    startActivity(new Intent(SignaturePadActivity.this, CashInConfirmActivity.class));
                    finish();
                } else if (!StringUtils.isEmpty(terminalModel) && terminalModel.equals("MP63")) {//终端为MP63，调用刷卡消费接口
                    consume(PosData.getPosData().getPinblk());
                } else {
                    showToast("终端型号获取失败，请返回重试...");
                }
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        // Repeated taps on the same view within ClickUtils' window are ignored, so save cannot
        // start two encoding threads from a double tap.
        if (ClickUtils.isFastClick(v.getId())) return;
        switch (v.getId()) {
            case R.id.clear_button://点击按钮，清除签名板
                signaturePad.clear();
                break;
            case R.id.save_button://生成签名图片
                saveSignature();
                break;
            case R.id.signature_showText:
                signHint.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs on the main thread from the handler and makes synchronous reader calls. The stored card
     * number must be readable by the reader, or the method stops with the reader's error text and
     * no request is made.
     */
    private void consume(String pin) {
        showProgressWithText("正在支付");
        String posInfo = Config.getPosInfo(PosData.getPosData().getCardNo());
        // The stored hex card number is converted to bytes and passed to the reader. Only a
        // NOERROR result lets the hex of the returned bytes become the request's cardNo.
        PlainData plainData = Config.getPlainData((byte) 0x00, ByteUtil.hexToBytes(PosData.getPosData().getCardNo()));
        if (plainData.result.equals(PosConstants.ErrorCode.NOERROR)) {//成功返回cardNo
            cardNo = HexUtil.bytesToHex(plainData.data);
            // The TreeMap keeps keys in alphabetical order, for example "amount", "batchNo",
            // "cardExpDate", so the values are concatenated in the same order every time the MAC
            // is built.
            TreeMap<String, String> requestMap = new TreeMap<>();
            requestMap.put("cardNo", cardNo);
            requestMap.put("transCode", "S20000");
            requestMap.put("amount", PayUtils.yuanToCents(PosData.getPosData().getPayAmt()));
            requestMap.put("traceNo", StringUtils.generateTraceNo());
            // Optional PosData values are replaced by "" so the concatenated MAC input has no
            // "null" text for them.
            requestMap.put("cardExpDate", PosData.getPosData().getPeriod() == null ? "" : PosData.getPosData().getPeriod());
            // The media type selects a pair of input modes, with the second one used when the PIN
            // is empty. For example, type "2" with an empty PIN gives inputMode "052" and pin "".
            // A type other than "1", "2" or "3" leaves both keys out.
            if (PosData.getPosData().getMediaType().equals("1")) {
                if (!StringUtils.isEmpty(pin)) {
                    requestMap.put("inputMode", "021");
                    requestMap.put("pin", pin);
                } else {
                    requestMap.put("inputMode", "022");
                    requestMap.put("pin", "");
                }
            } else if (PosData.getPosData().getMediaType().equals("2")) {
                if (!StringUtils.isEmpty(pin)) {
                    requestMap.put("inputMode", "051");
                    requestMap.put("pin", pin);
                } else {
                    requestMap.put("inputMode", "052");
                    requestMap.put("pin", "");
                }
            } else if (PosData.getPosData().getMediaType().equals("3")) {
                if (!StringUtils.isEmpty(pin)) {
                    requestMap.put("inputMode", "071");
                    requestMap.put("pin", pin);
                } else {
                    requestMap.put("inputMode", "072");
                    requestMap.put("pin", "");
                }
            }
            requestMap.put("cardSn", PosData.getPosData().getCrdnum() == null ? "" : PosData.getPosData().getCrdnum());
            requestMap.put("condCode", "00");
            requestMap.put("pinCode", "12");
            requestMap.put("cardType", "");
            requestMap.put("track2", PosData.getPosData().getTrack2() == null ? "" : PosData.getPosData().getTrack2());
            requestMap.put("track3", PosData.getPosData().getTrack3() == null ? "" : PosData.getPosData().getTrack3());
            requestMap.put("termId", PosData.getPosData().getTermId());
            requestMap.put("merchId", PosData.getPosData().getMerchId());
            requestMap.put("termSn", PosData.getPosData().getTermNo());
            requestMap.put("ccyCode", "156");
            requestMap.put("secureCtrl", "2600000000000000");
            requestMap.put("icdata", PosData.getPosData().getIcdata() == null ? "" : PosData.getPosData().getIcdata());
            requestMap.put("posInfo", posInfo);
            requestMap.put("cityCode", PosData.getPosData().getCityCode());
            requestMap.put("termIp", PosData.getPosData().getIpaddress() == null ? "" : PosData.getPosData().getIpaddress());
            // Joins latitude, longitude and address with commas; latitude 31.2, longitude 121.5
            // and address "A" give "31.2,121.5,A".
            requestMap.put("termPosition", PosData.getPosData().getLatitude() + "," + PosData.getPosData().getLongitude() + "," + PosData.getPosData().getDetailAddress());
            requestMap.put("batchNo", "0001");
            // Only the fields put so far are covered by the MAC; an empty concatenation aborts
            // before the reader is called.
            String macDataString = MapUtils.concatMapValues(requestMap);
            if (StringUtils.isEmpty(macDataString)) {
                showToast("mac计算失败...请重试！");
                dismissProgress();
                return;
            }
            byte[] macData = ByteUtil.stringToBytes(macDataString);
            // The reader computes the MAC over the whole byte array, and the hex of the returned
            // iv is stored as "mac". Adding it after the concatenation keeps it out of its own
            // input.
            KeySet keySet = Config.calculateMac(PosConstants.MacAlgorithm.ENCRYPTION_MAC_XOR, macData, macData.length);
            if (keySet.result.equals(PosConstants.ErrorCode.NOERROR)) {
                requestMap.put("mac", HexUtil.bytesToHex(keySet.iv));
                // These fields go in after the MAC, so they travel with the request without being
                // part of the MACed data.
                requestMap.put("localCardNo", PosData.getPosData().getCardNo());
                requestMap.put("signData", PosData.getPosData().getSignPic());
                requestMap.put("ipMsg", PosData.getPosData().getIpaddress());
                requestMap.put("localDetailAddress", PosData.getPosData().getDetailAddress());
                requestMap.put("networkType", DeviceUtils2.getNetworkType(this));
                requestMap.put("deviceType", DeviceUtils2.getDeviceType());
                requestMap.put("osVersion", DeviceUtils2.getOsVersion());
                requestMap.put("longitude", PosData.getPosData().getLongitude() + "");
                requestMap.put("latitude", PosData.getPosData().getLatitude() + "");
                requestMap.put("tradeMedium", PosData.getPosData().getMediaType());
                // Only code "00" with orderStatus "2" counts as a paid order and moves on to the
                // signature upload. Another status shows the server's rpDesc, and a non-"00" code
                // or an error only clears the progress.
                NetWorks.MposConsume(requestMap, this, new CommDataObserver<CommonData>(this) {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(CommonData commonData) {
                        if (commonData.getCode().equals("00")) {
                            transInfo = GsonUtil.gsonToObject(commonData, TransInfoBean.class);
                            if (transInfo.getOrderStatus().equals("2")) {
                                dismissProgress();
                                showToast("支付成功");
                                uploadSignature(transInfo);
                            } else {
                                dismissProgress();
                                showToast(transInfo.getRpDesc());
                            }
                        } else {
                            dismissProgress();
                        }
                    }
                });
            } else {
                // The reader's error enum name is appended so the toast shows which MAC step
                // failed.
                showToast("mac计算失败...请重试！" + keySet.result.name());
                dismissProgress();
            }
        } else {
            dismissProgress();
            showToast(plainData.result.toDisplayName());
        }
    }

    /**
     * The request is rebuilt from the payment response's trace number, settle date, reference
     * number, terminal and merchant, plus the stored card number and signature. Every failure path
     * ends in the retry dialog, which calls this method again with the same transInfo.
     */
    private void uploadSignature(TransInfoBean transInfo) {
        showProgressWithText("上传签名");
        TreeMap<String, String> requestMap = new TreeMap<>();
        requestMap.put("transCode", "S29500");
        requestMap.put("cardNo", cardNo);
        requestMap.put("amount", PayUtils.yuanToCents(PosData.getPosData().getPayAmt()));
        requestMap.put("traceNo", transInfo.getTraceNo());//流水号
        requestMap.put("settleDate", transInfo.getSettleDate());
        requestMap.put("orrn", transInfo.getRrn());
        requestMap.put("termId", transInfo.getTermId());
        requestMap.put("merchId", transInfo.getMerchId());
        requestMap.put("signData", PosData.getPosData().getSignPic());//签名信息
        // The same MAC rule as in consume applies: sorted values are concatenated, MACed by the
        // reader, and then "mac" is added.
        String macDataString = MapUtils.concatMapValues(requestMap);
        if (StringUtils.isEmpty(macDataString)) {
            showToast("mac计算失败...请重试！");
            dismissProgress();
            showRetryDialog();
            return;
        }
        byte[] macData = ByteUtil.stringToBytes(macDataString);
        KeySet keySet = Config.calculateMac(PosConstants.MacAlgorithm.ENCRYPTION_MAC_XOR, macData, macData.length);
        if (keySet.result.equals(PosConstants.ErrorCode.NOERROR)) {
            requestMap.put("mac", HexUtil.bytesToHex(keySet.iv));
            NetWorks.SignDelivery(requestMap, this, new CommDataObserver<CommonData>(this) {
                // On failure progress is dismissed and a retry dialog is shown.
                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                    showRetryDialog();
                }

                // Progress is cleared on completion as well as on error, so a successful response
                // that opens the retry dialog does not leave the spinner up.
                @Override
                public void onCompleted() {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData commonData) {
                    // Both the outer code and the parsed respCode must be "00". PosData is cleared
                    // before the sales slip opens, so the next transaction starts empty, and the
                    // slip receives the order number as an extra rather than through PosData.
                    if (commonData.getCode().equals("00")) {
                        ParamsUpdateBean paramsInfo = GsonUtil.gsonToObject(commonData, ParamsUpdateBean.class);
                        if (paramsInfo.getRespCode().equals("00")) {
                            PosData.getPosData().clearPosData();
                            startActivity(new Intent(SignaturePadActivity.this, SalesSlipActivity.class).putExtra("orderNo", transInfo.getOrderNo()));
                            finish();
                        } else {
                            showRetryDialog();
                            showToast(paramsInfo.getRespDesc());
                        }
                    } else {
                        showRetryDialog();
                    }
                }
            });
        } else {
            showToast("mac计算失败...请重试！" + keySet.result.name());
            dismissProgress();
            showRetryDialog();
        }
    }

    /**
     * The left button runs the normal back action. The right button retries the upload when a
     * payment response exists; otherwise it shows the upload success toast and finishes.
     */
    private void showRetryDialog() {
        DialogUtils.showSimpleDialog(this, new UploadSignDialog.OnDialogClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {
                if (transInfo != null) {
                    uploadSignature(transInfo);
                } else {
                    showToast("上传成功");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Only the model that used the reader in consume disconnects it, and only when Config
            // reports a connection. Any exception is printed so that dismissProgress still runs.
            if (!StringUtils.isEmpty(terminalModel) && terminalModel.equals("MP63")) {//MP63终端退出时关闭设备连接
                if (Config.isConnected()) Config.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissProgress();
    }
}
