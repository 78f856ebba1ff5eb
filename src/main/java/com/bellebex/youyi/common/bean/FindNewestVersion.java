/*
 * Holds the newest-version check result: where and under what name to fetch the installer, its
 * version and notes, and whether the update is needed.
 */
package com.bellebex.youyi.common.bean;

public class FindNewestVersion {
    private String filePath;//下载地址
    private String fileName;//文件名称
    private String upgradeDescription;//更新说明
    /**
     * Version text as given; nothing here compares it numerically.
     */
    private String fileVersion;//版本号
    /**
     * An int, so an unset value reads as 0, the no-update case, rather than null.
     */
    private int needUpgrade;//是否需要更新 0：不需要 1：需要 2：强制更新

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUpgradeDescription() {
        return upgradeDescription;
    }

    public void setUpgradeDescription(String upgradeDescription) {
        this.upgradeDescription = upgradeDescription;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }

    public int getNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(int needUpgrade) {
        this.needUpgrade = needUpgrade;
    }
}
