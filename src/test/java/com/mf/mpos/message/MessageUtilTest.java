package com.mf.mpos.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageUtilTest {

    @Test
    public void frameLengthIsPackedAsBcdAndCheckedByXor() {
        assertEquals(0x42, MessageUtil.toBcd(42) & 0xff);
        assertEquals(0x09, MessageUtil.toBcd(9) & 0xff);
        // 00 04 2F 12 34 05 02 -> 0A, the example frame of the reader's protocol
        byte[] frame = {0x00, 0x04, 0x2F, 0x12, 0x34, 0x05, 0x02};
        assertEquals(0x0A, MessageUtil.xorChecksum(frame, frame.length));
        assertEquals(0x04, MessageUtil.xorChecksum(frame, 2));
    }
}
