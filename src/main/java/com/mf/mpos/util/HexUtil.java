package com.mf.mpos.util;

public class HexUtil {
    /** Upper-case hex of every byte. */
    public static String bytesToHex(byte[] data) {
        return ByteUtil.bytesToHex(data, data.length * 2, 0);
    }
}
