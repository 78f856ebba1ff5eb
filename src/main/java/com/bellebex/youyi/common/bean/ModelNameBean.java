/*
 * Pairs a device model id with its display name, for example as one choice in a picker.
 */
package com.bellebex.youyi.common.bean;

public class ModelNameBean {
    private String id;//机具型号ID
    private String modelName;//机具型号名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
