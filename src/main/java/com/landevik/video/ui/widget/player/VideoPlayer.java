package com.landevik.video.ui.widget.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Video player drawing into a TextureView, on Android's MediaPlayer. The source is opened
 * asynchronously; playback starts once it is prepared if autoplay was asked for or start() came
 * first. The video is fitted into the view by the ScaleType.
 */
public class VideoPlayer implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "VideoPlayer";

    /**
     * Player events, all optional.
     */
    public interface PlayerListener {
        default void onPrepared() {
            VideoViewUtils.onPrepared(this);
        }

        default void onVideoSizeChanged(int width, int height) {
            VideoViewUtils.onVideoSizeChanged(this, width, height);
        }

        default void onRenderStart() {
        }

        default void onBufferingStart() {
        }

        default void onBufferingEnd() {
        }

        default void onCompletion() {
            VideoViewUtils.onCompletion(this);
        }

        default void onRelease() {
            VideoViewUtils.onRelease(this);
        }
    }

    private final Context context;
    private final TextureView textureView;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private PlayerListener listener;

    private MediaPlayer player;
    private Surface surface;
    private Uri uri;
    private boolean looping;
    private boolean prepared;
    private boolean playWhenReady;
    private int videoWidth;
    private int videoHeight;

    public VideoPlayer(Context context, TextureView textureView) {
        this.context = context.getApplicationContext();
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(this);
        if (textureView.isAvailable()) {
            surface = new Surface(textureView.getSurfaceTexture());
        }
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the video at uri, dropping any earlier one.
     *
     * @param autoPlay start as soon as it is prepared
     * @param loop     repeat at the end
     */
    public void setDataSource(Uri uri, boolean autoPlay, boolean loop) {
        releasePlayer();
        this.uri = uri;
        this.looping = loop;
        this.playWhenReady = autoPlay;
        prepare();
    }

    public void setVideoUri(Uri uri, boolean autoPlay, boolean loop) {
        setDataSource(uri, autoPlay, loop);
    }

    /**
     * Opens the source set last, unless a player holds it already.
     */
    public void prepare() {
        if (player != null || uri == null) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(this);
        mp.setOnVideoSizeChangedListener(this);
        mp.setOnInfoListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        mp.setLooping(looping);
        if (surface != null) {
            mp.setSurface(surface);
        }
        try {
            mp.setDataSource(context, uri);
            mp.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "cannot open " + uri, e);
            mp.release();
            return;
        }
        player = mp;
    }

    /**
     * Plays now if prepared, otherwise as soon as it is.
     */
    public void start() {
        playWhenReady = true;
        if (player == null) {
            prepare();
        } else if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void play() {
        start();
    }

    public void resume() {
        start();
    }

    public void pause() {
        playWhenReady = false;
        if (isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void release() {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (listener != null) {
            listener.onRelease();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    /**
     * The TextureView stretches the frame over the whole view; this scales it back to the video's
     * aspect ratio, filling the view (CENTER_CROP) or fitting inside it (FIT_CENTER).
     */
    private void applyScale() {
        float viewWidth = textureView.getWidth();
        float viewHeight = textureView.getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float scaleX = viewWidth / videoWidth;
        float scaleY = viewHeight / videoHeight;
        float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
        if (playWhenReady) {
            mp.start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        applyScale();
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener == null) {
            return false;
        }
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            listener.onRenderStart();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            listener.onBufferingStart();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            listener.onBufferingEnd();
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion();
        }
    }

    /**
     * Drops the failed player; a later start() opens the source again.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "playback error " + what + "/" + extra + ": " + uri);
        releasePlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
        applyScale();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
