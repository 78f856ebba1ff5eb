package com.bellebex.youyi.threelib.retrofit.sm2;

import com.bellebex.youyi.threelib.retrofit.sm.SM2KeyVO;

import java.io.IOException;
import java.math.BigInteger;

import org.a.b.a_2;
import org.a.b.c.e;
import org.a.b.c.f;
import org.a.c.a.g;

public class SM2EncDecUtils {

    /**
     *
     * Description: 生成密钥对
     */
    public static SM2KeyVO generateKeyPair() {
        SM2 sm2 = SM2.Instance();
        a_2 key;
        // 重新生成，直到私钥为32字节
        while (true) {
            key = sm2.ecc_key_pair_generator.a();
            e ecpriv = (e) key.b();
            if(ecpriv.a().toByteArray().length==32){
                break;
            }
        }
        e ecpriv = (e) key.b();
        f ecpub = (f) key.a();
        BigInteger privateKey = ecpriv.a();
        g publicKey = ecpub.a();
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

        byte[] source = new byte[data.length];
        System.arraycopy(data, 0, source, 0, data.length);

        Cipher cipher = new Cipher();
        SM2 sm2 = SM2.Instance();
        g userKey = sm2.ecc_curve.a(publicKey);

        g c1Point = cipher.Init_enc(sm2, userKey);
        cipher.Encrypt(source);
        byte[] c3Digest = new byte[32];
        cipher.Dofinal(c3Digest);

        byte[] c1Encoded = c1Point.r();
        return SMUtil.encodeHexString(combineByteArray(c1Encoded, c3Digest, source));
    }

    /**
     *
     * Description: 多个字节数据合并为一个字节数组
     */
    public static byte[] combineByteArray(byte[]... bytes) {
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

        String hexText = SMUtil.encodeHexString(cipherText);

        byte[] c1Bytes = SMUtil.hexToByte(hexText.substring(0, 130));
        int c2Length = cipherText.length - 97;//SM3哈希固定长度为32字节,65+32=97
        byte[] c2Data = SMUtil.hexToByte(hexText.substring(194, 194 + 2 * c2Length));
        byte[] c3Digest = SMUtil.hexToByte(hexText.substring(130, 194));

        SM2 sm2 = SM2.Instance();
        BigInteger userD = new BigInteger(1, privateKey);
        // 通过C1取得椭圆曲线点
        g c1Point = sm2.ecc_curve.a(c1Bytes);
        Cipher cipher = new Cipher();
        cipher.Init_dec(userD, c1Point);
        cipher.Decrypt(c2Data);
        cipher.Dofinal(c3Digest);
        return c2Data;
    }

}
