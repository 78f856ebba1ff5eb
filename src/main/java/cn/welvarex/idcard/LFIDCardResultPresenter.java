/*
 * Sends an ID-card image to the cloud OCR endpoint and parses the JSON reply with LFIDCardParser.
 * After an OK status, checks run in order: validity present, at least one validity flag true, the
 * reported side matching the requested cardSide, and info present. The first check that fails ends
 * the request with its fixed message through fail. When all pass, the card gets its type and side
 * and is passed to callback with the face image. Network errors, empty replies and non-OK statuses
 * also go to fail.
 */
package cn.welvarex.idcard;

import android.text.TextUtils;
import android.util.Log;

import cn.welvarex.ocr.LFCardOcr;
import cn.welvarex.liveness.utils.LogDebug;
import cn.welvarex.utils.net.LFHttpRequestUtils;
import cn.welvarex.utils.net.LFNetworkCallback;

import java.util.Map;

public class LFIDCardResultPresenter {

    /** The path on the cloud OCR service of setting youyi.ocr. */
    private static final String IDCARD_URL = "/ocr/idcard/sdk";
    private static final String TAG = "LFCardDetector";

    /**
     * faceImage is the image64 string from the reply, passed through without decoding.
     */
    public interface IIDCardResultCallback {
        void callback(LFIDCard idCard, String faceImage);

        void fail(String msg);
    }

    /**
     * cardSide 0 requires the reply side to be front and 1 requires back; any other value skips
     * the side check. imageData must be non-null because its length is logged first.
     */
    public void getIDCardData(int orientation, boolean debugLog, byte[] imageData, int cardSide, Map<String, Object> options,
                              final IIDCardResultCallback idCardResultCallback) {
        LogDebug.d("file length:" + imageData.length);
        // The base URL is taken from the youyi.ocr system property, or the local default shown,
        // and IDCARD_URL is appended to it.
        LFHttpRequestUtils.postDecodeCard(System.getProperty("youyi.ocr", "http://127.0.0.1:8080") + IDCARD_URL, LFCardOcr.appId, LFCardOcr.appSecret,
                orientation, debugLog, imageData, options, new LFNetworkCallback() {
                    @Override
                    public void completed(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            LFIDCardResult idCardResult = LFIDCardParser.getIDCardResultFromJsonStr(response);
                            if (idCardResult != null) {
                                LogDebug.d("response:" + response);
                                // Only the exact status OK proceeds; any other status string,
                                // including an empty one, is forwarded to fail.
                                if ("OK".equals(idCardResult.getStatus())) {
                                    LFIDCardValidity validity = idCardResult.getValidity();
                                    // Each check returns early, so at most one fail call is made
                                    // and later checks do not run.
                                    if (null == validity) {
                                        Log.e(TAG, "解析数据失败");
                                        if (idCardResultCallback != null) {
                                            idCardResultCallback.fail("解析数据失败");
                                        }
                                        return;
                                    } else if (!validity.isValid()) {
                                        Log.e(TAG, "非身份证");
                                        if (idCardResultCallback != null) {
                                            idCardResultCallback.fail("非身份证");
                                        }
                                        return;
                                    } else if (cardSide == 0 && !"front"
                                            .equals(idCardResult.getSide())) {
                                        Log.e(TAG, "正反面不一致");
                                        if (idCardResultCallback != null) {
                                            idCardResultCallback.fail("正反面不一致");
                                        }
                                        return;
                                    } else if (cardSide == 1 && !"back"
                                            .equals(idCardResult.getSide())) {
                                        Log.e(TAG, "正反面不一致");
                                        if (idCardResultCallback != null) {
                                            idCardResultCallback.fail("正反面不一致");
                                        }
                                        return;
                                    }
                                    // info is checked only after validity and side, so a reply
                                    // lacking both info and the right side reports the side
                                    // mismatch.
                                    LFIDCard idCard = idCardResult.getInfo();
                                    if (idCard == null) {
                                        Log.e(TAG, "解析数据失败");
                                        if (idCardResultCallback != null) {
                                            idCardResultCallback.fail("解析数据失败");
                                        }
                                    } else {
                                        // The type comes from the top-level result, because the
                                        // parser does not set it on the card itself.
                                        idCard.setType(idCardResult.getType());
                                        if (idCardResultCallback != null) {
                                            // 0 = front, 1 = back
                                            idCard.setSide(
                                                    "front".equals(
                                                            idCardResult.getSide()) ? 0
                                                            : 1);
                                            idCardResultCallback
                                                    .callback(idCard, idCardResult.getFaceImage());
                                        }
                                    }
                                } else {
                                    Log.e(TAG, "errorCode:" + idCardResult.getStatus());
                                    if (idCardResultCallback != null) {
                                        idCardResultCallback.fail(idCardResult.getStatus());
                                    }
                                }
                            } else {
                                Log.e(TAG, "解析数据失败");
                                if (idCardResultCallback != null) {
                                    idCardResultCallback.fail("解析数据失败");
                                }
                            }
                        } else {
                            Log.e(TAG, "请求失败");
                            if (idCardResultCallback != null) {
                                idCardResultCallback.fail("请求失败");
                            }
                        }
                    }

                    @Override
                    public void failed(int code, String message) {
                        // Only the message is logged and forwarded; the numeric code is dropped.
                        Log.e(TAG, message);
                        if (idCardResultCallback != null) {
                            idCardResultCallback.fail(message);
                        }
                    }
                });
    }


}
