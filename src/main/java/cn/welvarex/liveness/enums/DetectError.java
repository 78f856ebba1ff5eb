package cn.welvarex.liveness.enums;

/**
 * 使检测无法继续的错误。
 */
public enum DetectError {
    /** 检测器创建失败 */
    DETECTOR_CREATE_ERROR,
    /** 摄像头运行中出错 */
    CAMERA_ERROR
}
