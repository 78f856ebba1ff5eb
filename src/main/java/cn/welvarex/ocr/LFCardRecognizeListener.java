/*
 * Receives a card recognition outcome: failure carries no data, while success passes three bitmaps
 * and the LFCard.
 */
package cn.welvarex.ocr;

import android.graphics.Bitmap;

/**
 * 识别结果监听
 */
public interface LFCardRecognizeListener {

    /**
     * 识别失败
     */
    void onRecognizeFail();

    void onRecognizeSuccess(Bitmap originBmp, Bitmap standardBmp,
                             Bitmap alignedBitmap, LFCard result);

}
