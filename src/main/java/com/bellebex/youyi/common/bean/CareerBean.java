/*
 * Holds one occupation name, Serializable so it can travel in an Intent extra or Bundle.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class CareerBean implements Serializable {
    private String careerName;//职业名称

    public String getCareerName() {
        return careerName;
    }

    public void setCareerName(String careerName) {
        this.careerName = careerName;
    }
}
