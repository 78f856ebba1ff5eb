/*
 * Records the frame that passed one motion, with final fields set once in the constructor. It is
 * Serializable, as is LFReturnResult, which holds an array of these.
 */
package cn.welvarex.liveness.bean;

import cn.welvarex.liveness.enums.LFLivenessMotion;

import java.io.Serializable;

/**
 * 一个动作检测通过时的图像：整帧的 JPEG，写入 protobuf 的人脸区域图像，以及该帧的模糊分数。
 */
public class LFLivenessImageResult implements Serializable {
    private final LFLivenessMotion motion;
    private final byte[] image;
    private final byte[] protoImage;
    // 越大越模糊
    private final float blurScore;

    public LFLivenessImageResult(LFLivenessMotion motion, byte[] image, byte[] protoImage, float blurScore) {
        this.motion = motion;
        // The arrays are stored as given and the getters return them directly, so a change made
        // through either getter changes this result.
        this.image = image;
        this.protoImage = protoImage;
        this.blurScore = blurScore;
    }

    public LFLivenessMotion getMotion() {
        return motion;
    }

    public byte[] getImage() {
        return image;
    }

    public byte[] getProtoImage() {
        return protoImage;
    }

    public float getBlurScore() {
        return blurScore;
    }
}
