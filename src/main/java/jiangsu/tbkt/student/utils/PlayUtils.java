/*
 * Plays an audio path through one shared static MediaPlayer created on first use. Each play resets
 * it, so a new path replaces whatever was playing. stopRaw releases it, and the next play then
 * builds a fresh one; prepare is synchronous, so play blocks until the source is ready.
 */
package jiangsu.tbkt.student.utils;

import android.media.MediaPlayer;

import java.io.IOException;

// 播放音频
public class PlayUtils {

    private static MediaPlayer mediaPlayer;

    public static void play(String path) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void stopRaw() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
