/*
 * Chooses a camera preview size: each supported size gets a height/width ratio, the sizes are
 * bubble-sorted by distance from 0.63, and the first one wider than 1000 pixels wins. It returns
 * null when the camera lists no sizes or none is that wide.
 */
package com.welvarex.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * 每个手机里面摄像头支持的分辨率列表可能是不一样的，所以我们要找一个横宽比接近0.63且宽度大于1000的预览尺寸
 */
public class CameraPreViewUtils {

    static class CameraPreview {
        public Camera.Size size;
        float ratio;

        public CameraPreview(Camera.Size size, float ratio) {
            this.size = size;
            this.ratio = ratio;
        }

        /**
         * For example, 1280x720 gives 0.5625 and a distance of 0.0675, while 1280x960 gives 0.75
         * and a distance of 0.12.
         */
        float getNearRatio() {
            return Math.abs((float) (ratio - 0.63));
        }
    }

    public static Camera.Size getBestSize(Camera camera, int screenWidth, int screenHeight) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizeArray = parameters.getSupportedPreviewSizes();
        if (sizeArray == null || sizeArray.size() == 0) {
            return null;
        }

        CameraPreview[] cameraPreviews = new CameraPreview[sizeArray.size()];
        for (int i = 0; i < sizeArray.size(); i++) {
            Camera.Size currSize = sizeArray.get(i);
            cameraPreviews[i] = new CameraPreview(currSize, (float) currSize.height / currSize.width);
        }

        CameraPreview temp;
        // Elements swap only on a strictly greater distance, so sizes with equal ratios keep the
        // camera's list order.
        for (int i = 0; i < cameraPreviews.length - 1; i++) {
            for (int j = 0; j < cameraPreviews.length - 1 - i; j++) {
                if (cameraPreviews[j].getNearRatio() > cameraPreviews[j + 1].getNearRatio()) {
                    temp = cameraPreviews[j];
                    cameraPreviews[j] = cameraPreviews[j + 1];
                    cameraPreviews[j + 1] = temp;
                }
            }
        }

        Camera.Size best = null;
        for (int i = 0; i < cameraPreviews.length; i++) {
            // The test is strict, so a width of exactly 1000 is skipped.
            if (cameraPreviews[i].size.width > 1000) {
                best = cameraPreviews[i].size;
                break;
            }
        }

        return best;
    }
}
