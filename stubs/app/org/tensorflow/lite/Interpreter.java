// Stand-in for TensorFlow Lite's Interpreter (org.tensorflow.lite): the served library is an AAR
// whose interpreter is native code, so it cannot run on the JVM. This one does not run the model
// file: it is a plain card detector that fills the card model's four outputs itself, for
// LFCardDetector and the AffineJNI stand-in that decodes them.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

/**
 * Input 0: a 128x128 RGB image as floats ((value - 128) / 128), row by row. Outputs, 330 anchors:
 * 0 boxes (x1, y1, x2, y2 a anchor), 1 keypoints (the corners top-left, bottom-left, bottom-right,
 * top-right as x, y), 2 classes (4 scores a anchor: 0 none, 1 ID card front, 2 ID card back,
 * 3 bank card front), 3 anchors (left zero: the boxes come out decoded); all coordinates 0..1 of
 * the image. Only anchor 0 is used.
 * <p>
 * The card is the light rectangle of the frame: the bounding box of the pixels with luminance
 * 160 or more; its score is the share of light pixels on the box's edge (1 for a clean card, less
 * when light pixels stray outside it). Its kind comes from the dark mark on it (pixels with
 * luminance under 96, at least 2% of the box): centred in the right half, a portrait (ID card
 * front); in the left half, a chip (bank card front); no mark, an ID card back.
 */
public final class Interpreter {
    private static final int SIZE = 128;

    /**
     * Ignores the model and thread count; TensorFlow Lite's Interpreter loads and runs the given
     * model.
     */
    public Interpreter(ByteBuffer model, int numThreads) {
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        ByteBuffer in = ((ByteBuffer) inputs[0]).duplicate().order(((ByteBuffer) inputs[0]).order());
        in.rewind();
        int[] lum = new int[SIZE * SIZE];
        for (int i = 0; i < lum.length; i++) {
            float r = in.getFloat() * 128 + 128;
            float g = in.getFloat() * 128 + 128;
            float b = in.getFloat() * 128 + 128;
            lum[i] = Math.round(0.299f * r + 0.587f * g + 0.114f * b);
        }
        float[] boxes = (float[]) outputs.get(0);
        float[] keypoints = (float[]) outputs.get(1);
        float[] classes = (float[]) outputs.get(2);
        for (Object out : outputs.values()) {
            Arrays.fill((float[]) out, 0f);
        }
        int x1 = SIZE, y1 = SIZE, x2 = -1, y2 = -1;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                if (lum[y * SIZE + x] >= 160) {
                    x1 = Math.min(x1, x);
                    y1 = Math.min(y1, y);
                    x2 = Math.max(x2, x);
                    y2 = Math.max(y2, y);
                }
            }
        }
        if (x2 < x1 + 2 || y2 < y1 + 2) {
            return;
        }
        int edge = 0, lightEdge = 0, dark = 0;
        long darkX = 0;
        for (int y = y1; y <= y2; y++) {
            for (int x = x1; x <= x2; x++) {
                int l = lum[y * SIZE + x];
                if (x == x1 || x == x2 || y == y1 || y == y2) {
                    edge++;
                    lightEdge += l >= 160 ? 1 : 0;
                } else if (l < 96) {
                    dark++;
                    darkX += x;
                }
            }
        }
        int kind = 2;
        if (dark >= (x2 - x1 + 1) * (y2 - y1 + 1) / 50) {
            kind = (float) darkX / dark > (x1 + x2) / 2f ? 1 : 3;
        }
        float l = x1 / (float) SIZE, t = y1 / (float) SIZE, r = (x2 + 1) / (float) SIZE, b = (y2 + 1) / (float) SIZE;
        boxes[0] = l;
        boxes[1] = t;
        boxes[2] = r;
        boxes[3] = b;
        float[] corners = {l, t, l, b, r, b, r, t};
        System.arraycopy(corners, 0, keypoints, 0, 8);
        classes[kind] = lightEdge / (float) edge;
    }

    /**
     * Nothing to free; TensorFlow Lite's close releases the interpreter's native resources.
     */
    public void close() {
    }
}
