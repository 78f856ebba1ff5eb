/*
 * Wraps one Integer flag, 0 or 1 per its comment, which stays null until it is set.
 */
package com.bellebex.youyi.common.bean;

public class PayPwdStatus {
    private Integer isSetPayPwd;//是否设置二级交易密码 （0：否，1：是）

    public Integer getIsSetPayPwd() {
        return isSetPayPwd;
    }

    public void setIsSetPayPwd(Integer isSetPayPwd) {
        this.isSetPayPwd = isSetPayPwd;
    }
}
