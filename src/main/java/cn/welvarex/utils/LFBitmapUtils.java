/*
 * Prepares card photos for recognition: JPEG bytes for upload, scaling, a centred crop, and one
 * grey byte per pixel for the blur check.
 */
package cn.welvarex.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 识别用的图片工具
 */
public class LFBitmapUtils {

    /**
     * 上传识别接口的图片数据(JPEG)
     */
    public static byte[] getBytesByBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100, built wholly in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * 缩放到 width x height
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 裁出图片中间部分, 宽高各为原图的 percent%
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int percent) {
        int w = bitmap.getWidth() * percent / 100;
        int h = bitmap.getHeight() * percent / 100;
        // The offsets centre the crop: a 1000-pixel-wide bitmap at 80 gives w = 800 and x = (1000
        // - 800) / 2 = 100.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
    }

    /**
     * 图片的灰度数据: 每像素一个字节, 逐行排列 (模糊检测的输入)
     */
    public static byte[] getByteArrayByBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] grey = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The weights sum to 1000, so grey stays in 0 to 255: pure red gives 299 * 255 / 1000
            // = 76, and values above 127 read as negative once stored in a signed byte.
            grey[i] = (byte) ((299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000);
        }
        return grey;
    }
}
