package com.landevik.video.ui.widget.video;

/**
 * The scale types of the ui.widget.player video player, under the name the call page uses.
 */
public final class ScaleType {

    public static final com.landevik.video.ui.widget.player.ScaleType CENTER_CROP =
            com.landevik.video.ui.widget.player.ScaleType.CENTER_CROP;

    private ScaleType() {
    }
}
