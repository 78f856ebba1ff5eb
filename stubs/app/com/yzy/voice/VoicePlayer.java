// Stand-in for the yzy voice player (outside code, not served by a registry): speaks a text through
// the system's android.speech.tts.TextToSpeech, or logs what it would say when no engine is there.
package com.yzy.voice;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VoicePlayer {
    private static VoicePlayer instance;
    private final TextToSpeech tts;
    /** Texts asked for before the engine is ready; spoken once it is. */
    private final List<String> pending = new ArrayList<>();
    private boolean ready;
    private boolean failed;

    private VoicePlayer(Context context) {
        tts = new TextToSpeech(context, this::onInit);
    }

    /** The one player of the app. */
    public static synchronized VoicePlayer with(Context context) {
        if (instance == null) {
            instance = new VoicePlayer(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void play(String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        } else if (failed) {
            Log.i("VoicePlayer", "no speech engine, would say: " + text);
        } else {
            pending.add(text);
        }
    }

    private synchronized void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        failed = !ready;
        for (String text : pending) {
            play(text);
        }
        pending.clear();
    }
}
