package com.welvarex.base;

import android.graphics.Bitmap;

/**
 * SDK内共享的数据
 */
public class LFGlobalVar {

    /**
     * 待确认的卡片图片(ConfirmPictureActivity 显示)
     */
    public static Bitmap sCardBitmap;
}
