package cn.welvarex.liveness.enums;

/**
 * 活体检测动作。提示语和提示音由调用方设置（见 LivenessActivity 的静态块）。
 */
public enum LFLivenessMotion {
    /** 无动作，正对屏幕 */
    NO_POSE,
    /** 眨眼 */
    BLINK,
    /** 张嘴 */
    OPEN_MOUTH,
    /** 摇头 */
    SHAKE_HEAD,
    /** 点头 */
    NOD_HEAD;

    /**
     * Each constant is one shared instance, so a setter call changes it for every user in the
     * process.
     */
    private int soundID;
    /**
     * The tip is empty and the sound id is 0 until a caller sets them.
     */
    private String tip = "";

    public LFLivenessMotion setSoundID(int soundID) {
        this.soundID = soundID;
        return this;
    }

    /**
     * @return 提示音的 raw 资源 id，0 表示没有提示音
     */
    public int getSoundID() {
        return soundID;
    }

    public LFLivenessMotion setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public String getTip() {
        return tip;
    }
}
