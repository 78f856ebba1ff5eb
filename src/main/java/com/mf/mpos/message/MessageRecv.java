/*
 * Wraps one received frame and reads fields from it in order. The frame layout is: "MF" at 0–1,
 * BCD length at 2–3, version at 4, response code at 5–6, sequence at 7 and two ASCII result digits
 * at 8–9. The payload starts at 10. The read methods share readPos, so values must be read in the
 * order the device wrote them. A negative length carries a MessageComm error code instead of a
 * frame.
 */
package com.mf.mpos.message;

import com.mf.mpos.util.ByteUtil;
import com.mf.mpos.types.PosConstants;

public class MessageRecv {
    public byte[] data;
    public int length;
    /**
     * Starts just past the result digits, at the first payload byte.
     */
    int readPos = 10;

    public MessageRecv(byte[] data, int length) {
        this.data = data;
        this.length = length;
        if (length > 0) {

        }
    }

    /**
     * Reads a big-endian 16-bit code from bytes 5–6. It gives 0 for error results and frames that
     * are too short.
     */
    public int getResponseCode() {
        if (length > 7) {
            int code = (int) ((data[5] & 0xFF) * 256 + (data[6] & 0xFF));
            return code;
        } else {
            return 0;
        }
    }

  

    public PosConstants.ErrorCode getResult() {
        if (length < 0) return MessageComm.errorToResult(this.length);
        try {
            // The two ASCII digits are used as an index into ErrorCode. "00" picks the first
            // constant. Non-digits or an index out of range fall through to OTHERERR.
            int result = Integer.parseInt(new String(data, 8, 2));
            return PosConstants.ErrorCode.values()[result];
        } catch (Exception ex) {
            return PosConstants.ErrorCode.OTHERERR;
        }
    }
    String decodeString(byte[] datain, int off, int len) {
        return ByteUtil.bytesToString(datain,off,len);
    }
    public byte[] readBytes(int count) {
        byte[] data1 = new byte[count];
        ByteUtil.copyBytes(data1, 0, this.data, readPos, count);
        readPos += count;
        return data1;
    }
    public boolean isAtEnd(){
        // The last two bytes are the 0x02 marker and the checksum. For a 20-byte frame, this is
        // true once readPos reaches 18.
        if(readPos>=this.length-1-1)
            return true;
        else return false;
    }
    public byte readByte() {
        byte b = this.data[readPos];
        readPos += 1;
        return b;
    }


    public byte[] readVarBytes() {
        byte[] data1 = ByteUtil.readLengthPrefixed(this.data, readPos);
        // Moves past the 2-byte length prefix and then the data.
        readPos += 2;
        readPos += data1.length;
        return data1;
    }

    public short readShort() {
        // The two bytes are printed as hex and parsed as decimal, so they must be BCD. For
        // example, 0x12 0x34 gives 1234. A non-decimal digit leaves -1, but readPos still moves
        // forward.
        String str = String.format("%02x%02x", this.data[readPos], this.data[readPos + 1]);
        short svalue = -1;
        try {
            svalue = (short) Integer.parseInt(str);
        } catch (NumberFormatException e) {

        }
        readPos += 2;
        return svalue;
    }

    public String readString(boolean ishex) {
        byte[] data = readVarBytes();
        if (ishex) {
            byte[] dst = new byte[2 * data.length];
            ByteUtil.expandHex(data, 0, dst.length, 0, dst, 0);
            return decodeString(dst, 0, dst.length);
        } else {
            return decodeString(data, 0, data.length);
        }
    }

    /**
     * Returns count bytes as 2*count hex characters.
     */
    public String readHexString(int count) {
        byte[] data = readBytes(count);
        String str = ByteUtil.bytesToHex(data, count * 2, 0);
        return str;
    }

}
