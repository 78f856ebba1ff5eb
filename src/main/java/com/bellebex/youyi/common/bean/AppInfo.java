package com.bellebex.youyi.common.bean;

/**
 * Installed-app entry; a list of these is written to JSON, so the field names are the keys sent.
 */
public class AppInfo {
    /**
     * Field names are the JSON keys, so renaming a field (vision too) changes what is sent.
     */
    private String packages;//包名
    private String vision;//版本名称
    private String name;//应用名称

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public String getVision() {
        return vision;
    }

    public void setVision(String vision) {
        this.vision = vision;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
