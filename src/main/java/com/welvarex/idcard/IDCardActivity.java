/*
 * ID card scanner whose orientation comes from com.welvarex.card.orientation, portrait by default.
 * It passes the side extra com.welvarex.idcard.recognizeMode, default 0, to the detector.
 */
package com.welvarex.idcard;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

import cn.welvarex.ocr.LFCardRecognizeListener;

import com.welvarex.base.LFBaseCardActivity;

import java.util.HashMap;

/**
 * 身份证扫描; com.welvarex.idcard.recognizeMode: 0 人像面, 1 国徽面
 */
public class IDCardActivity extends LFBaseCardActivity {

    @Override
    protected int getScreenOrientation() {
        return getIntent().getIntExtra("com.welvarex.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void detect(Bitmap frame, LFCardRecognizeListener listener) {
        boolean standard = getIntent().getBooleanExtra("key_standard_card_bitmap", false);
        // The first argument is fixed at 0, and the standard-card flag fills the next two.
        mDetector.detectIDCard(0, standard, standard, frame,
                getIntent().getIntExtra("com.welvarex.idcard.recognizeMode", 0), new HashMap<>(), listener);
    }
}
