/*
 * Creates a new LFLivenessDetector from the given options on every call; nothing is cached or
 * shared between calls.
 */
package cn.welvarex;

import cn.welvarex.liveness.detector.LFLivenessDetector;

/**
 * 创建活体检测器。
 */
public class DetectorFactory {

    public static ILivenessDetector getDetector(DetectorOptions options) {
        return new LFLivenessDetector(options);
    }
}
