package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * One entry of a layered industry category list: a second-level name and code, the class texts for
 * each level, and an industry id and name. All six fields are plain strings stored as given, and
 * the class is Serializable so an entry can be handed on whole.
 */
public class HsyWXSecond implements Serializable {

    private String mccName;//二级分类名称
    private String mcc;//二级分类编号
    /**
     * twoClass has no comment of its own and is stored as given, separate from mccName.
     */
    private String twoClass;
    private String threeClass;//三级分类名称
    private String classId;//行业 id
    private String oneClass;//行业 名称

    public String getMccName() {
        return mccName;
    }

    public void setMccName(String mccName) {
        this.mccName = mccName;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getTwoClass() {
        return twoClass;
    }

    public void setTwoClass(String twoClass) {
        this.twoClass = twoClass;
    }

    public String getThreeClass() {
        return threeClass;
    }

    public void setThreeClass(String threeClass) {
        this.threeClass = threeClass;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getOneClass() {
        return oneClass;
    }

    public void setOneClass(String oneClass) {
        this.oneClass = oneClass;
    }
}
