package com.mf.mpos.audio;

/**
 * State of the audio-jack link, logged with each exchange.
 */
public class AudioState {
    /** Header bytes received over the audio link so far. */
    public static int recvHeaderData = 0;
}
