/*
 * Converts NV21 preview frames to upright ARGB bitmaps using integer color math, and encodes
 * bitmaps to JPEG. Every bitmap it creates is added to a static list and stays referenced until
 * clear() recycles them all, so no bitmap obtained earlier may be used after clear(). The two
 * methods that touch the list are synchronized on the class.
 */
package cn.welvarex.liveness.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 预览帧（NV21）转图像。转出的图像都记下来，检测页面关闭时由 clear() 统一回收。
 */
public class LFBitmapUtils {
    private static final ArrayList<Bitmap> bitmaps = new ArrayList<>();

    /**
     * NV21 帧中 area 区域（null 为整帧）转成可修改的 ARGB 图像，再顺时针旋转 rotation（0/90/180/270）度转正。
     */
    public static synchronized Bitmap nv21ToBitmap(byte[] nv21, int width, int height, Rect area, int rotation) {
        // area is not clipped here and must lie within the frame; null means the whole
        // width-by-height frame.
        Rect r = area == null ? new Rect(0, 0, width, height) : area;
        int w = r.width(), h = r.height();
        boolean turned = rotation == 90 || rotation == 270;
        // The output swaps width and height for quarter turns; for example, a 640x480 frame with
        // rotation 90 gives a 480x640 bitmap.
        int outW = turned ? h : w, outH = turned ? w : h;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            int fy = r.top + y;
            // The chroma plane starts after width*height luma bytes. Each chroma row covers two
            // frame rows (hence fy>>1) and holds width bytes of interleaved V,U pairs.
            int uvRow = width * height + (fy >> 1) * width;
            for (int x = 0; x < w; x++) {
                int fx = r.left + x;
                int yy = (nv21[fy * width + fx] & 0xff) - 16;
                // fx & ~1 rounds down to the even column, so one V,U pair is shared by two
                // neighboring pixels; V comes before U in each pair.
                int uvIndex = uvRow + (fx & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                // Luma below the offset counts as 0. Worked example: Y=235 with U=V=128 gives
                // yy=219, c=261048, and red=green=blue=261048>>10=254.
                int c = 1192 * (yy < 0 ? 0 : yy);
                int red = clamp((c + 1634 * v) >> 10);
                int green = clamp((c - 833 * v - 400 * u) >> 10);
                int blue = clamp((c + 2066 * u) >> 10);
                // For rotation 90, source pixel (x,y) goes to column h-1-y, row x. In a 4x2 area,
                // the top-left pixel (0,0) lands at (1,0), the top-right corner of the 2x4 output.
                int ox = x, oy = y;
                if (rotation == 90) {
                    ox = h - 1 - y;
                    oy = x;
                } else if (rotation == 180) {
                    ox = w - 1 - x;
                    oy = h - 1 - y;
                } else if (rotation == 270) {
                    ox = y;
                    oy = w - 1 - x;
                }
                // Alpha is always set to fully opaque.
                argb[oy * outW + ox] = 0xff000000 | (red << 16) | (green << 8) | blue;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, outW, 0, 0, outW, outH);
        // The bitmap stays in the list until clear(), even if the caller no longer needs it.
        bitmaps.add(bitmap);
        return bitmap;
    }

    public static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The boolean that compress returns is not checked; quality runs from 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /**
     * 回收转出的所有图像。
     */
    public static synchronized void clear() {
        for (Bitmap bitmap : bitmaps) {
            // This check lets callers recycle a bitmap themselves without breaking clear().
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }
}
