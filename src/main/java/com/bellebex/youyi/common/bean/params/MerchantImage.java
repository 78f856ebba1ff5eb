/*
 * Holds one image as a string plus a type string and a suffix, and the constructor always sets the
 * suffix to "jpg". Unlike MImage, it carries no Bitmap.
 */
package com.bellebex.youyi.common.bean.params;

import java.io.Serializable;

/**
 * 图片
 */

public class MerchantImage implements Serializable {
    private String img;
    private String imgType;
    private String imgSuffix;

    /**
     * With this constructor, getImgSuffix returns "jpg" until setImgSuffix is called.
     */
    public MerchantImage(String img, String imgType) {
        this.img = img;
        this.imgSuffix = "jpg";
        this.imgType = imgType;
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
