package com.landevik.video.ui.widget.player;

/**
 * The default bodies of the optional {@link VideoPlayer.PlayerListener} callbacks: a listener that
 * overrides one of them can still hand it on here.
 */
public final class VideoViewUtils {

    private VideoViewUtils() {
    }

    public static void onPrepared(VideoPlayer.PlayerListener listener) {
    }

    public static void onVideoSizeChanged(VideoPlayer.PlayerListener listener, int width, int height) {
    }

    public static void onCompletion(VideoPlayer.PlayerListener listener) {
    }

    public static void onRelease(VideoPlayer.PlayerListener listener) {
    }
}
