/*
 * Collects per-frame liveness results in one process-wide static list and keeps one final result
 * image. Frames are appended through the singleton instance and read back through static methods,
 * either whole or filtered by blur score.
 */
package cn.welvarex.liveness.analysis;

import cn.welvarex.liveness.bean.LFLivenessImageResult;

import java.util.ArrayList;

/**
 * 存放帧图以及帧图的分析结果
 */
public class BitmapRecorder {
    /**
     * Static, so every caller shares one list no matter which instance adds to it; entries stay
     * until clear() runs.
     */
    private static ArrayList<LFLivenessImageResult> frameArrayList = new ArrayList<>();
    /**
     * 检测成功后传入结果图
     */
    private static LFLivenessImageResult detectResult;

    public static LFLivenessImageResult getDetectResult() {
        return detectResult;
    }

    private static volatile BitmapRecorder mInstance = null;

    private BitmapRecorder() {
    }

    public static BitmapRecorder getInstance() {
        if (null == mInstance) {
            synchronized (BitmapRecorder.class) {
                if (null == mInstance) {
                    mInstance = new BitmapRecorder();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller reach the recorder.
     */
    public static ArrayList<LFLivenessImageResult> getMetaInfos() {
        return frameArrayList;
    }

    /**
     * Keeps frames whose blur score is strictly below the threshold, in insertion order; e.g.
     * threshold 0.5 with scores 0.3, 0.5, 0.7 keeps only 0.3. An empty recorder gives an empty
     * list.
     */
    public static ArrayList<LFLivenessImageResult> getMetaInfosByFliter(double thresholdBlur) {
        ArrayList<LFLivenessImageResult> tempList = new ArrayList<>();
        for (LFLivenessImageResult metaInfo : frameArrayList) {
            if (metaInfo.getBlurScore() < thresholdBlur) {
                tempList.add(metaInfo);
            }
        }
        return tempList;
    }

    public static void setDetectResult(LFLivenessImageResult detectResult) {
        BitmapRecorder.detectResult = detectResult;
    }

    public void addMetaInfo(LFLivenessImageResult frame) {
        frameArrayList.add(frame);
    }

    public void clear() {
        frameArrayList.clear();
    }

}
