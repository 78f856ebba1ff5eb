/*
 * Carries the dynamic parameters that an interface returns for use in later calls to other
 * interfaces, one string per tag listed in the class comment. Each field has the name of its tag,
 * and each getter and setter pair follows that name with the first letter capitalised, e.g. ff805A
 * through getFf805A and setFf805A. Values are stored exactly as received; nothing here splits,
 * decodes or checks them, so callers handle any format the tags carry.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * @description 描述  调用接口动态参数  类
 */
public class LoadParamsInfo implements Serializable{

    /**
     * 供给其他接口使用的动态参数
     *
     ff803C	终端安全控件 公钥A
     ff8058	终端安全控件管理公钥(加密，重复字用#分割)
     ff8054	终端安全控件默认公钥
     ff8055	终端安全控件RSA 算法公钥模
     ff8056	终端安全控件RSA 算法公钥指数
     ff8057	终端安全控件第一次解密metaKey
     ff8059	终端安全控件种子密钥
     ff805A	终端安全控件数字签名
     ff805D	终端安全控件对接 ukye 文件更新
     ff803A	终端安全控件数字签名

     */

    private String ff803A;
    private String ff803C;
    private String ff8054;
    private String ff8055;
    private String ff8056;
    private String ff8057;
    private String ff8058;
    private String ff8059;
    /**
     * The class comment also lists ff803A, the field declared just above, as a digital signature,
     * so the two tags carry separate values and one must not be used in place of the other.
     */
    private String ff805A;//数字签名
    private String ff805D;

    public String getFf803C() {
        return ff803C;
    }

    public void setFf803C(String ff803C) {
        this.ff803C = ff803C;
    }

    public String getFf8058() {
        return ff8058;
    }

    public void setFf8058(String ff8058) {
        this.ff8058 = ff8058;
    }

    public String getFf8054() {
        return ff8054;
    }

    public void setFf8054(String ff8054) {
        this.ff8054 = ff8054;
    }

    public String getFf8055() {
        return ff8055;
    }

    public void setFf8055(String ff8055) {
        this.ff8055 = ff8055;
    }

    public String getFf8056() {
        return ff8056;
    }

    public void setFf8056(String ff8056) {
        this.ff8056 = ff8056;
    }

    public String getFf8057() {
        return ff8057;
    }

    public void setFf8057(String ff8057) {
        this.ff8057 = ff8057;
    }

    public String getFf8059() {
        return ff8059;
    }

    public void setFf8059(String ff8059) {
        this.ff8059 = ff8059;
    }

    public String getFf805A() {
        return ff805A;
    }

    public void setFf805A(String ff805A) {
        this.ff805A = ff805A;
    }

    public String getFf805D() {
        return ff805D;
    }

    public void setFf805D(String ff805D) {
        this.ff805D = ff805D;
    }

    public String getFf803A() {
        return ff803A;
    }

    public void setFf803A(String ff803A) {
        this.ff803A = ff803A;
    }
}
