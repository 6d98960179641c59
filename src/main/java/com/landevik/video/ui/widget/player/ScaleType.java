package com.landevik.video.ui.widget.player;

/**
 * How the video of an {@link ImageLoader} is fitted into its TextureView.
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
