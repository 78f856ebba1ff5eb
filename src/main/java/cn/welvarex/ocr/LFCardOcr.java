/*
 * Holds the app id, secret and Context for the card OCR SDK in static fields set by init, and
 * forwards blur and score thresholds to LFCardDetector.
 */
package cn.welvarex.ocr;

import android.content.Context;

public class LFCardOcr {
    public static String SDK_VERSION = "6.2.0";
    public static String appId;
    public static String appSecret;
    public static Context context;

    public static void init(Context context, String id, String secret){
        LFCardOcr.context = context;
        appId = id;
        appSecret = secret;
    }

    public static void setBlurThreshold(double blurThreshold) {
        LFCardDetector.setBlurThreshold(blurThreshold);
    }

    public static void setMinScore(float minScore) {
        LFCardDetector.setMinScore(minScore);
    }

}
