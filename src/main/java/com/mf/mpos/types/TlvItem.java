package com.mf.mpos.types;

/**
 * One BER-TLV item, filled by ByteUtil.parseTag and ByteUtil.parseLength.
 */
public class TlvItem {
    public int tag;
    public int length;
    public byte[] value;

    public boolean hasTag(int tag) {
        return this.tag == tag;
    }
}
