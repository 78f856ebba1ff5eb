/*
 * Holds the text fields of one recognized ID card. Every field but side is a string, and the birth
 * date is kept as three separate strings for year, month and day. Side is an int here, while
 * LFIDCardResult keeps its side as a string.
 */
package cn.welvarex.idcard;

import cn.welvarex.ocr.LFCard;

/**
 * 身份证识别结果
 */
public class LFIDCard extends LFCard {
    private String requestID;
    private String name;
    private String sex;
    private String nation;
    /**
     * Year, month and day are not parsed into a date, so no range or format check happens here.
     */
    private String year;
    private String month;
    private String day;
    private String address;
    private String number;
    private String authority;
    private String timelimit;
    private String type;
    /**
     * 0 正面, 1 反面
     */
    private int side;

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setTimelimit(String timelimit) {
        this.timelimit = timelimit;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSide() {
        return side;
    }

    /**
     * Any int is accepted; only 0 and 1 have the meaning given on the field.
     */
    public void setSide(int side) {
        this.side = side;
    }
}
