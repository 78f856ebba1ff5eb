/*
 * Has one constant, NO_FACE, whose getErrorTip() returns the fixed text shown to the user.
 */
package cn.welvarex.liveness.enums;

/**
 * 单帧检测失败的原因，getErrorTip() 是显示给用户的提示。
 */
public enum LFLivenessDetectorError {
    NO_FACE("未检测到人脸");

    private final String errorTip;

    LFLivenessDetectorError(String errorTip) {
        this.errorTip = errorTip;
    }

    public String getErrorTip() {
        return errorTip;
    }
}
