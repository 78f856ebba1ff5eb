// Stand-in for the liveness SDK's native face detector (the library behind ILivenessDetector),
// which no served package runs on the JVM. It finds no real face; it only lets the Java around it
// run, judging each preview frame by its brightness inside the face box:
// - a frame "shows a face" when the face box is neither blank nor too dark or bright:
//   mean luma 40..220 and luma standard deviation >= 12; otherwise detectFail(NO_FACE);
// - NO_POSE passes on any face frame; every other motion passes on a face frame whose face box
//   differs from the previous face frame by a mean absolute luma difference >= 10 (something moved);
// - a motion not passed within the options' timeout (seconds) ends in detectTimeout();
// - each face frame of the first motion calls onActionFirstPeace() (the screen starts recording).
// A passed motion yields an LFLivenessImageResult: the whole frame as JPEG, the face box as JPEG
// (the protobuf image) and a blur score (100 / (1 + mean horizontal luma step), higher is blurrier).
// After the last motion it calls livenessFinished with one result per motion.
package cn.welvarex.liveness.detector;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import cn.welvarex.DetectorOptions;
import cn.welvarex.ILivenessDetector;
import cn.welvarex.liveness.analysis.BitmapRecorder;
import cn.welvarex.liveness.bean.LFLivenessImageResult;
import cn.welvarex.liveness.enums.LFLivenessDetectorError;
import cn.welvarex.liveness.enums.LFLivenessMotion;
import cn.welvarex.liveness.listener.LFDetectProgressListener;
import cn.welvarex.liveness.utils.LFBitmapUtils;
import cn.welvarex.liveness.utils.LogDebug;

import java.util.ArrayList;

public class LFLivenessDetector implements ILivenessDetector {
    private static final int STEP = 4;

    private final DetectorOptions options;
    private LFDetectProgressListener listener;
    private ArrayList<LFLivenessMotion> motions;
    private final ArrayList<LFLivenessImageResult> results = new ArrayList<>();
    private int index = -1;
    private long motionStart;
    private int[] previousFace;

    public LFLivenessDetector(DetectorOptions options) {
        this.options = options;
    }

    @Override
    public void setLfDetectProgressListener(LFDetectProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void initDetection(ArrayList<LFLivenessMotion> motions) {
        this.motions = motions;
        results.clear();
        BitmapRecorder.getInstance().clear();
        previousFace = null;
        index = 0;
        motionStart = SystemClock.uptimeMillis();
        listener.detectStart(motions.get(0));
    }

    @Override
    public void detect(byte[] nv21, int width, int height, Rect faceRect, int rotation) {
        if (motions == null || index < 0 || index >= motions.size()) {
            return;
        }
        LFLivenessMotion motion = motions.get(index);
        if (SystemClock.uptimeMillis() - motionStart > options.getTimeout() * 1000L) {
            index = -1;
            listener.detectTimeout();
            return;
        }
        int[] face = sample(nv21, width, faceRect);
        double mean = 0;
        for (int v : face) {
            mean += v;
        }
        mean /= face.length;
        double variance = 0;
        for (int v : face) {
            variance += (v - mean) * (v - mean);
        }
        double deviation = Math.sqrt(variance / face.length);
        if (mean < 40 || mean > 220 || deviation < 12) {
            listener.detectFail(motion, LFLivenessDetectorError.NO_FACE, 0f);
            return;
        }
        if (index == 0) {
            listener.onActionFirstPeace();
        }
        boolean passed = motion == LFLivenessMotion.NO_POSE
                || previousFace != null && difference(face, previousFace) >= 10;
        previousFace = face;
        if (!passed) {
            return;
        }
        LFLivenessImageResult result = new LFLivenessImageResult(motion,
                jpeg(nv21, width, height, null, rotation, 90),
                jpeg(nv21, width, height, faceRect, rotation, 80),
                blurScore(nv21, width, faceRect));
        results.add(result);
        BitmapRecorder.getInstance().addMetaInfo(result);
        if (options.isDebug()) {
            LogDebug.d("motion " + motion + " passed, face mean " + (int) mean + ", deviation " + (int) deviation);
        }
        index++;
        motionStart = SystemClock.uptimeMillis();
        if (index < motions.size()) {
            float proportion = faceRect.width() * faceRect.height() / (float) (width * height);
            listener.detectSuccess(motions.get(index), proportion);
        } else {
            BitmapRecorder.setDetectResult(result);
            listener.livenessFinished(results.toArray(new LFLivenessImageResult[0]));
        }
    }

    /** Luma of every STEP-th pixel of the face box. */
    private static int[] sample(byte[] nv21, int width, Rect r) {
        int[] values = new int[((r.width() + STEP - 1) / STEP) * ((r.height() + STEP - 1) / STEP)];
        int n = 0;
        for (int y = r.top; y < r.bottom; y += STEP) {
            for (int x = r.left; x < r.right; x += STEP) {
                values[n++] = nv21[y * width + x] & 0xff;
            }
        }
        return values;
    }

    private static double difference(int[] a, int[] b) {
        if (a.length != b.length) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs(a[i] - b[i]);
        }
        return sum / (double) a.length;
    }

    private static float blurScore(byte[] nv21, int width, Rect r) {
        long sum = 0;
        int n = 0;
        for (int y = r.top; y < r.bottom; y += STEP) {
            for (int x = r.left + 1; x < r.right; x++) {
                sum += Math.abs((nv21[y * width + x] & 0xff) - (nv21[y * width + x - 1] & 0xff));
                n++;
            }
        }
        return 100f / (1f + sum / (float) Math.max(n, 1));
    }

    private static byte[] jpeg(byte[] nv21, int width, int height, Rect area, int rotation, int quality) {
        Bitmap bitmap = LFBitmapUtils.nv21ToBitmap(nv21, width, height, area, rotation);
        return LFBitmapUtils.toJpeg(bitmap, quality);
    }

    @Override
    public void close() {
        index = -1;
        motions = null;
        results.clear();
        listener = null;
    }
}
