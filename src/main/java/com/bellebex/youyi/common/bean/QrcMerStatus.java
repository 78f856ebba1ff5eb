/*
 * Reports a merchant's QR code and NFC state as six String codes with getters and setters. The
 * field comments define the code values, and nothing here validates or combines them.
 */
package com.bellebex.youyi.common.bean;

public class QrcMerStatus {
    /**
     * Three values: "0" means an application may be made, "1" means it is unsupported and "2"
     * means it has already been made.
     */
    private String applyQrcFlag;//是否可以申请，0表示可以申请，1表示不支持申请，2表示已申请
    private String openQrcFlag;//是否开通，0：未开通，1：已开通
    /**
     * Holds the widest code range here, 0 through 9, each a distinct review or lifecycle state per
     * the comment.
     */
    private String nfcQrcodeStatus;//商户二维码的状态，0-申请，1-注销，2-激活（已开通），3-升级，4-拒绝，5-正在进件，6-审核未通过，7-审核通过, 8-二维码注销申请审核中, 9-二维码升级申请审核中
    private String qrcBusinessStatus;//是否开通wx或者ali，0-都未开通，1-wx已开通，2-ali已开通；3-wx、ali已开通，4-wx代码中，5-wx代码失败，6-ali代码中，7-ali代码失败，8-wx、ali代码中
    private String applyStickerFlag;//是否申请二维码
    /**
     * Per the comment only "Y" means show, and any other value, null included, means hide.
     */
    private String isShowNfc;//是否申请NFC,Y显示，其余不显示
    public String getIsShowNfc() {
        return isShowNfc;
    }
    public void setIsShowNfc(String isShowNfc) {
        this.isShowNfc = isShowNfc;
    }

    public String getApplyQrcFlag() {
        return applyQrcFlag;
    }
    public void setApplyQrcFlag(String applyQrcFlag) {
        this.applyQrcFlag = applyQrcFlag;
    }
    public String getOpenQrcFlag() {
        return openQrcFlag;
    }
    public void setOpenQrcFlag(String openQrcFlag) {
        this.openQrcFlag = openQrcFlag;
    }
    public String getNfcQrcodeStatus() {
        return nfcQrcodeStatus;
    }
    public void setNfcQrcodeStatus(String nfcQrcodeStatus) {
        this.nfcQrcodeStatus = nfcQrcodeStatus;
    }

    public String getQrcBusinessStatus() {
        return qrcBusinessStatus;
    }

    public void setQrcBusinessStatus(String qrcBusinessStatus) {
        this.qrcBusinessStatus = qrcBusinessStatus;
    }

    public String getApplyStickerFlag() {
        return applyStickerFlag;
    }

    public void setApplyStickerFlag(String applyStickerFlag) {
        this.applyStickerFlag = applyStickerFlag;
    }
}
