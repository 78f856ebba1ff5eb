/*
 * Models one push or in-app message as a serializable record with an id, title, text, type, time,
 * alias, notice text and read flag. It can be built empty and filled through setters, or built in
 * one call with every field. The two paths differ only in how read starts.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class NotificationBean  implements Serializable {
    /**
     * A fixed version id keeps previously serialized instances readable as long as this value is
     * left unchanged.
     */
    static final long serialVersionUID = 42L;
    private String title;   //标题
    private String msgContent; //推送或消息文案
    private String pushMsgType; //消息或推送类型
    private String pushTime;    //消息时间
    private String pushAlias;
    /**
     * Only the no-argument constructor leaves read at false; the full constructor overwrites it
     * with whatever it is given, null included.
     */
    private Boolean read = false;
    private String msgNotice;
    private Long id;

    public NotificationBean() {
    }

    public NotificationBean(Long id,String title, String msgContent, String pushMsgType, String pushTime, String pushAlias, Boolean read, String msgNotice) {
        this.id = id;
        this.title = title;
        this.msgContent = msgContent;
        this.pushMsgType = pushMsgType;
        this.pushTime = pushTime;
        this.pushAlias = pushAlias;
        this.read = read;
        this.msgNotice = msgNotice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getPushMsgType() {
        return pushMsgType;
    }

    public void setPushMsgType(String pushMsgType) {
        this.pushMsgType = pushMsgType;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getPushAlias() {
        return pushAlias;
    }

    public void setPushAlias(String pushAlias) {
        this.pushAlias = pushAlias;
    }

    /**
     * Returns the boxed flag, so auto-unboxing a null value, as in if (bean.getRead()), throws
     * NullPointerException.
     */
    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getMsgNotice() {
        return msgNotice;
    }

    public void setMsgNotice(String msgNotice) {
        this.msgNotice = msgNotice;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
