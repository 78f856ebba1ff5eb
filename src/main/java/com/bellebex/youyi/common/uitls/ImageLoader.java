/*
 * Decodes an album picture on a shared two-thread pool and hands the bitmap back on the main
 * thread. display reads the view's size on the caller's thread. It uses the thumbnail file when
 * one exists and decodes it sampled to that size, then posts the result to the callback with the
 * full image path.
 */
package com.bellebex.youyi.common.uitls;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads album pictures in the background: the thumbnail when there is one, else the image scaled
 * to the view.
 */
public class ImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface ImageLoadCallback {
        /**
         * params[0] is the image path given to display.
         */
        void onLoadComplete(ImageView imageView, Bitmap bitmap, Object... params);
    }

    public void display(final ImageView imageView, final String thumbPath, final String imagePath, final ImageLoadCallback callback) {
        // A view not yet laid out reports 0, so each side is at least 200 pixels: a 0 by 0 view
        // decodes for 200 by 200.
        final int width = Math.max(imageView.getWidth(), 200);
        final int height = Math.max(imageView.getHeight(), 200);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean thumb = !StringUtils.isEmpty(thumbPath) && new File(thumbPath).isFile();
                final Bitmap bitmap = BitmapUtils.decodeSampledBitmap(thumb ? thumbPath : imagePath, width, height);
                // Posted to the main looper so the callback may touch the view.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadComplete(imageView, bitmap, imagePath);
                    }
                });
            }
        });
    }
}
