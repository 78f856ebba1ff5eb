/*
 * Holds one int status that defaults to 0, and getStatus and setStatus map onto
 * withdrawMemberStatus.
 */
package com.bellebex.youyi.common.bean;

public class MemberStatusBean {
    private int withdrawMemberStatus;

    public int getStatus() {
        return withdrawMemberStatus;
    }

    public void setStatus(int status) {
        this.withdrawMemberStatus = status;
    }
}
