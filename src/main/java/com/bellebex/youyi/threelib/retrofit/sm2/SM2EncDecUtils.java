/*
 * Provides static SM2 helpers built on the SM2 singleton, its curve and key-pair generator, and a
 * Cipher object that is initialised per call. generateKeyPair produces keys, and encrypt emits a
 * hex string laid out as C1 || C3 || C2. decrypt expects those same bytes in raw binary form. It
 * splits them at fixed offsets and recomputes the 32-byte digest. The plaintext comes back only
 * when the computed digest matches the stored one.
 */
package com.bellebex.youyi.threelib.retrofit.sm2;

import com.bellebex.youyi.threelib.retrofit.sm.SM2KeyVO;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

public class SM2EncDecUtils {

    /**
     *
     * Description: 生成密钥对
     */
    public static SM2KeyVO generateKeyPair() {
        SM2 sm2 = SM2.Instance();
        AsymmetricCipherKeyPair key;
        // 重新生成，直到私钥为32字节
        while (true) {
            // Each pass draws a fresh pair, and the loop ends only when the two's-complement
            // encoding of d is exactly 32 bytes, so a shorter or sign-padded encoding is
            // discarded.
            key = sm2.ecc_key_pair_generator.generateKeyPair();
            ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) key.getPrivate();
            if(ecpriv.getD().toByteArray().length==32){
                break;
            }
        }
        ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) key.getPrivate();
        ECPublicKeyParameters ecpub = (ECPublicKeyParameters) key.getPublic();
        BigInteger privateKey = ecpriv.getD();
        ECPoint publicKey = ecpub.getQ();
        SM2KeyVO SM2KeyVO = new SM2KeyVO();
        SM2KeyVO.setPublicKey(publicKey);
        SM2KeyVO.setPrivateKey(privateKey);
        return SM2KeyVO;
    }

    /**
     *
     * Description: SM2加密算法
     * @param publicKey 公钥
     * @param data 数据
     * @throws IOException
     */
    public static String encrypt(byte[] publicKey, byte[] data) throws IOException {
        if (publicKey == null || publicKey.length == 0) {
            return null;
        }

        if (data == null || data.length == 0) {
            return null;
        }

        // The copy goes through Encrypt and is later emitted as C2, so the caller's array is never
        // passed to the cipher.
        byte[] source = new byte[data.length];
        System.arraycopy(data, 0, source, 0, data.length);

        Cipher cipher = new Cipher();
        SM2 sm2 = SM2.Instance();
        ECPoint userKey = sm2.ecc_curve.decodePoint(publicKey);

        // Init_enc must come before Encrypt, and Dofinal must come last; Dofinal fills the 32-byte
        // C3 digest.
        ECPoint c1Point = cipher.Init_enc(sm2, userKey);
        cipher.Encrypt(source);
        byte[] c3Digest = new byte[32];
        cipher.Dofinal(c3Digest);

        // false selects the uncompressed point encoding, which decrypt reads as the first 65
        // bytes.
        byte[] c1Encoded = c1Point.getEncoded(false);
        return SMUtil.encodeHexString(combineByteArray(c1Encoded, c3Digest, source));
    }

    /**
     *
     * Description: 多个字节数据合并为一个字节数组
     */
    public static byte[] combineByteArray(byte[]... bytes) {
        // A null or empty argument list gives null, while null elements are skipped; for example,
        // ({1,2}, null, {3}) gives {1,2,3}.
        if(bytes==null||bytes.length==0){
            return null;
        }
        int length = 0;
        for (int i = 0; i < bytes.length; i++) {
            if(bytes[i]!=null){
                length +=bytes[i].length;
            }
        }
        byte[] realBytes = new byte[length];
        int index = 0;
        for (int i = 0; i < bytes.length; i++) {
            if(bytes[i]!=null&&bytes[i].length!=0){
                System.arraycopy(bytes[i], 0, realBytes, index, bytes[i].length);
                index += bytes[i].length;
            }
        }
        return realBytes;

    }

    /**
     *
     * Description: SM2解密算法
     * @param privateKey 私钥
     * @param cipherText 密文
     * @throws IOException
     */
    public static byte[] decrypt(byte[] privateKey, byte[] cipherText) throws IOException {
        System.out.println("123123");
        if (privateKey == null || privateKey.length == 0) {
            return null;
        }

        if (cipherText == null || cipherText.length == 0) {
            return null;
        }

        // Working in hex doubles every offset, so C1 occupies hex 0–130 (65 bytes) and C3 occupies
        // hex 130–194 (32 bytes).
        String hexText = SMUtil.encodeHexString(cipherText);

        byte[] c1Bytes = SMUtil.hexToByte(hexText.substring(0, 130));
        // For example, a 100-byte input leaves 3 bytes of C2, read from hex 194 to 200; inputs
        // under 97 bytes make substring throw.
        int c2Length = cipherText.length - 97;//SM3哈希固定长度为32字节,65+32=97
        byte[] c2Data = SMUtil.hexToByte(hexText.substring(194, 194 + 2 * c2Length));
        byte[] c3Digest = SMUtil.hexToByte(hexText.substring(130, 194));

        SM2 sm2 = SM2.Instance();
        // Signum 1 reads the key bytes as an unsigned magnitude, so a leading high bit cannot make
        // d negative.
        BigInteger userD = new BigInteger(1, privateKey);
        // 通过C1取得椭圆曲线点
        ECPoint c1Point = sm2.ecc_curve.decodePoint(c1Bytes);
        Cipher cipher = new Cipher();
        cipher.Init_dec(userD, c1Point);
        cipher.Decrypt(c2Data);
        byte[] c3Computed = new byte[32];
        cipher.Dofinal(c3Computed);
        // MessageDigest.isEqual compares the digests, and a mismatch yields null rather than an
        // exception.
        if (!MessageDigest.isEqual(c3Digest, c3Computed)) {
            return null;
        }
        return c2Data;
    }

}
