package com.mf.mpos.message.comm;

/**
 * Bluetooth LE link. The app links its readers over classic Bluetooth only and the reader's GATT
 * service is not part of this program, so this link never opens.
 */
public class BleChannel extends CommChannel {
    @Override
    public boolean connect(String address) {
        return false;
    }

    @Override
    public void disconnect() {
        in = null;
        out = null;
    }
}
