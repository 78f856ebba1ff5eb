/*
 * Base for stream decoders that work block by block. decode wraps the input in a pushback stream
 * and calls prepare once. It then loops: it reads a header length, writes that many bytes in
 * chunks of at most blockSize through writeLiteral, and then calls finish. The loop ends only when
 * a hook throws EndOfDataException, after which onDecodeEnd runs; any other IOException propagates
 * and skips onDecodeEnd. Subclasses supply blockSize and tailLength and override the hooks that do
 * the work; the default writeLiteral ends decoding at once.
 */
package com.bellebex.youyi.threelib.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * 编码/解码基类。
 */
public abstract class Codec {
    /**
     * 返回一个符合块长度的最短长度
     *
     * @return 块长度
     */
    protected abstract int blockSize();

    /**
     * 读取块头并返回块的实际尺寸。它应该返回非负值不大于块头大小
     *
     * @return 块头
     */
    protected int readHeader(PushbackInputStream input, OutputStream output) throws IOException {
        // By default the header length is the tail length, so each round of decode handles
        // tailLength bytes.
        return tailLength();
    }

    /**
     * 准备解码
     */
    protected void prepare(PushbackInputStream input, OutputStream output) throws IOException {

    }

    /**
     * 写数据。数据的长度应该不大于 {@link #blockSize()} 的返回值
     *
     * @param input  编码或解码过的数据
     * @param output 输出流
     * @param size   数据的长度
     * @throws EndOfDataException 数据的结束
     */
    protected void writeLiteral(PushbackInputStream input, OutputStream output, int size)
            throws IOException {
        throw new EndOfDataException();
    }

    /**
     * 计算块尾部的长度
     *
     * @return 尾部长度
     * @see #readHeader(PushbackInputStream, OutputStream)
     */
    protected abstract int tailLength();

    /**
     * Reads one byte at a time into buffer starting at offset. Returns length when full, the count
     * read so far if the stream ends early, or -1 if it was already at its end.
     */
    protected int readFully(InputStream input, byte[] buffer, int offset, int length) throws IOException {
        for (int i = 0; i < length; i++) {

            int r = input.read();

            if (r == -1) {
                return i == 0 ? -1 : i;
            }
            buffer[i + offset] = (byte) r;
        }
        return length;
    }

    /**
     * 解码完毕
     */
    protected void onDecodeEnd(PushbackInputStream input, OutputStream output) throws IOException {
    }

    protected void finish(PushbackInputStream input, OutputStream output) throws IOException {
    }

    /**
     * 解码
     *
     * @param in  加密数据
     * @param out 解码数据
     */
    public void decode(InputStream in, OutputStream out) throws IOException {

        final PushbackInputStream input = new PushbackInputStream(in);
        prepare(input, out);

        try {

            do {
                int headerLength = readHeader(input, out);

                int i = 0;

                // Example: with blockSize 4 and headerLength 10, this writes 4 and 4, then the
                // else branch writes the remaining 2; with headerLength 8 it writes 4, then the
                // equal case writes the last 4.
                while (i + blockSize() < headerLength) {

                    writeLiteral(input, out, blockSize());
                    i += blockSize();
                }

                if (i + blockSize() == headerLength) {
                    writeLiteral(input, out, blockSize());
                } else {
                    writeLiteral(input, out, headerLength - i);
                }
                finish(input, out);
            } while (true);
        } catch (EndOfDataException e) {
            onDecodeEnd(input, out);
        }
    }

    /**
     * 解码字符串
     *
     * @param raw 加密数据
     * @return 解码数据
     */
    @SuppressWarnings("deprecation")
    public byte[] decodeString(String raw) throws IOException {

        byte[] buffer = new byte[raw.length()];
        // The deprecated getBytes keeps only the low eight bits of each char, giving exactly one
        // byte per character.
        raw.getBytes(0, raw.length(), buffer, 0);

        ByteArrayInputStream input = new ByteArrayInputStream(buffer);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        decode(input, output);
        return output.toByteArray();
    }
}
