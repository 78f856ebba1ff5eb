/*
 * Carries one bank card recognition response: request id, status and image id as strings, plus the
 * parsed card, which stays null until setBankCard is called.
 */
package cn.welvarex.bankcard;

/**
 * 银行卡识别接口的返回
 */
public class LFBankCardResult {
    private String requestId;
    private String status;
    private String imageId;
    private LFBankCard bankCard;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public LFBankCard getBankCard() {
        return bankCard;
    }

    public void setBankCard(LFBankCard bankCard) {
        this.bankCard = bankCard;
    }
}
