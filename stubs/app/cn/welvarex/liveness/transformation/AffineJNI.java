// Stand-in for the liveness SDK's native library (AffineJNI), which no served package runs on the
// JVM: a plain Java box blur, and a fixed key for the RC4 of the liveness protobuf (RC4Util).
package cn.welvarex.liveness.transformation;

import android.graphics.Bitmap;

public class AffineJNI {

    /**
     * Blurs the bitmap in place (box blur down the columns, then along the rows). Java can only
     * write a mutable bitmap; an immutable one is left as it is.
     */
    public static void blurBitmap(Bitmap bitmap, int radius) {
        if (!bitmap.isMutable() || radius < 1) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[pixels.length];
        boxBlur(pixels, out, w, h, radius, 1, w);
        boxBlur(out, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each line of len pixels (stride step), lines lineStep apart, over 2 * radius + 1. */
    private static void boxBlur(int[] in, int[] out, int lines, int len, int radius, int lineStep, int step) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public static String getPbkey() {
        return "liveness-protobuf-rc4-key";
    }
}
