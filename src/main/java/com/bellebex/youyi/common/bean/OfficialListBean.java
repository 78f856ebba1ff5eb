/*
 * Holds one announcement as a serializable set of seven String fields: title, body, author name,
 * priority, status, type and creation time. Each has a plain getter and setter, and no conversion
 * happens.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class OfficialListBean implements Serializable {
    private String announceTitle;//公告标题
    private String announceContent;//公告内容
    private String createUserName;//创建人名称
    /**
     * Priority is a string, so sorting by it without conversion compares text and puts "10" before
     * "9".
     */
    private String priority;//优先级
    /**
     * Status and type are free strings; this class defines no allowed values for them.
     */
    private String announceStatus;//公告状态
    private String announceType;//公告类型
    /**
     * The creation time is stored in whatever text form was supplied, and no date parsing happens
     * here.
     */
    private String createTime;//创建时间

    public String getAnnounceTitle() {
        return announceTitle;
    }

    public void setAnnounceTitle(String announceTitle) {
        this.announceTitle = announceTitle;
    }

    public String getAnnounceContent() {
        return announceContent;
    }

    public void setAnnounceContent(String announceContent) {
        this.announceContent = announceContent;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getAnnounceStatus() {
        return announceStatus;
    }

    public void setAnnounceStatus(String announceStatus) {
        this.announceStatus = announceStatus;
    }

    public String getAnnounceType() {
        return announceType;
    }

    public void setAnnounceType(String announceType) {
        this.announceType = announceType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
