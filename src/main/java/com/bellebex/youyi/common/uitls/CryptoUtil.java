package com.bellebex.youyi.common.uitls;

import com.bellebex.youyi.threelib.retrofit.sm2.SMEncrypt;

/**
 * Keeps secrets (PIN and password characters) encrypted in memory: SM4 with a 32-hex key.
 */
public class CryptoUtil {

    /**
     * Decrypting needs the same key; nothing here stores or checks it.
     */
    public static String encrypt(String plainText, String key) {
        return SMEncrypt.SM4Enc(plainText, key);
    }

    public static String decrypt(String cipherText, String key) {
        return SMEncrypt.SM4Dec(cipherText, key);
    }
}
