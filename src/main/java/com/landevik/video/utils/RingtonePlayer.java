/*
 * Wraps one MediaPlayer that loops the bundled raw ringtone on the ring audio stream. The
 * constructor loads and synchronously prepares the resource, so start() can play at once, and
 * stop() prepares the player again so a later start() still works. release() frees the player and
 * nulls it, after which every method returns without effect and isPlaying() reports false.
 */
package com.landevik.video.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.video.charming.R;

import java.io.IOException;

public class RingtonePlayer {
    private MediaPlayer player = new MediaPlayer();
    private Context context;

    public RingtonePlayer(Context context) {
        this.context = context;
        player.setAudioStreamType(AudioManager.STREAM_RING);
        player.setLooping(true);
        loadResource(R.raw.ringtone);
    }

    /**
     * If opening or preparing the resource fails, the error is only logged and the player stays
     * unprepared.
     */
    private void loadResource(int resId) {
        if (context == null || player == null) {
            return;
        }
        AssetFileDescriptor file = null;
        try {
            file = context.getResources().openRawResourceFd(resId);
            if (file != null && player != null) {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                player.prepare();
            }
        } catch (IOException e) {
            LogUtils.error("RingtonePlayer", "create failed:", e);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void start() {
        if (player == null) {
            return;
        }
        player.start();
    }

    public void release() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
    }

    public void stop() {
        if (player == null) {
            return;
        }
        player.stop();
        // A stopped player must be prepared again before the next start().
        try {
            player.prepare();
        } catch (IOException e) {
            LogUtils.error("RingtonePlayer", "prepare failed:", e);
        }
    }
}
