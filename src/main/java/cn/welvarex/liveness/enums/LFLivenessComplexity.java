/*
 * Four difficulty levels from EASY to HELL, each tied to a fixed lowercase string that getMotion()
 * returns.
 */
package cn.welvarex.liveness.enums;

/**
 * 活体检测难度，getMotion() 是写入 protobuf 的难度名称。
 */
public enum LFLivenessComplexity {
    EASY("easy"),
    NORMAL("normal"),
    HARD("hard"),
    HELL("hell");

    private final String motion;

    LFLivenessComplexity(String motion) {
        this.motion = motion;
    }

    public String getMotion() {
        return motion;
    }
}
