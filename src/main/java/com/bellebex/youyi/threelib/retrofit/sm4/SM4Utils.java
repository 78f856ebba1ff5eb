/*
 * Encrypts and decrypts text with SM4 in CBC mode with PKCS7 padding, reading the key and iv from
 * the public fields on each call. Callers set secretKey, iv and hexString first. process decodes
 * them the same way for both directions, so text encrypted under one setting decrypts only under
 * the same setting.
 */
package com.bellebex.youyi.threelib.retrofit.sm4;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * SM4-CBC with PKCS7 padding: UTF-8 plain text, upper-case hex cipher text. Key and iv are hex
 * when hexString is set, else their text bytes.
 */
public class SM4Utils {
    public String secretKey = "";
    public String iv = "";
    public boolean hexString = false;

    public String encryptData_CBC(String plainText) {
        byte[] out = process(true, plainText.getBytes(StandardCharsets.UTF_8));
        return Hex.toHexString(out).toUpperCase(Locale.ROOT);
    }

    public String decryptData_CBC(String cipherText) {
        return new String(process(false, Hex.decode(cipherText)), StandardCharsets.UTF_8);
    }

    private byte[] process(boolean encrypt, byte[] input) {
        // SM4 needs a 16-byte key and iv: 32 hex digits when hexString is set, or 16 UTF-8 bytes
        // otherwise; other lengths fail in init, outside the try.
        byte[] key = hexString ? Hex.decode(secretKey) : secretKey.getBytes(StandardCharsets.UTF_8);
        byte[] ivBytes = hexString ? Hex.decode(iv) : iv.getBytes(StandardCharsets.UTF_8);
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), ivBytes));
        // getOutputSize is an upper bound: encrypting 20 bytes gives 32, since padding adds 1 to
        // 16 bytes.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        try {
            int n = cipher.processBytes(input, 0, input.length, out, 0);
            // doFinal adds or checks the padding, so a wrong key or damaged cipher text fails here
            // and becomes IllegalStateException.
            n += cipher.doFinal(out, n);
            byte[] result = new byte[n];
            System.arraycopy(out, 0, result, 0, n);
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("SM4 " + (encrypt ? "encryption" : "decryption") + " failed", e);
        }
    }
}
