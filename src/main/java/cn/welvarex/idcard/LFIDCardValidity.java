/*
 * Holds the per-field validity flags that LFIDCardParser reads from an ID-card reply. isValid
 * combines them into the single check the presenter uses to accept or reject a card.
 */
package cn.welvarex.idcard;

public class LFIDCardValidity {

    /**
     * All seven flags default to false, which is also what the parser stores when a key is
     * missing.
     */
    private boolean name;
    private boolean sex;
    private boolean birthday;
    private boolean address;
    private boolean number;
    private boolean authority;
    private boolean timelimit;

    /**
     * Returns true if at least one flag is set. For example, only number true gives true, while
     * all seven false gives false, and the presenter then fails the request as not an ID card.
     */
    public boolean isValid() {
        return name || sex || birthday || address
                || number || authority || timelimit;
    }

    public boolean isName() {
        return name;
    }

    public void setName(boolean name) {
        this.name = name;
    }

    public boolean isSex() {
        return sex;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    public boolean isBirthday() {
        return birthday;
    }

    public void setBirthday(boolean birthday) {
        this.birthday = birthday;
    }

    public boolean isAddress() {
        return address;
    }

    public void setAddress(boolean address) {
        this.address = address;
    }

    public boolean isNumber() {
        return number;
    }

    public void setNumber(boolean number) {
        this.number = number;
    }

    public boolean isAuthority() {
        return authority;
    }

    public void setAuthority(boolean authority) {
        this.authority = authority;
    }

    public boolean isTimelimit() {
        return timelimit;
    }

    public void setTimelimit(boolean timelimit) {
        this.timelimit = timelimit;
    }

}
