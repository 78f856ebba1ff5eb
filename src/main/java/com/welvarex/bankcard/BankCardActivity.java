/*
 * Bank card scanner whose orientation is kept in the launching intent's com.welvarex.card.vertical
 * extra. getScreenOrientation and detect both read that extra on each call, and the title-bar
 * button flips it and requests the matching orientation.
 */
package com.welvarex.bankcard;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.welvarex.ocr.LFCardRecognizeListener;

import com.welvarex.base.LFBaseCardActivity;
import com.welvarex.card.R;

import java.util.HashMap;

/**
 * 银行卡扫描; com.welvarex.card.vertical: 竖屏识别, 右上角按钮切换横竖屏
 */
public class BankCardActivity extends LFBaseCardActivity {

    private boolean isVertical() {
        return getIntent().getBooleanExtra("com.welvarex.card.vertical", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView switchButton = (ImageView) findViewById(R.id.card_scan_switch);
        // The icon names the orientation a tap switches to, so a vertical screen takes the
        // to.horizontal extra. A value of 0 means no icon was given, and the layout's own image
        // stays.
        int icon = getIntent().getIntExtra(isVertical() ? "com.welvarex.card.title.right.to.horizontal"
                : "com.welvarex.card.title.right.to.vertical", 0);
        if (icon != 0) {
            switchButton.setImageResource(icon);
        }
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setOnClickListener(v -> {
            // 方向改变后界面重建, 重建时读到新的方向
            getIntent().putExtra("com.welvarex.card.vertical", !isVertical());
            setRequestedOrientation(getScreenOrientation());
        });
    }

    @Override
    protected int getScreenOrientation() {
        return isVertical() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void detect(Bitmap frame, LFCardRecognizeListener listener) {
        boolean standard = getIntent().getBooleanExtra("key_standard_card_bitmap", false);
        // The first argument is 1 when vertical and 0 otherwise, and the standard-card flag fills
        // both of the next two arguments.
        mDetector.detectBankCard(isVertical() ? 1 : 0, standard, standard, frame, new HashMap<>(), listener);
    }
}
