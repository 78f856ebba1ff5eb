package com.bellebex.youyi.common.uitls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photos for uploads: decoding, rotation and Base64.
 */
public class BitmapUtils {

    /**
     * The rotation (0, 90, 180 or 270) that the photo's EXIF orientation asks for.
     */
    public static int readExifRotation(String path) {
        try {
            // A missing tag counts as normal and gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations (flip, transpose, transverse) also give 0, because only
                // rotation is handled.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file, for example a missing path, also gives 0.
            return 0;
        }
    }

    /**
     * Decodes the file scaled down by a power of two to about reqWidth x reqHeight; a size of 0
     * keeps the full size. null if it is no image.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds only: fills outWidth and outHeight without decoding any pixels.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Both sides stay at or above the request. 4000x3000 with 1000x750 gives sample size 4
            // and a 1000x750 bitmap, while 1000x700 gives 2 and 2000x1500.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The bitmap as JPEG, Base64 without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The bitmap as JPEG of at most maxKb kilobytes where the quality allows it, Base64; "" when
     * there is no bitmap.
     */
    public static String compressBitmapToBase64(Bitmap bitmap, long maxKb) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // At most nine tries, from 90 down to 10. If the image is still too large at 10, that
        // result is returned anyway; maxKb 0 always ends at 10.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            // Cleared so the next try does not append to the bytes of the last one.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The file's bytes as Base64; "" when it cannot be read.
     */
    public static String fileToBase64(String path) {
        // The whole file is read into memory before encoding; the stream is closed on every path.
        try (InputStream in = new FileInputStream(new File(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }
}
