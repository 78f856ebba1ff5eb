package cn.welvarex;

import android.graphics.Rect;

import cn.welvarex.liveness.enums.LFLivenessMotion;
import cn.welvarex.liveness.listener.LFDetectProgressListener;

import java.util.ArrayList;

/**
 * 活体检测器，由 DetectorFactory 创建。FaceScanner 把每一帧预览图像送进来，检测进度通过
 * LFDetectProgressListener 回调。
 */
public interface ILivenessDetector {

    /**
     * Set this before initDetection, because initDetection reports the first motion through this
     * listener.
     */
    void setLfDetectProgressListener(LFDetectProgressListener listener);

    /**
     * 按给定的动作顺序开始（或重新开始）检测，回调 detectStart(第一个动作)。
     */
    void initDetection(ArrayList<LFLivenessMotion> motions);

    /**
     * 送入一帧预览图像。
     *
     * @param nv21     NV21 格式的帧数据
     * @param faceRect 人脸框在该帧中的区域
     * @param rotation 该帧顺时针转正需要的角度
     */
    void detect(byte[] nv21, int width, int height, Rect faceRect, int rotation);

    /**
     * FaceScanner keeps calling detect while it is scanning, so pause the scanner before closing.
     */
    void close();
}
