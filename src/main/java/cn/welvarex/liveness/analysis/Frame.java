/*
 * Holds the data gathered for one camera frame during liveness detection: the full bitmap, eye
 * crops and their rectangles, an int motion code, text-valued action and eye measurements, a blur
 * score with its threshold, a selection flag, a timestamp and an error tip. It has no logic; each
 * getter returns exactly what its setter stored, and unset fields stay null, 0 or false.
 */
package cn.welvarex.liveness.analysis;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class Frame {
    /**
     * Eye rectangles are stored apart from the eye bitmaps; nothing here keeps a rectangle and its
     * crop in step.
     */
    private Rect leftEyeRect;
    private Rect rightEyeRect;
    /**
     * Plain int code; no mapping to a motion type happens in this class.
     */
    private int motion;
    /**
     * Measurements are kept as strings and never parsed here, so any numeric check must convert
     * them first.
     */
    private String shakeValue;
    private String nodValue;
    private String mouthValue;
    private String leftEye;
    private String rightEye;
    /**
     * Bitmaps are held by reference; the frame neither copies nor recycles them, so their owner
     * decides when they are released.
     */
    private Bitmap bitmap;
    private Bitmap leftEyeBitmap;
    private Bitmap rightEyeBitmap;
    /**
     * Score and threshold are separate strings; no comparison between them is made here.
     */
    private String blurScore;
    private String blurThreshold;
    private boolean isSelected;
    /**
     * Holds only what the setter stores; nothing fills in the current time automatically.
     */
    private long currentTimeMillis;
    private String errorTip;

    public Bitmap getLeftEyeBitmap() {
        return leftEyeBitmap;
    }

    public void setLeftEyeBitmap(Bitmap leftEyeBitmap) {
        this.leftEyeBitmap = leftEyeBitmap;
    }

    public Bitmap getRightEyeBitmap() {
        return rightEyeBitmap;
    }

    public void setRightEyeBitmap(Bitmap rightEyeBitmap) {
        this.rightEyeBitmap = rightEyeBitmap;
    }

    public Rect getLeftEyeRect() {
        return leftEyeRect;
    }

    public void setLeftEyeRect(Rect leftEyeRect) {
        this.leftEyeRect = leftEyeRect;
    }

    public Rect getRightEyeRect() {
        return rightEyeRect;
    }

    public void setRightEyeRect(Rect rightEyeRect) {
        this.rightEyeRect = rightEyeRect;
    }

    public String getErrorTip() {
        return errorTip;
    }

    public void setErrorTip(String errorTip) {
        this.errorTip = errorTip;
    }

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getBlurThreshold() {
        return blurThreshold;
    }

    public void setBlurThreshold(String blurThreshold) {
        this.blurThreshold = blurThreshold;
    }

    public String getBlurScore() {
        return blurScore;
    }

    public void setBlurScore(String blurScore) {
        this.blurScore = blurScore;
    }

    public String getShakeValue() {
        return shakeValue;
    }

    public void setShakeValue(String shakeValue) {
        this.shakeValue = shakeValue;
    }

    public String getLeftEye() {
        return leftEye;
    }

    public void setLeftEye(String leftEye) {
        this.leftEye = leftEye;
    }

    public String getNodValue() {
        return nodValue;
    }

    public void setNodValue(String nodValue) {
        this.nodValue = nodValue;
    }

    public String getRightEye() {
        return rightEye;
    }

    public String getMouthValue() {
        return mouthValue;
    }

    public void setMouthValue(String mouthValue) {
        this.mouthValue = mouthValue;
    }

    public void setRightEye(String rightEye) {
        this.rightEye = rightEye;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getMotion() {
        return motion;
    }

    public void setMotion(int motion) {
        this.motion = motion;
    }
}
