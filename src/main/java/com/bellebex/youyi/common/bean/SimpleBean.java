/*
 * Pairs a Bitmap with a text label, such as one cell of an icon grid.
 */
package com.bellebex.youyi.common.bean;

import android.graphics.Bitmap;

public class SimpleBean {
    /**
     * A Bitmap holds pixel memory, and this class is not Serializable. Keep instances short-lived
     * and do not try to pass them as Serializable extras.
     */
    private Bitmap imageview;//图片
    private String text;//文字

    public Bitmap getImageview() {
        return imageview;
    }

    public void setImageview(Bitmap imageview) {
        this.imageview = imageview;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
