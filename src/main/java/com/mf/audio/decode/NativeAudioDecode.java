/*
 * Exposes a native audio-decoding library through static methods; the library is loaded once in
 * the static initializer, before any native method can run.
 */
package com.mf.audio.decode;

import android.util.Log;

public class NativeAudioDecode {

	private static boolean libLoaded = false;
	private static String TAG = "nativa.class.pub";
	static {
		Log.i(TAG, "before load library");
		System.loadLibrary("AudioDecode");
		Log.i(TAG, "after load library");
	}

	public static native void decode_mode_init(int decMod, int decSpd);

	/**
	 * Per its own parameter comments, results come back through outdata and outlen rather than the
	 * return value.
	 */
	public static native int decode_mode_proc(/*输入参数*/int decMod, short[] inbuff, int inLen, /*输出参数*/byte[] outdata, int[] outlen);
	public static native void lib_ver(/*输出参数*/byte[] outdata);
}
