package com.landevik.video.ui.widget.player;

/**
 * How the video of a {@link VideoPlayer} is fitted into its TextureView.
 */
public enum ScaleType {
    /**
     * Fills the view, cropping the video's overflowing edges.
     */
    CENTER_CROP,
    /**
     * Shows the whole video centred inside the view.
     */
    FIT_CENTER
}
