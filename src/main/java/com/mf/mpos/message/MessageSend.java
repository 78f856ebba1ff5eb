/*
 * Collects payload pieces for one command and turns them into a framed message. buildFrame joins
 * the pieces in the order they were added and writes the header, BCD length, version 0x2f,
 * command, next sequence number, payload, 0x02 end marker and XOR checksum. The static seqNo is
 * shared by all messages, and MessageComm reads it to match replies.
 */
package com.mf.mpos.message;

import com.mf.mpos.util.ByteUtil;
import com.mf.mpos.util.CodecUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MessageSend {
    private final String TAG = "MessageSend";
    /**
     * -1 means not yet seeded. After seeding, the value stays between 0 and 127.
     */
    public static int seqNo = -1;
    public int command;
    List<byte[]> parts = new ArrayList<byte[]>();

    public MessageSend(int command) {
        this.command = command;
    }

    public void addString(String value) {

        this.addChunk(CodecUtil.toBytes(value));
    }

    /**
     * Added big-endian. For example, 0x1234 becomes 0x12, 0x34.
     */
    public void addShort(short value) {
        this.addChunk(new byte[]{
                (byte) ((value >> 8) & 0xff),
                (byte) (value & 0xff)
        });
    }

    public void addStringBytes(String addr) {
        this.addChunk(ByteUtil.stringToBytes(addr));
    }

    public void addBytes(byte[] datain) {
        if (datain != null)
            this.addBytes(datain, datain.length);
        else {
            this.addBytes(datain, 0);
        }
    }

    public void addBytes(byte[] data, int count) {
        this.addChunk(ByteUtil.copyOf(data, count));
    }

    public void addByte(byte data) {
        this.addChunk(new byte[]{data});
    }

    public void addChunk(byte[] data) {

        // Null pieces are skipped, so they add no bytes to the frame.
        if (data != null) {
            this.parts.add(data);
        }
    }

    public void addChunkCopy(byte[] datatmp, int len) {
        byte[] data = new byte[len];
        ByteUtil.copyBytes(data, datatmp, len);
        this.parts.add(data);
    }

    /**
     * The first call picks a random start between 0 and 127 and then moves past it. After that,
     * the number counts up and wraps from 127 to 0.
     */
    public static void nextSequence() {
        if (seqNo == -1) {
            Random random = new Random();
            seqNo = random.nextInt() & 0x7f;
        }
        if (seqNo == 127) seqNo = 0;
        else seqNo++;

    }

    /**
     * result must hold data.length + 10 bytes. For a 3-byte payload, end is 7, so the length bytes
     * are 0x00 0x07 and the frame is 13 bytes long. Each call uses up a sequence number.
     */
    public int buildFrame(byte[] result) {
        byte[] data = CodecUtil.join( this.parts);

        int end = 0;
        int offset = 0;
        int xorsum = 0;
        result[offset] = 0x4d;
        offset += 1;
        result[offset] = 0x46;
        offset += 1;
        end = data.length + 4;
        // The length is written as two BCD bytes, hundreds first, to match how the receiver reads
        // it.
        byte b1 = MessageUtil.toBcd((end / 100) & 0xff);
        result[offset] = b1;
        offset += 1;
        byte b2 = MessageUtil.toBcd((end % 100) & 0xff);
        result[offset] = b2;
        offset += 1;
        //版本号0x2f
        result[offset] = 0x2f;
        offset += 1;
        //命令码
        result[offset] = (byte) (command / 256 & 0xff);
        offset += 1;
        result[offset] = (byte) (command % 256 & 0xff);
        offset += 1;
        MessageSend.nextSequence();
        result[offset] = (byte) (seqNo & 0xff);
        offset += 1;
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                result[offset] = data[i];
                offset += 1;
            }
        }

        //再加一个0x02结束
        result[offset] = 0x02;
        offset += 1;

        // The checksum covers everything after "MF", up to and including the 0x02 marker.
        byte[] xorarray = new byte[offset - 2];
        for (int i = 2; i < offset; i++) {
            xorarray[xorsum] = result[i];
            xorsum++;
        }
        result[offset] = MessageUtil.xorChecksum(xorarray, xorsum);
        offset += 1;
        return offset;
    }
}
