package com.mf.mpos.util;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Text and chunk coding of outgoing frames.
 */
public class CodecUtil {
    /** Text as the reader reads it (GBK). */
    public static byte[] toBytes(String value) {
        return value.getBytes(ByteUtil.GBK);
    }

    /** The chunks back to back, in list order; an empty list gives an empty array. */
    public static byte[] join(List<byte[]> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
