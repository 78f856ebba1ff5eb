/*
 * Sends a bank-card image to the cloud OCR endpoint through LFHttpRequestUtils.postDecodeCard. The
 * JSON reply is parsed by LFBankcardParser, and the caller is told the result through
 * IBankCardResultCallback. Network errors, empty replies, unparsed replies, non-OK statuses and a
 * missing card object each end in fail. Only an OK status that carries a card reaches callback.
 */
package cn.welvarex.bankcard;

import android.text.TextUtils;
import android.util.Log;

import cn.welvarex.ocr.LFCardOcr;
import cn.welvarex.liveness.utils.LogDebug;
import cn.welvarex.utils.net.LFHttpRequestUtils;
import cn.welvarex.utils.net.LFNetworkCallback;

import java.util.Map;

public class LFBANKCardResultPresenter {

    /** The path on the cloud OCR service of setting youyi.ocr. */
    private static final String BANKCARD_URL = "/ocr/bankcard/sdk";
    private static final String TAG = "LFCardDetector";

    /**
     * Each request path below calls at most one of these methods, and only when the callback
     * passed in is non-null. fail receives a fixed message, the server's status string or the
     * network error message.
     */
    public interface IBankCardResultCallback {
        void callback(LFBankCard bankCard);

        void fail(String msg);

    }

    /**
     * imageData must be non-null because its length is logged before the request. orientation,
     * debugLog and options go to postDecodeCard unchanged, and appId and appSecret are read from
     * LFCardOcr's static fields at call time.
     */
    public void getBankCardData(int orientation, boolean debugLog, byte[] imageData, Map<String, Object> options,
                                final IBankCardResultCallback bankCardResultCallback) {
        LogDebug.d("file length:" + imageData.length);
        // The base URL is taken from the youyi.ocr system property, or the local default shown
        // when it is unset, and BANKCARD_URL is appended to it.
        LFHttpRequestUtils.postDecodeCard(System.getProperty("youyi.ocr", "http://127.0.0.1:8080") + BANKCARD_URL, LFCardOcr.appId, LFCardOcr.appSecret,
                orientation, debugLog, imageData, options, new LFNetworkCallback() {
                    @Override
                    public void completed(String response) {
                        // An empty or null body counts as a request failure, which is kept apart
                        // from a reply that arrived but could not be parsed.
                        if (!TextUtils.isEmpty(response)) {
                            LFBankCardResult bankCardResult = LFBankcardParser.getBankCardResultFromJsonStr(response);
                            if (bankCardResult != null) {
                                LogDebug.d("response:" + response);
                                // Only the exact string OK counts as success. Any other status is
                                // passed to fail as is, including the empty string that optString
                                // yields when the key is missing.
                                if ("OK".equals(bankCardResult.getStatus())) {
                                    if (bankCardResultCallback != null) {
                                        // An OK status still fails when the reply had no result
                                        // object, because the parser builds a card only when that
                                        // object is present.
                                        if (bankCardResult.getBankCard() != null) {
                                            bankCardResultCallback.callback(bankCardResult.getBankCard());
                                        } else {
                                            Log.e(TAG, "解析数据失败");
                                            bankCardResultCallback.fail("解析数据失败");
                                        }
                                    }
                                } else {
                                    Log.e(TAG, "errorCode:" + bankCardResult.getStatus());
                                    if (bankCardResultCallback != null) {
                                        bankCardResultCallback.fail(bankCardResult.getStatus());
                                    }
                                }
                            } else {
                                Log.e(TAG, "解析数据失败");
                                if (bankCardResultCallback != null) {
                                    bankCardResultCallback.fail("解析数据失败");
                                }
                            }
                        } else {
                            Log.e(TAG, "请求失败");
                            if (bankCardResultCallback != null) {
                                bankCardResultCallback.fail("请求失败");
                            }
                        }
                    }

                    @Override
                    public void failed(int code, String message) {
                        // The numeric code is only logged; the callback receives just the message.
                        Log.e(TAG, "error:" + code + ";" + message);
                        if (bankCardResultCallback != null) {
                            bankCardResultCallback.fail(message);
                        }
                    }
                });
    }


}
