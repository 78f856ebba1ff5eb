package com.bellebex.youyi.threelib.retrofit.sm;

/**
 * Result of SM2SignVerUtils: the signature as hex, or whether a signature verified.
 */
public class SM2SignVO {
    /**
     * Hex of the DER signature, set only by Sign2SM2; verify is set only by VerifySignSM2.
     */
    private String sm2_signForSoft;
    private boolean verify;

    public String getSm2_signForSoft() {
        return sm2_signForSoft;
    }

    public void setSm2_signForSoft(String sm2_signForSoft) {
        this.sm2_signForSoft = sm2_signForSoft;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }
}
