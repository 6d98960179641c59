package com.landevik.video.ui.widget.player;

/**
 * The default bodies of the optional {@link ImageLoader.PlayerListener} callbacks: a listener that
 * overrides one of them can still hand it on here.
 */
public final class VideoViewUtils {

    private VideoViewUtils() {
    }

    public static void onPrepared(ImageLoader.PlayerListener listener) {
    }

    public static void onVideoSizeChanged(ImageLoader.PlayerListener listener, int width, int height) {
    }

    public static void onCompletion(ImageLoader.PlayerListener listener) {
    }

    public static void onRelease(ImageLoader.PlayerListener listener) {
    }
}
