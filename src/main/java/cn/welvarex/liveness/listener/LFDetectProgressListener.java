package cn.welvarex.liveness.listener;

import cn.welvarex.liveness.bean.LFLivenessImageResult;
import cn.welvarex.liveness.enums.LFLivenessDetectorError;
import cn.welvarex.liveness.enums.LFLivenessMotion;

/**
 * 活体检测过程回调，每个action检测开始、成功、失败都有回调函数
 */
public interface LFDetectProgressListener {
    /**
     * 活体检测流程中动作开始回调，比如点头，张嘴，摇头，眨眨眼等
     *
     * @param action 活体动作
     */
    void detectStart(LFLivenessMotion action);

    /**
     * 活体检测过程中，具体某个动作失败的回调
     *
     * @param action 活体动作
     * @param error 活体检测错误码
     * @param timeout    该动作检测超时时间
     */
    void detectFail(LFLivenessMotion action, LFLivenessDetectorError error, float timeout);

    /**
     * 活体检测中某个动作成功后回调
     *
     * @param action 活体动作
     * @param timeout    该动作检测超时时间
     */
    void detectSuccess(LFLivenessMotion action, float timeout);

    /**
     * 活体检测结束回调
     *
     * @param frames 活体检测的图片数据
     */
    void livenessFinished(LFLivenessImageResult[] frames);

    /**
     * 活体检测超时的回调
     */
    void detectTimeout();

    /**
     * 活体检测流程中断回调
     *
     * @param type 中断的错误码
     */
    void detectInterrupt(int type);

    /**
     * 活体检测第一个动作执行
     */
    void onActionFirstPeace();
}
