package com.bellebex.youyi.threelib.retrofit.sm2;

import org.bouncycastle.util.encoders.Hex;

import java.util.Locale;

/**
 * Hex helpers of the SM crypto: writes upper case, reads either case.
 */
public class SMUtil {

    public static String encodeHexString(byte[] bytes) {
        // Locale.ROOT keeps the output the same on every device locale.
        return Hex.toHexString(bytes).toUpperCase(Locale.ROOT);
    }

    public static byte[] hexToByte(String hex) {
        // Accepts either case; text that is not hex throws.
        return Hex.decode(hex);
    }

    public static byte[] hexStringToBytes(String hex) {
        return hexToByte(hex);
    }
}
