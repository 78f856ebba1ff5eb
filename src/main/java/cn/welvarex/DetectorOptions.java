/*
 * Holds the settings a liveness detector is built from. The setters store values without checks,
 * so any setting never set keeps the Java default (null, 0, 0f or false).
 */
package cn.welvarex;

import android.content.Context;

import cn.welvarex.liveness.enums.LFLivenessComplexity;
import cn.welvarex.liveness.enums.LFLivenessMotion;
import cn.welvarex.liveness.enums.LFLivenessOutputType;

import java.util.ArrayList;

/**
 * 创建活体检测器的参数。
 */
public class DetectorOptions {
    private Context context;
    private int type;
    private LFLivenessComplexity complexity;
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show through here.
     */
    private ArrayList<LFLivenessMotion> motions;
    // 单个动作的超时时间，秒
    private int timeout;
    private LFLivenessOutputType outputType;
    private float blurThreshold;
    private int eyeLowDistance;
    private int eyeHighDistance;
    private boolean debug;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setComplexity(LFLivenessComplexity complexity) {
        this.complexity = complexity;
    }

    public void setMotions(ArrayList<LFLivenessMotion> motions) {
        this.motions = motions;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setOutputType(LFLivenessOutputType outputType) {
        this.outputType = outputType;
    }

    public void setBlurThreshold(float blurThreshold) {
        this.blurThreshold = blurThreshold;
    }

    public void setEyeLowDistance(int eyeLowDistance) {
        this.eyeLowDistance = eyeLowDistance;
    }

    public void setEyeHighDistance(int eyeHighDistance) {
        this.eyeHighDistance = eyeHighDistance;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
