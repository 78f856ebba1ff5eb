/*
 * Holds one image to be submitted as a parameter: a string for the image, a type string, a file
 * suffix and an optional Bitmap. Both constructors fix the suffix to "jpg". The Bitmap is only
 * present when the three-argument constructor or setBitmap supplies it.
 */
package com.bellebex.youyi.common.bean.params;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 提交参数的图片
 */

public class MImage implements Serializable {
    private String img;         //图片
    private String imgType;     //图片类型
    private String imgSuffix;   //图片格式
    /**
     * Stays null when the two-argument constructor is used.
     */
    private Bitmap bitmap;

    /**
     * The suffix is always "jpg" here; only setImgSuffix can change it later.
     */
    public MImage(String img, String imgType) {
        this.img = img;
        this.imgSuffix = "jpg";
        this.imgType = imgType;
    }
    public MImage(Bitmap bitmap, String img, String imgType) {
        this.img = img;
        this.imgSuffix = "jpg";
        this.imgType = imgType;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public String getImgSuffix() {
        return imgSuffix;
    }

    public void setImgSuffix(String imgSuffix) {
        this.imgSuffix = imgSuffix;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
