/*
 * FaceScanner calls onError with CAMERA_ERROR and a message holding the camera's error code when
 * the open camera reports an error.
 */
package cn.welvarex.liveness.listener;

import cn.welvarex.liveness.enums.DetectError;

/**
 * 检测无法继续时的回调。
 */
public interface DetectErrorCallBack {
    void onError(DetectError error, String errorMessage);
}
