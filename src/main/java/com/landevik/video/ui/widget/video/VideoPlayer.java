package com.landevik.video.ui.widget.video;

import android.content.Context;
import android.net.Uri;
import android.view.TextureView;

/**
 * The TextureView video player of ui.widget.player, in the package the call page imports.
 */
public class VideoPlayer extends com.landevik.video.ui.widget.player.VideoPlayer {

    public VideoPlayer(Context context, TextureView textureView) {
        super(context, textureView);
    }

    public void setSource(Uri uri, boolean autoPlay, boolean loop) {
        setDataSource(uri, autoPlay, loop);
    }
}
