/*
 * Checks the reader's frame helpers without a device. It covers BCD packing and XOR checksums, a
 * request frame built by MessageSend, the sequence number that frame carries, and MessageRecv's
 * parsing of a reply's code, result and fields.
 */
package com.mf.mpos.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mf.mpos.types.PosConstants;

import org.junit.Test;

import java.util.Arrays;

public class MessageUtilTest {

    @Test
    public void frameLengthIsPackedAsBcdAndCheckedByXor() {
        // toBcd puts each decimal digit in its own nibble: 42 becomes 0x42 and 9 becomes 0x09.
        assertEquals(0x42, MessageUtil.toBcd(42) & 0xff);
        assertEquals(0x09, MessageUtil.toBcd(9) & 0xff);
        // 00 04 2F 12 34 05 02 -> 0A, the example frame of the reader's protocol
        byte[] frame = {0x00, 0x04, 0x2F, 0x12, 0x34, 0x05, 0x02};
        // XOR over the first n bytes: 00^04=04, ^2F=2B, ^12=39, ^34=0D, ^05=08, ^02=0A; over just
        // two bytes the result is 04.
        assertEquals(0x0A, MessageUtil.xorChecksum(frame, frame.length));
        assertEquals(0x04, MessageUtil.xorChecksum(frame, 2));
    }

    @Test
    public void requestFrameJoinsItsPartsBehindHeaderLengthCommandAndSequence() {
        // seqNo is static and shared by every MessageSend, so each test sets it first; the frame
        // then carries 0x05, the value after seqNo is advanced.
        MessageSend.seqNo = 4;
        MessageSend send = new MessageSend(0x0008);
        send.addByte((byte) 13);
        send.addShort((short) 3);
        send.addString("ab1");
        byte[] frame = new byte[64];
        int len = send.buildFrame(frame);
        // After the command 0x0008 and the sequence, the parts follow in call order: 0x0D for the
        // byte 13, 00 03 for the short 3 in big-endian order, then the string's bytes.
        assertArrayEquals(new byte[]{0x4D, 0x46, 0x00, 0x10, 0x2F, 0x00, 0x08, 0x05,
                0x0D, 0x00, 0x03, 0x61, 0x62, 0x31, 0x02, 0x0C}, Arrays.copyOf(frame, len));
    }

    @Test
    public void sequenceAdvancesPerFrameAndWrapsFrom127ToZero() {
        byte[] frame = new byte[16];
        // From 126 the first frame carries 127, the next wraps to 0 and the third carries 1, read
        // from byte 7.
        MessageSend.seqNo = 126;
        new MessageSend(0x0001).buildFrame(frame);
        assertEquals(127, frame[7]);
        new MessageSend(0x0001).buildFrame(frame);
        assertEquals(0, frame[7]);
        new MessageSend(0x0001).buildFrame(frame);
        assertEquals(1, frame[7]);
    }

    @Test
    public void replyGivesCodeResultAndLengthPrefixedFields() {
        byte[] reply = {0x4D, 0x46, 0x00, 0x0A, 0x2F, (byte) 0x80, 0x01, 0x06, '0', '0',
                0x00, 0x02, 'A', 'B', 0x02, 0x00};
        MessageRecv recv = new MessageRecv(reply, reply.length);
        assertEquals(0x8001, recv.getResponseCode());
        assertEquals(PosConstants.ErrorCode.NOERROR, recv.getResult());
        assertEquals("AB", recv.readString(false));
        assertTrue(recv.isAtEnd());

        // Bytes 8 and 9 are the two-character result: 00 gives NOERROR, 11 gives CANCEL, an
        // unknown code such as 1x gives OTHERERR, and a null buffer with length -3 gives TIMEOUT.
        reply[8] = '1';
        reply[9] = '1';
        assertEquals(PosConstants.ErrorCode.CANCEL, new MessageRecv(reply, reply.length).getResult());
        reply[9] = 'x';
        assertEquals(PosConstants.ErrorCode.OTHERERR, new MessageRecv(reply, reply.length).getResult());
        assertEquals(PosConstants.ErrorCode.TIMEOUT, new MessageRecv(null, -3).getResult());
    }
}
