package cn.welvarex.liveness.enums;

/**
 * 活体检测结果的输出方式。
 */
public enum LFLivenessOutputType {
    /** 每个动作输出一张图片 */
    MULTI_IMAGE
}
