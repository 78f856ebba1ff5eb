/*
 * Holds one SM2 key pair as set by its two setters: the public key as a curve point and the
 * private key as a scalar.
 */
package com.bellebex.youyi.threelib.retrofit.sm;

import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * An SM2 key pair made by SM2EncDecUtils.generateKeyPair.
 */
public class SM2KeyVO {
    private ECPoint publicKey;
    private BigInteger privateKey;

    public void setPublicKey(ECPoint publicKey) {
        this.publicKey = publicKey;
    }

    public void setPrivateKey(BigInteger privateKey) {
        this.privateKey = privateKey;
    }
}
