/*
 * A Serializable holder for the array of per-motion image results returned to the caller; the
 * array is stored and returned as is, and is null until set.
 */
package cn.welvarex.liveness.util;

import cn.welvarex.liveness.bean.LFLivenessImageResult;

import java.io.Serializable;

/**
 * 活体检测返回给调用方的结果（key_detect_result）。
 */
public class LFReturnResult implements Serializable {
    private LFLivenessImageResult[] imageResults;

    public LFLivenessImageResult[] getImageResults() {
        return imageResults;
    }

    public void setImageResults(LFLivenessImageResult[] imageResults) {
        this.imageResults = imageResults;
    }
}
