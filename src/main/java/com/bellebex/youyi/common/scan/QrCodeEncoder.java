/*
 * Turns text into code images with the ZXing writer. Both public methods set their encoding hints
 * and hand off to render, which draws the resulting bit matrix as opaque black and white pixels.
 * createQrCode then paints the optional logo over the centre of the finished QR image.
 */
package com.bellebex.youyi.common.scan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Collection and payment codes as images: QR codes (with the logo in the centre when given) and
 * bar codes. null when the content cannot be encoded.
 */
public class QrCodeEncoder {

    public static Bitmap createQrCode(String content, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The highest error correction level lets the code still be read while its centre is
        // covered by the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        Bitmap bitmap = render(content, BarcodeFormat.QR_CODE, width, height, hints);
        if (bitmap != null && logo != null) {
            // The logo is a square one fifth of the shorter side, centred. For 500x400 it is 80 px
            // wide and spans from (210, 160) to (290, 240).
            int size = Math.min(width, height) / 5;
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        }
        return bitmap;
    }

    /**
     * A CODE 128 bar code; the logo is not used.
     */
    public static Bitmap createBarcode(String content, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // A margin of 0 adds no quiet zone around the bars.
        hints.put(EncodeHintType.MARGIN, 0);
        return render(content, BarcodeFormat.CODE_128, width, height, hints);
    }

    private static Bitmap render(String content, BarcodeFormat format, int width, int height, Map<EncodeHintType, Object> hints) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            // The image size is taken from the matrix, which the writer may make larger than the
            // requested width and height.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
