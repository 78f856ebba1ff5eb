// Stand-in for the card-OCR SDK's native library (cn.welvarex.transformation.AffineJNI), which
// decodes the card model's outputs and measures blur. It decodes the outputs of the
// org.tensorflow.lite.Interpreter stand-in, and measures blur in plain Java.
package cn.welvarex.transformation;

public class AffineJNI {

    /**
     * The best detection over numAnchors anchors and the classes 1..numClasses-1 (class 0 is "no
     * card"): {anchor, class, score, box x1 y1 x2 y2, corners x y top-left, bottom-left,
     * bottom-right, top-right}; all zeros when no anchor scores.
     */
    public static float[] precessDetections(int numBatch, int numClasses, int numAnchors, int numResults,
                                            float[] boxes, float[] keypoints, float[] classes, float[] anchors) {
        float[] result = new float[15];
        for (int a = 0; a < numAnchors; a++) {
            for (int c = 1; c < numClasses; c++) {
                float score = classes[a * numClasses + c];
                if (score > result[2]) {
                    result[0] = a;
                    result[1] = c;
                    result[2] = score;
                    System.arraycopy(boxes, a * 4, result, 3, 4);
                    System.arraycopy(keypoints, a * 8, result, 7, 8);
                }
            }
        }
        return result;
    }

    /**
     * The width in pixels over which the image's edges rise: its contrast (brightest less darkest
     * grey) over the steepest step between neighbouring pixels. Sharp edges give about 1; an image
     * with no contrast cannot be read and counts as blurred (100).
     *
     * @param data grey values, one byte a pixel, row by row
     */
    public static double blurDetection(byte[] data, int width, int height) {
        int min = 255, max = 0, step = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int v = data[y * width + x] & 0xFF;
                min = Math.min(min, v);
                max = Math.max(max, v);
                if (x > 0) {
                    step = Math.max(step, Math.abs(v - (data[y * width + x - 1] & 0xFF)));
                }
                if (y > 0) {
                    step = Math.max(step, Math.abs(v - (data[(y - 1) * width + x] & 0xFF)));
                }
            }
        }
        return max - min < 32 ? 100 : (max - min) / (double) step;
    }
}
