/*
 * Full-screen player for one video URL. start puts the url and cover into the intent, and onCreate
 * finishes at once if the url is empty. Otherwise it builds a VideoPlayer on the TextureView and
 * shows a blurred cover and a progress spinner. The player listener hides the spinner when
 * rendering starts or buffering ends and shows it again while buffering. onResume starts playback,
 * onPause pauses it and onDestroy releases the player.
 */
package com.landevik.video.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;

import com.landevik.video.ui.widget.player.VideoPlayer;
import com.landevik.video.ui.widget.player.ScaleType;
import com.landevik.video.utils.ImageUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

public class PlayCharmingActivity extends BaseActivity {
    private VideoPlayer player;
    private TextureView textureView;

    public static void start(Activity act, String videoPath, String videoCover) {
        Intent intent = new Intent(act, PlayCharmingActivity.class);
        intent.putExtra("url", videoPath);
        intent.putExtra("cover", videoCover);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String url = intent.getStringExtra("url");
        final String cover = intent.getStringExtra("cover");
        // A null or empty url ends the screen before any view or player is created.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_play);
        textureView = findViewById(R.id.video);
        player = new VideoPlayer(this, textureView);
        player.setScaleType(ScaleType.FIT_CENTER);
        player.setDataSource(Uri.parse(url), true, true);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SimpleDraweeView coverView = findViewById(R.id.cover);
        // Applies Fresco's iterative box blur with radius 5 to the cover image.
        ImageUtils.loadImage(coverView, cover, new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(5));
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        // Visible from the start; only onRenderStart or onBufferingEnd hides it.
        progressBar.setVisibility(View.VISIBLE);
        player.setPlayerListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onPrepared() {

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onRenderStart() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onBufferingEnd() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onBufferingStart() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // player stays null when onCreate finished early for an empty url, so the release is
        // guarded.
        if (player != null) player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both start and resume run on every resume, including the first one after onCreate.
        player.start();
        player.resume();
    }
}
