/*
 * Keeps at most one static MediaPlayer: each play releases the previous player before creating the
 * next, so a new tip cuts off the one before it. pause acts only while a sound is playing, and
 * release frees the player.
 */
package cn.welvarex.liveness.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放动作提示音（res/raw），同一时间只放一个。
 */
public class SoundPlayer {
    private static MediaPlayer mediaPlayer;

    /**
     * @param rawId 提示音资源 id，0 表示该动作没有提示音，只停止正在放的
     */
    public static void play(Context context, int rawId) {
        // The previous player is released even when rawId is 0, so a motion without a sound still
        // silences the previous tip.
        release();
        if (rawId == 0) {
            return;
        }
        mediaPlayer = MediaPlayer.create(context, rawId);
        // create 在资源无法播放时返回 null
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
