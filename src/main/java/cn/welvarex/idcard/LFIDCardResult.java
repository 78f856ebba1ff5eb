/*
 * Carries one ID card recognition response: response metadata as strings, the face image as Base64
 * text, the parsed card fields in info and the validity details in an LFIDCardValidity.
 */
package cn.welvarex.idcard;

/**
 * 身份证识别接口的返回
 */
public class LFIDCardResult {
    private String requestId;
    private String status;
    private String imageId;
    /**
     * Kept as a string, while LFIDCard.side is an int; nothing in this class converts between the
     * two.
     */
    private String side;
    private String rotate;
    private String type;
    /**
     * 接口返回的 image64 (Base64)
     */
    private String faceImage;
    private LFIDCard info;
    private LFIDCardValidity validity;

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

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the Base64 text unchanged; it has to be decoded before it can be used as image
     * bytes.
     */
    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public LFIDCard getInfo() {
        return info;
    }

    public void setInfo(LFIDCard info) {
        this.info = info;
    }

    public LFIDCardValidity getValidity() {
        return validity;
    }

    public void setValidity(LFIDCardValidity validity) {
        this.validity = validity;
    }
}
