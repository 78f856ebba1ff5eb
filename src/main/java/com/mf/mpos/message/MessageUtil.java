/*
 * Provides the XOR checksum and the two-digit BCD packing used to build frames.
 */
package com.mf.mpos.message;

public class MessageUtil {
    public static byte xorChecksum(byte[] data, int len) {
        byte xor = 0;
        for (int i = 0; i < len; i++) {
            xor = (byte) (xor ^ data[i]);
        }
        return xor;
    }

    /**
     * Packs a value from 0 to 99 as two decimal digits. For example, 47 becomes 0x47.
     */
    public static byte toBcd(int i) {
        int a = i / 10;
        int b = i - a * 10;
        return (byte) (((a << 4) + (b)) & 0xff);
    }
}
