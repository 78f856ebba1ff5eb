package com.mf.mpos.message.comm;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The byte stream to the reader; each link (Bluetooth, audio, BLE) opens its own pair of streams.
 */
public abstract class CommChannel {
    protected InputStream in;
    protected OutputStream out;

    public void init(Context context) {
    }

    public boolean isConnected() {
        return in != null;
    }

    public int available() throws IOException {
        return in.available();
    }

    public int read(byte[] data, int off, int len) throws IOException {
        return in.read(data, off, len);
    }

    public int write(byte[] data, int off, int len) throws IOException {
        out.write(data, off, len);
        out.flush();
        return len;
    }

    /** Drops the input that waits, so a stale reply is not taken for the next one. */
    public void flush() throws IOException {
        in.skip(in.available());
    }

    /** Opens the link to the reader at this address; false when it cannot. */
    public abstract boolean connect(String address);

    public abstract void disconnect();

    public void destroy() {
        disconnect();
    }
}
