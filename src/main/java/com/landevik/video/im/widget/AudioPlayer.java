/*
 * Plays audio from a URL through one static MediaPlayer shared by every caller. play releases any
 * current player, builds a fresh one, and starts it only after asynchronous preparation finishes.
 * stop halts playback but keeps the player, while reset releases it and clears the field.
 */
package com.landevik.video.im.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/** The one player for voice messages: a new play stops the one before. */
public class AudioPlayer {

    private static MediaPlayer player;

    public static void play(Context context, String url, MediaPlayer.OnCompletionListener onCompletion) {
        reset();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(onCompletion);
        // prepareAsync returns at once, so start runs only from this callback.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(context, Uri.parse(url));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            reset();
        }
    }

    public static void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public static void reset() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
