/*
 * Wraps the SM4 and SM2 helper classes in static string-in, string-out calls for encryption,
 * decryption, signing and verification. Each SM4 call builds a fresh SM4Utils with the caller's
 * key, hex mode and a fixed IV, and runs in CBC mode. SM2 encryption uses
 * AppConfig.getPublicKey(), while SM2Dec and sign use AppConfig.pushToken as their key. SM2Enc,
 * sign and docheck print failures and return an empty string or false; SM2Dec lets its exceptions
 * through.
 */
package com.bellebex.youyi.threelib.retrofit.sm2;

import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.sm4.SM4Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

public class SMEncrypt {

    /**
     *
     * Description: sm4  加密
     * @param plainText 原文字符串
     * @param key 秘钥
     */
    public static String SM4Enc(String plainText,String key) {
        SM4Utils sm4_ = new SM4Utils();
        sm4_.secretKey=key;
        sm4_.hexString=true;
        // SM4Dec sets the same IV, and CBC decryption only recovers the text when the key and IV
        // match those used here.
        sm4_.iv="31313131313131313131313131313131";
        return sm4_.encryptData_CBC(plainText);
    }

    /**
     *
     * Description: sm4 解密
     * @param cipherText 密文
     * @param key 秘钥
     */
    public static String SM4Dec(String cipherText,String key) {
        SM4Utils sm4_ = new SM4Utils();
        sm4_.secretKey=key;
        sm4_.hexString=true;
        sm4_.iv="31313131313131313131313131313131";
        return sm4_.decryptData_CBC(cipherText);
    }



    /**
     *
     * Description: SM2 加密
     * @param plainText 原文
     * @return  16进制字符串
     */
    public static String SM2Enc(String plainText)  {
        String result = "";
        try {
            // getBytes() uses the platform default charset here, whereas sign encodes as UTF-8.
            String cipher = SM2EncDecUtils.encrypt(SMUtil.hexStringToBytes(AppConfig.getPublicKey()), plainText.getBytes());
            // 去掉开头的"04"
            result = cipher.substring(2,cipher.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encryption fails, the result stays "", so callers get an empty string rather than
        // null.
        return result;
    }

    /**
     *
     * Description: SM2 加密
     * @param paramsMap map格式明文
     * @return   16进制字符串
     */
    public static String SM2Enc(Map<String,String> paramsMap)  {
        try {
            String jsonString = new Gson().toJson(paramsMap);
            // The map goes to the String overload as Gson JSON, so the field order follows the
            // map's iteration order.
            return SM2Enc(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     *
     * Description: SM2 解密
     * @param cipherText 密文
     * @throws IOException
     */
    public static String SM2Dec(String cipherText) throws IOException {
        // pushToken is shared static state: the first call with an empty token loads it from
        // accountStore, falling back to "".
        if(StringUtils.isEmpty(AppConfig.pushToken)){
            AppConfig.pushToken = ChanJetApplication.accountStore.getString("client_value1","");
        }
        // 补回开头的"04"
        String realC= "04"+cipherText;
        // A bad key or bad ciphertext throws straight to the caller.
        byte[] cipher = SM2EncDecUtils.decrypt(SMUtil.hexStringToBytes(AppConfig.pushToken), SMUtil.hexStringToBytes(realC));
        String rs = new String(cipher);
        return rs;

    }


    public static String  sign(String sourceString){
        String result="";
        try {
            if(StringUtils.isEmpty(AppConfig.pushToken)){
                AppConfig.pushToken = ChanJetApplication.accountStore.getString("client_value1","");
            }
            result = SM2SignVerUtils.Sign2SM2(SMUtil.hexToByte(AppConfig.pushToken), sourceString.getBytes("UTF-8")).getSm2_signForSoft();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean  docheck(String sourceString,String sign,String publicKey){
        boolean result = false;
        try {
            // The key is read with hexStringToBytes but the signature with hexToByte, and any
            // exception leaves the result false.
            result = SM2SignVerUtils.VerifySignSM2(SMUtil.hexStringToBytes(publicKey), sourceString.getBytes(), SMUtil.hexToByte(sign)).isVerify();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
