/*
 * Holds six payment restriction flags sent when an industry limit is inserted: Alipay, WeChat,
 * POS, and the union WeChat, union Alipay and union pay channels. Each is an int where 0 means no
 * and 1 means yes, following the comment on the first field. Because they are primitive ints that
 * start at 0, a new instance sends every channel as unrestricted until the setters are called, and
 * the setters accept values other than 0 and 1 without checking.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 *   应用于行业限制  插入接口
 */

public class InsertLimit  implements Serializable{

   private int alipayLimitStatus;//0否1是
   private int wxLimitStatus;
   private int posLimitStatus;
   private int unionWxLimitStatus;
   private int unionAlipayLimitStatus;
   private int unionPayLimitStatus;

    public int getAlipayLimitStatus() {
        return alipayLimitStatus;
    }

    public void setAlipayLimitStatus(int alipayLimitStatus) {
        this.alipayLimitStatus = alipayLimitStatus;
    }

    public int getWxLimitStatus() {
        return wxLimitStatus;
    }

    public void setWxLimitStatus(int wxLimitStatus) {
        this.wxLimitStatus = wxLimitStatus;
    }

    public int getPosLimitStatus() {
        return posLimitStatus;
    }

    public void setPosLimitStatus(int posLimitStatus) {
        this.posLimitStatus = posLimitStatus;
    }

    public int getUnionWxLimitStatus() {
        return unionWxLimitStatus;
    }

    public void setUnionWxLimitStatus(int unionWxLimitStatus) {
        this.unionWxLimitStatus = unionWxLimitStatus;
    }

    public int getUnionAlipayLimitStatus() {
        return unionAlipayLimitStatus;
    }

    public void setUnionAlipayLimitStatus(int unionAlipayLimitStatus) {
        this.unionAlipayLimitStatus = unionAlipayLimitStatus;
    }

    public int getUnionPayLimitStatus() {
        return unionPayLimitStatus;
    }

    public void setUnionPayLimitStatus(int unionPayLimitStatus) {
        this.unionPayLimitStatus = unionPayLimitStatus;
    }
}
