package com.mf.mpos.message.comm;

/**
 * Audio-jack link. The app links its readers over Bluetooth only and the audio modem of the
 * reader is not part of this program, so this link never opens.
 */
public class AudioChannel extends CommChannel {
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
