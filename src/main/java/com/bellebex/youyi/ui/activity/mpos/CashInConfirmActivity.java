/*
 * Collects a six-digit PIN for the card payment held in PosData, has the connected card reader
 * encrypt it, and submits the consume request followed by a signature upload. Each typed digit is
 * encrypted with the device id and kept in encryptedDigits. The save button decrypts them into
 * pin. startPayment then either uses a reader that is already connected or opens
 * SearchBluetoothActivity; the found reader is checked against the merchant's MF60N terminal list
 * before startPayment runs again. submitConsume and uploadSignature both MAC a sorted field map on
 * the reader, and a successful upload clears PosData and opens the sales slip. Back, the clear
 * button and the hardware back key all cancel the reader, disconnect it and return to
 * MainActivity.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.DeviceBean;
import com.bellebex.youyi.common.bean.DeviceBeanInfo;
import com.bellebex.youyi.common.bean.ParamsUpdateBean;
import com.bellebex.youyi.common.bean.PosData;
import com.bellebex.youyi.common.bean.TransInfoBean;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.ByteUtil;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.CryptoUtil;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.MapUtils;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.common.uitls.paypass.PasswordKeyboard2;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.view.TopView;
import com.bellebex.youyi.ui.view.dialog.UploadSignDialog;
import com.pelritra.library.alipaykeypad.view.PasswordView;
import com.mf.mpos.types.PosConstants;
import com.mf.mpos.result.EncData;
import com.mf.mpos.types.Config;
import com.mf.mpos.result.KeySet;
import com.mf.mpos.result.PlainData;
import com.mf.mpos.util.HexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CashInConfirmActivity extends BaseActivity implements View.OnClickListener, PasswordKeyboard2.OnPasswordInputListener {

    private PasswordKeyboard2 passwordKeyboard;

    /**
     * Reply of the consume request; it is set before the first signature upload and reused by the
     * retry button of the upload-failure dialog.
     */
    private TransInfoBean transInfo;
    private PasswordView passwordView;
    private Button saveButton;
    private Button clearButton;
    private boolean noSign;
    private TopView topView;
    private TextView amountText;
    /**
     * Holds only '*' marks, one per accepted key press, so the masked view never sees a digit; its
     * length decides which encrypted digit a deletion drops.
     */
    private StringBuffer passwordBuffer = new StringBuffer();
    /**
     * Plain PIN assembled by buildPin when the save button is pressed; startPayment reads it again
     * when verifyTerminal re-enters it after the reader is found.
     */
    private String pin;

    // 当前终端是否匹配
    private boolean terminalMatched = false;

    // 已加密的 PIN 数字，用到时才解密
    private ArrayList<String> encryptedDigits = new ArrayList<>();
    /**
     * Set in submitConsume and sent again as cardNo by uploadSignature, so an upload relies on a
     * consume that got past the reader's card-number step.
     */
    private String encryptedCardNo;     // 加密后的卡号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_cash_confirm);
        noSign = getIntent().getBooleanExtra("isNoSign", false);
        initProgressDialog();
    }


    private void initProgressDialog() {
        topView = (TopView) findViewById(R.id.top_view);
        topView.init(this, true);
        amountText = findViewById(R.id.tv_money);
        saveButton = findViewById(R.id.save_button);
        clearButton = findViewById(R.id.clear_button);
        passwordView = findViewById(R.id.password_inputBox);
        // Six cells match the six-digit length that onClick insists on before paying.
        passwordView.setPasswordCount(6);

        passwordKeyboard = findViewById(R.id.password_keyboard);
        passwordKeyboard.setOnPasswordInputListener(this);

        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // The shown amount is the same PosData value that both requests convert to cents for their
        // amount field.
        amountText.setText(PosData.getPosData().getPayAmt() + "元");
    }

    /**
     * Keeps the mask buffer and the encrypted digit list in step. A digit key adds one '*' and,
     * while the mask holds at most six marks, one encrypted digit; digits beyond the sixth add a
     * mark but are not stored. The delete key removes the last mark and the digit at the same
     * index.
     */
    @Override
    public void onPasswordInput(String input) {
        // 删除功能
        if ("删除".equals(input)) {
            if (passwordBuffer.length() > 0) {
                int length = passwordBuffer.length();
                passwordBuffer.delete(length - 1, length);
                removeDigit(length - 1);
            }

        } else if (input.equals("空格")) {
            // The '空格' key is ignored and returns before the password view is redrawn.
            return;
        } else {
            passwordBuffer.append("*");
            if (passwordBuffer.length() > 6) {

            } else {
                storeDigit(input);
            }
        }
        // Redrawn from the mask buffer after each change, so the view shows marks and never
        // digits.
        passwordView.setPassword(passwordBuffer);
    }

    /**
     * 将所有已加密的 PIN 数字解密并拼接
     */
    private String buildPin() {
        // A digit that fails to decrypt is logged and skipped, so the result can be shorter than
        // six; for example one failure out of six yields a five-character pin, which onClick
        // rejects with the six-digit message.
        String pin = "";
        for (String enc : encryptedDigits) {
            try {
                // Each digit is decrypted with the same device id that storeDigit used as the key.
                pin = pin + CryptoUtil.decrypt(enc, AppConfig.getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pin;
    }

    /**
     * 将一个数字加密后存入列表
     */
    private void storeDigit(String digit) {
        try {
            // If encryption throws, the digit is logged and dropped while its '*' stays in the
            // mask, so the assembled pin comes out short.
            encryptedDigits.add(CryptoUtil.encrypt(digit, AppConfig.getDeviceId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除一个已加密的数字（例如删除操作）
     */
    private void removeDigit(int index) {
        try {
            // An index past the end of the list, as when the mask holds more marks than stored
            // digits, is caught and logged instead of being thrown.
            encryptedDigits.remove(index);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs twice when the reader is not yet connected: the first call opens the Bluetooth search
     * for request code 103, and verifyTerminal calls it again once the chosen reader's body number
     * is found in the terminal list.
     */
    private void startPayment() {
        //开始和pos 通讯了。
        if (Config.isConnected()) {
            showProgress();
            // The reader encrypts the plain PIN bytes together with the card number; on NOERROR
            // the payload is hex-encoded and passed to submitConsume, otherwise the reader's error
            // is shown.
            EncData encData = Config.encryptPin(pin.getBytes(), PosData.getPosData().getCardNo());
            if (encData.result == PosConstants.ErrorCode.NOERROR) {
                submitConsume(HexUtil.bytesToHex(encData.payload));

            } else {
                dismissProgress();
                showToast(encData.result.toDisplayName());
            }
        } else {
            // The progress shown by onClick is dismissed before the search screen opens; the 103
            // result resumes the flow in onActivityResult.
            dismissProgress();
            startActivityForResult(
                    new Intent(this, SearchBluetoothActivity.class)
                            .putExtra("isReceive", true),
                    103);
        }

    }

    /**
     * Only an OK result with request code 103 continues the payment. The search screen's 'ksn'
     * extra is treated as the reader's body number, and a reader that is not connected by then
     * only gets a toast.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    //收款
                    case 103:
                        if (Config.isConnected()) {
                            String bodyNo=data.getStringExtra("ksn");
                            verifyTerminal(bodyNo);
                        } else {

                            showToast("设备连接失败，请重新连接");
                        }
                        break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * 校验设备是否合法
     *
     * @param bodyNo
     */
    private void verifyTerminal(String bodyNo) {
        // Reset before each check because onCompleted reads it to decide whether to disconnect the
        // reader.
        terminalMatched = false;
        Map<String, String> params = new HashMap<>();
        // Only the MF60N model is listed, first page of up to 100 entries, so a reader that is not
        // in that page counts as a mismatch.
        params.put("modelName", "MF60N");
        params.put("pageNo", "1");
        params.put("pageSize", "100");
        NetWorks.TerminalList(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onCompleted() {
                // Also runs after a successful match, so the flag is what decides whether the
                // mismatch message shows. A mismatched reader is let go, so the next tap searches.
                if (!terminalMatched) {
                    Config.disconnect();
                    showToast("当前终端不匹配");
                }
            }

            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    DeviceBean deviceBean = GsonUtil.gsonToObject(data, DeviceBean.class);
                    if (deviceBean.getTerminalList() != null && deviceBean.getTerminalList().size() > 0) {
                        List<DeviceBeanInfo> list = deviceBean.getTerminalList();
                        // An empty body number cannot match, which leaves terminalMatched false so
                        // that onCompleted disconnects.
                        if (!StringUtils.isEmpty(bodyNo)) {
                            for (DeviceBeanInfo e : list) {
                                if (bodyNo.equals(e.getBodyNo())) {
                                    terminalMatched = true;
                                    // A match resumes the payment with the pin kept from onClick.
                                    startPayment();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    //提交消费信息
    private void submitConsume(String enPin) {
        // Builds and sends the consume request. The reader supplies the terminal extension field
        // and the encrypted card number, the fields are MACed on the reader, and the server reply
        // decides whether the signature upload follows.
        String posInfo = Config.getPosInfo(PosData.getPosData().getCardNo());

        // Mode 0x00 hands the hex-decoded card number to the reader; the request is built only on
        // NOERROR, otherwise the reader's error name is shown.
        PlainData plainData = Config.getPlainData((byte) 0x00, ByteUtil.hexToBytes(PosData.getPosData().getCardNo()));
        if (plainData.result.equals(PosConstants.ErrorCode.NOERROR)) {
            // 卡号加密结果
            encryptedCardNo = HexUtil.bytesToHex(plainData.data);
            // A TreeMap keeps keys sorted, so the MAC input built from it does not depend on the
            // order of the puts below.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("cardNo", encryptedCardNo);
            map.put("transCode", "S20000");

            map.put("amount", PayUtils.yuanToCents(PosData.getPosData().getPayAmt()));
            map.put("traceNo", StringUtils.generateTraceNo());
            // Optional card fields missing from PosData are sent as empty strings instead of being
            // left out.
            map.put("cardExpDate", PosData.getPosData().getPeriod() == null ? "" : PosData.getPosData().getPeriod());

            // onClick only continues with a six-character pin, so on that path mode 071 with the
            // reader-encrypted PIN is sent; mode 072 sends an empty pin.
            if (!StringUtils.isEmpty(pin)) {
                map.put("inputMode", "071");
                map.put("pin", enPin);
            } else {
                map.put("inputMode", "072");
                map.put("pin", "");
            }

            map.put("cardSn", PosData.getPosData().getCrdnum() == null ? "" : PosData.getPosData().getCrdnum());
            map.put("condCode", "00");
            map.put("pinCode", "12");
            map.put("cardType", "");
            map.put("track2", PosData.getPosData().getTrack2() == null ? "" : PosData.getPosData().getTrack2());
            map.put("track3", PosData.getPosData().getTrack3() == null ? "" : PosData.getPosData().getTrack3());
            map.put("termId", PosData.getPosData().getTermId());
            map.put("merchId", PosData.getPosData().getMerchId());
            map.put("termSn", PosData.getPosData().getTermNo());
            map.put("ccyCode", "156");
            map.put("secureCtrl", "2600000000000000");
            //ic 55域
            map.put("icdata", PosData.getPosData().getIcdata() == null ? "" : PosData.getPosData().getIcdata());
            //56域 终端拓展域
            map.put("posInfo", posInfo);
            map.put("cityCode", PosData.getPosData().getCityCode());
            //终端ip
            map.put("termIp", PosData.getPosData().getIpaddress() == null ? "" : PosData.getPosData().getIpaddress());
            //定位
            map.put("termPosition", PosData.getPosData().getLatitude() + "," + PosData.getPosData().getLongitude() + "," + PosData.getPosData().getDetailAddress());

            map.put("batchNo", "0001");

            // Only fields put before this line are covered by the MAC; the mac itself and the
            // card, device and location fields added below are sent outside it.
            String mac = MapUtils.concatMapValues(map);
            if (!StringUtils.isEmpty(mac)) {
                byte[] macBytes = ByteUtil.stringToBytes(mac);
                // The reader computes an XOR-type MAC over the value bytes and the result is read
                // from the returned iv; a failure here or an empty input stops the payment with a
                // toast.
                KeySet keySet2 = Config.calculateMac(PosConstants.MacAlgorithm.ENCRYPTION_MAC_XOR, macBytes, macBytes.length);
                if (keySet2.result.equals(PosConstants.ErrorCode.NOERROR)) {
                    map.put("mac", HexUtil.bytesToHex(keySet2.iv));
                } else {
                    showToast("mac计算失败...请重试！" + keySet2.result.name());
                    dismissProgress();
                    return;
                }
            } else {
                showToast("mac计算失败...请重试！");
                dismissProgress();
                return;
            }
            map.put("localCardNo", PosData.getPosData().getCardNo());
            map.put("signData", PosData.getPosData().getSignPic());
            map.put("ipMsg", PosData.getPosData().getIpaddress());
            map.put("localDetailAddress", PosData.getPosData().getDetailAddress());
            map.put("networkType", DeviceUtils2.getNetworkType(this));
            map.put("deviceType", DeviceUtils2.getDeviceType());
            map.put("osVersion", DeviceUtils2.getOsVersion());
            map.put("longitude", PosData.getPosData().getLongitude() + "");
            map.put("latitude", PosData.getPosData().getLatitude() + "");

            // Network errors and non-00 codes only dismiss the progress. A 00 reply with
            // orderStatus '2' counts as paid and moves on to the signature upload with the
            // progress still shown; any other status shows the server's description.
            NetWorks.MposConsume(map, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData data) {
                    if (data.getCode().equals("00")) {

                        transInfo = GsonUtil.gsonToObject(data, TransInfoBean.class);
                        if (transInfo.getOrderStatus().equals("2")) {
                            Toast.makeText(CashInConfirmActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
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
            dismissProgress();

            showToast(plainData.result.toDisplayName());
        }


    }

    /**
     * Sends the signature for the paid order, reusing encryptedCardNo and the trace number, settle
     * date, reference number and terminal and merchant ids from the consume reply, MACed the same
     * way. A MAC failure, a network error or a non-00 code shows the failure dialog, whose retry
     * calls this method again with the same reply.
     */
    private void uploadSignature(TransInfoBean data2) {
        showProgressWithText("上传签名");
        TreeMap<String, String> map = new TreeMap<>();
        map.put("transCode", "S29500");
        map.put("cardNo", encryptedCardNo);
        map.put("amount", PayUtils.yuanToCents(PosData.getPosData().getPayAmt()));
        map.put("traceNo", data2.getTraceNo());
        map.put("settleDate", data2.getSettleDate());
        map.put("orrn", data2.getRrn());
        map.put("termId", data2.getTermId());
        map.put("merchId", data2.getMerchId());
        map.put("signData", PosData.getPosData().getSignPic());

        String mac = MapUtils.concatMapValues(map);
        if (!StringUtils.isEmpty(mac)) {
            byte[] macBytes = ByteUtil.stringToBytes(mac);
            KeySet keySet2 = Config.calculateMac(PosConstants.MacAlgorithm.ENCRYPTION_MAC_XOR, macBytes, macBytes.length);
            if (keySet2.result.equals(PosConstants.ErrorCode.NOERROR)) {
                map.put("mac", HexUtil.bytesToHex(keySet2.iv));
            } else {
                showToast("mac计算失败...请重试！" + keySet2.result.name());
                dismissProgress();
                showUploadFailDialog();
                return;
            }
        } else {
            showToast("mac计算失败...请重试！");
            dismissProgress();
            showUploadFailDialog();
            return;
        }

        NetWorks.SignDelivery(map, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onCompleted() {
                // The progress is dismissed in onCompleted as well as in onError, so it goes away
                // however the call ends.
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                showUploadFailDialog();
            }

            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    ParamsUpdateBean result = GsonUtil.gsonToObject(data, ParamsUpdateBean.class);
                    // Only an inner respCode of 00 finishes the flow: PosData is cleared, the
                    // signature screen is closed, and the sales slip opens with the order number
                    // before this screen finishes.
                    if (result.getRespCode().equals("00")) {
                        PosData.getPosData().clearPosData();
                        ActivityStack.getInstance().finishActivity(SignaturePadActivity.class);
                        startActivity(new Intent(CashInConfirmActivity.this, SalesSlipActivity.class).putExtra("orderNo", data2.getOrderNo()));

                        finish();

                    } else {
                        showUploadFailDialog();
                        showToast(result.getRespDesc());
                    }
                } else {
                    showUploadFailDialog();
                }
            }
        });
    }

    /**
     * 显示上传失败提示
     */
    private void showUploadFailDialog() {
        // The left button leaves through onBackPressed. The right button retries the upload with
        // the stored consume reply; without a stored reply it reports success and closes this
        // screen and the signature screen.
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
                    ActivityStack.getInstance().finishActivity(SignaturePadActivity.class);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick reports for this view are dropped, which keeps a double
        // tap from starting a second payment.
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
            case R.id.clear_button:
                returnToMain();
                break;
            case R.id.save_button:
                // Rebuilt from the encrypted digits at each press, so edits made after a failed
                // attempt are picked up.
                pin = buildPin();
                if (TextUtils.isEmpty(pin)) {
                    showToast("请输入支付密码");
                    return;
                } else if (!TextUtils.isEmpty(pin) && pin.length() != 6) {
                    showToast("请输入6位支付密码");
                    return;
                }

                // Progress is shown before startPayment so the reader calls run under it; each
                // failure path below dismisses it.
                showProgressWithText("正在支付...");
                startPayment();
                break;
            default:
                break;
        }
    }

    /**
     * A back key press is handled here instead of by onBackPressed. The payment is abandoned
     * through returnToMain, and returning false without calling super keeps the default back
     * handling from also running.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    returnToMain();
                    return false;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 返回到主界面（结束整个交易流程）
     */
    private void returnToMain() {
        // Cancels any pending reader operation before disconnecting. If MainActivity is already in
        // the task, the screens above it are cleared and that instance is reused.
        Config.cancel();

        if (Config.isConnected()) {
            Config.disconnect();
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader is released whenever this screen goes away; an exception from the reader SDK
        // is only logged, so teardown still reaches dismissProgress.
        try {
            if (Config.isConnected()) {
                Config.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissProgress();
    }
}
