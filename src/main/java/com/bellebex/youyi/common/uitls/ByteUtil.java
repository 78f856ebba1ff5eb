package com.bellebex.youyi.common.uitls;

import com.bellebex.youyi.threelib.retrofit.sm2.SMUtil;

import java.nio.charset.StandardCharsets;

/**
 * Bytes for the card reader: the stored card number is hex text, MAC input is plain text.
 */
public class ByteUtil {

    /**
     * Two hex characters a byte; an odd length is padded with a trailing "0" ("ABC" gives AB C0).
     */
    public static byte[] hexToBytes(String hex) {
        // A null argument throws here, before any conversion.
        return SMUtil.hexToByte(hex.length() % 2 == 1 ? hex + "0" : hex);
    }

    public static byte[] stringToBytes(String text) {
        // UTF-8, so one Chinese character becomes three bytes.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
