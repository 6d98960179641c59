// Stand-in for Agora RTC (io.agora.rtc): a plain device and renderer. Any app id is accepted;
// joining a channel reports, on the main thread, the join, then a remote user joining and its
// first decoded frame; leaving reports nothing. Renderer views are plain SurfaceViews.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static final int REMOTE_WIDTH = 720;
    private static final int REMOTE_HEIGHT = 1280;

    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int joins;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * The canvas is ignored, so nothing is drawn into its view; Agora renders the local camera
     * video there.
     */
    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    /** Releases the engine; the stand-in holds nothing to release. */
    public static void destroy() {
    }

    /** The remote user is given the next uid after the local one. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        int join = ++joins;
        long joinedAt = SystemClock.elapsedRealtime();
        // A uid of 0 stays 0 here, where Agora assigns one.
        int remoteUid = uid + 1;
        // These are posted to the main thread here, while Agora calls its handler on its own
        // worker thread.
        main.post(() -> {
            if (join == joins) {
                handler.onJoinChannelSuccess(channelName, uid, (int) (SystemClock.elapsedRealtime() - joinedAt));
            }
        });
        main.post(() -> {
            if (join == joins) {
                int elapsed = (int) (SystemClock.elapsedRealtime() - joinedAt);
                handler.onUserJoined(remoteUid, elapsed);
                handler.onFirstRemoteVideoDecoded(remoteUid, REMOTE_WIDTH, REMOTE_HEIGHT, elapsed);
            }
        });
        return 0;
    }

    /** Reports nothing; the callbacks of a join not yet delivered are dropped. */
    public int leaveChannel() {
        joins++;
        return 0;
    }
}
