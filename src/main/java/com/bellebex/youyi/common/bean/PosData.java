/*
 * Collects every piece of one card payment in a single shared object: amount, card and track data,
 * PIN block, location and signature image. Screens fetch it with getPosData, each fills in its
 * part, and a later step reads the whole set. clearPosData drops the shared reference, so the next
 * getPosData starts empty. Access is unsynchronized, so all reads and writes should stay on one
 * thread.
 */
package com.bellebex.youyi.common.bean;

/**
 * Card-payment data shared by the reader screen, the signature pad and the confirm screen;
 * one process-wide instance, not synchronized.
 */
public class PosData {
    /**
     * The one live instance, or null before first use and after clearPosData.
     */
    private static PosData posData;
    /**
     * Amount in yuan as text, for example "12.50". Parse it with BigDecimal rather than double so
     * cents stay exact.
     */
    private String payAmt;//交易金额（元）
    private String cardNo;//卡号
    /**
     * The reader's KSN, which differs from termId below. Keep the two apart when building
     * requests.
     */
    private String termNo;//终端KSN
    private String track2;//二磁道
    private String track3;//三磁道
    private String random;//随机数
    private String mediaType;//介质类型
    private String period;//卡有效期
    private String crdnum;//卡序列号
    private String icdata;//IC卡数据
    private String pinblk;//密码密文
    private String ipaddress;//IP地址
    /**
     * Primitive doubles, so when no location was set both read 0.0. That is a real coordinate, not
     * an "unknown" marker.
     */
    private double longitude;//经度
    private double latitude;//纬度
    private String detailAddress;//详细地址
    private String cityNames;//城市名称
    private String cityCode;//城市编码
    private String termId;//终端号
    private String merchId;//商户号
    /**
     * Base64 text of the signature image. It can be large, and it stays in memory until
     * clearPosData drops the instance.
     */
    private String signPic;//签名图片 Base64

    /**
     * Private, so getPosData is the only way to obtain an instance.
     */
    private PosData() {
    }

    /**
     * Lazily creates the shared instance; after clearPosData the next call returns a fresh, empty
     * object.
     */
    public static PosData getPosData() {
        // Check-then-create with no lock. Two threads calling this at once could each build a
        // separate object, and one's writes would be lost.
        if (posData == null)
            posData = new PosData();
        return posData;
    }

    /**
     * 交易结束后清空
     */
    public void clearPosData() {
        // Only the static reference is cleared; the object itself is untouched. A caller still
        // holding the old instance keeps seeing its values, and its later writes never reach the
        // new instance. Call getPosData again after clearing.
        posData = null;
    }

    public String getPayAmt() {
        return payAmt;
    }

    public void setPayAmt(String payAmt) {
        this.payAmt = payAmt;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTermNo() {
        return termNo;
    }

    public void setTermNo(String termNo) {
        this.termNo = termNo;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getCrdnum() {
        return crdnum;
    }

    public void setCrdnum(String crdnum) {
        this.crdnum = crdnum;
    }

    public String getIcdata() {
        return icdata;
    }

    public void setIcdata(String icdata) {
        this.icdata = icdata;
    }

    public String getPinblk() {
        return pinblk;
    }

    public void setPinblk(String pinblk) {
        this.pinblk = pinblk;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getCityNames() {
        return cityNames;
    }

    public void setCityNames(String cityNames) {
        this.cityNames = cityNames;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public String getSignPic() {
        return signPic;
    }

    public void setSignPic(String signPic) {
        this.signPic = signPic;
    }
}
