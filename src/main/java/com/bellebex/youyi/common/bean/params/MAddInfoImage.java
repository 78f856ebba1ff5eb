/*
 * Keeps one shared in-memory store of the bank choices and the added images while the information
 * is being entered. getAddInfo creates the single instance on first use and returns the same one
 * on every later call. clearAddinfoData drops it, so the next getAddInfo call starts from empty
 * fields. Images are held in a SparseArray keyed by int values that callers choose.
 */
package com.bellebex.youyi.common.bean.params;

import android.util.SparseArray;

import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.BankType;
import com.bellebex.youyi.common.bean.SubBank;

import java.io.Serializable;

/**
 * 添加图片后的数据暂存数据
 */

public class MAddInfoImage implements Serializable {
    private static final long serialVersionUID = -8535989799281050288L;
    /**
     * Lazily created by getAddInfo and reset to null by clearAddinfoData.
     */
    private static MAddInfoImage addInfoData;
    private Area merchantProvinceBank;   //开户所在省
    private Area merchantCityBank;   //开户所在市
    private SubBank subBank;    //开户支行
    private BankType bankType;  //开户类型
    /**
     * Created empty with each instance, so getImgSparse returns a non-null array unless
     * setImgSparse was given null.
     */
    private SparseArray<MImage> imgSparse = new SparseArray<>();  //添加完成的

    private MAddInfoImage() {
    }

    public static MAddInfoImage getAddInfo() {
        if (addInfoData == null)
            addInfoData = new MAddInfoImage();
        return addInfoData;
    }

    /**
     * 清空所有图片
     */
    public void clearAddinfoData() {
        // Only the static reference is dropped, so a caller that still holds this instance keeps
        // its bank fields but sees an empty image array.
        addInfoData = null;
        if (imgSparse != null)
            imgSparse.clear();
    }

    public Area getMerchantProvinceBank() {
        return merchantProvinceBank;
    }

    public void setMerchantProvinceBank(Area merchantProvinceBank) {
        this.merchantProvinceBank = merchantProvinceBank;
    }

    public Area getMerchantCityBank() {
        return merchantCityBank;
    }

    public void setMerchantCityBank(Area merchantCityBank) {
        this.merchantCityBank = merchantCityBank;
    }

    public SubBank getSubBank() {
        return subBank;
    }

    public void setSubBank(SubBank subBank) {
        this.subBank = subBank;
    }

    public BankType getBankType() {
        return bankType;
    }

    public void setBankType(BankType bankType) {
        this.bankType = bankType;
    }

    public SparseArray<MImage> getImgSparse() {
        return imgSparse;
    }

    /**
     * Replaces the array instead of copying it, and clearAddinfoData will later clear whatever
     * array was passed here.
     */
    public void setImgSparse(SparseArray<MImage> imgSparse) {
        this.imgSparse = imgSparse;
    }

}
