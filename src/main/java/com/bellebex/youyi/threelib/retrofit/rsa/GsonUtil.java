package com.bellebex.youyi.threelib.retrofit.rsa;

import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.sm2.SMEncrypt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reads beans from replies: the reply's data is the payload JSON SM2-encrypted for this device's
 * client key, so it is decrypted with SMEncrypt.SM2Dec first.
 */
public class GsonUtil {

    /** The payload as a bean; null when the reply has no data or it cannot be read. */
    public static <T> T gsonToObject(CommonData data, Class<T> cls) {
        // null here means no data, or decryption failed.
        String json = payload(data);
        return json == null ? null : gsonToObject(json, cls);
    }

    /** The payload as a list of beans (a JSON array); null when the reply has no data or it cannot be read. */
    public static <T> List<T> gsonToObjectList(CommonData data, Class<T> cls) {
        String json = payload(data);
        if (json == null) {
            return null;
        }
        try {
            // getParameterized builds List of cls at run time, since erasure leaves no
            // List<T>.class to pass; a raw List would give Gson maps.
            return new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (Exception e) {
            // Parse errors are printed and turned into null, like missing data.
            e.printStackTrace();
            return null;
        }
    }

    /** Plain JSON (e.g. push extras) as a bean; null for empty or unparsable text. */
    public static <T> T gsonToObject(String json, Class<T> cls) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String payload(CommonData data) {
        // An absent or empty data field returns null without trying to decrypt.
        if (data == null || StringUtils.isEmpty(data.getData())) {
            return null;
        }
        try {
            return SMEncrypt.SM2Dec(data.getData());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
