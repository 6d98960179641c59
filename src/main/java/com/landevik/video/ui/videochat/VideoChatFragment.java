/*
 * Runs the live video call on an Agora RtcEngine. It checks microphone, camera and storage
 * permissions, creates and configures the engine, and previews the local camera in the small
 * container. The remote stream goes into the large container once its first frame is decoded, and
 * tapping the small container swaps the two views. Engine callbacks reach this fragment through
 * RtcEventHandler and are passed on to the host activity when it implements VideoChatListener.
 * joinChannel needs the engine that startVideo creates, so it fails while permissions are still
 * pending; onDestroy leaves the channel.
 */
package com.landevik.video.ui.videochat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.rtc.RtcEventHandler;
import com.landevik.video.rtc.RtcEventListener;
import com.landevik.video.utils.LogUtils;
import com.landevik.video.utils.SafeStringUtil;
import com.landevik.video.utils.webcontext.ThreadUtils;
import com.video.charming.R;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class VideoChatFragment extends Fragment implements RtcEventListener {

    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private RtcEngine rtcEngine;

    private FrameLayout largeContainer;
    private FrameLayout smallContainer;

    private SurfaceView localView;
    private SurfaceView remoteView;

    private VideoChatListener listener;

    /**
     * False while the remote view is in the large container and the local preview is in the small
     * one.
     */
    private boolean isSwapped;

    /**
     * Adds nothing to RtcEventListener; it marks the activity that receives the forwarded
     * callbacks.
     */
    public interface VideoChatListener extends RtcEventListener {

    }

    /**
     * Returns true only when every permission is already granted. Otherwise it requests just the
     * missing ones, unless the activity is gone, and returns false. The answer arrives in
     * onRequestPermissionsResult under the same code.
     */
    private boolean checkPermissions(String[] permissions, int code) {
        List<String> needRequests = new ArrayList<>();
        for (String perm : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(MeetCharmingApp.getContext(), perm)
                    != PackageManager.PERMISSION_GRANTED) {
                needRequests.add(perm);
            }
        }

        String[] needPermissions = needRequests.toArray(new String[0]);
        if (needRequests.size() > 0) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return false;
            }
            requestPermissions(needPermissions, code);
            return false;
        }
        return true;
    }

    /**
     * Creates the engine, then sets up encoding and the local preview; joining a channel is left
     * to joinChannel.
     */
    private void startVideo() {
        createEngine();
        if (rtcEngine == null) {
            return;
        }
        configureEngine();
        setupLocalView();
    }

    /**
     * Runs on the main thread via onRemoteVideoDecoded. Views are tagged with their uid, so a
     * second decode event for uid 42 finds the tagged view and adds nothing. A new uid adds a view
     * and replaces the remoteView field.
     */
    private void addRemoteView(int uid) {

        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final int count = largeContainer.getChildCount();
        View targetRemote = null;

        for (int i = 0; i < count; i++) {
            final View cur = largeContainer.getChildAt(i);
            final Object tag = cur.getTag();
            if (tag instanceof Integer && (int) tag == uid) {
                targetRemote = cur;
            }
        }

        if (targetRemote != null) {
            return;
        }

        // The renderer is added to the container before the engine binds the uid to it; the tag is
        // set last, for later lookups.
        remoteView = RtcEngine.CreateRendererView(MeetCharmingApp.getContext());
        largeContainer.addView(remoteView);
        rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));

        remoteView.setTag(uid);
    }

    private void bindViews(@NonNull View ret) {
        largeContainer = ret.findViewById(R.id.flayout_large_container);
        smallContainer = ret.findViewById(R.id.flayout_small_container);
        smallContainer.setOnClickListener((view) -> swapViews());
    }

    private void createEngine() {
        try {
            // A failure is only logged and leaves rtcEngine null. startVideo and joinChannel
            // check for that.
            rtcEngine = RtcEngine.create(MeetCharmingApp.getContext(), SafeStringUtil.getDeviceToken(), new RtcEventHandler(this));
        } catch (Exception e) {
            LogUtils.log("VideoChatFragment", e.getMessage());
        }
    }

    /**
     * Calls onDestroy directly, so the views are cleared and the channel is left at once, before
     * the activity finishes.
     */
    private void onPeerEnded() {
        Toast.makeText(MeetCharmingApp.getContext(), R.string.peer_end_video, Toast.LENGTH_SHORT).show();
        onDestroy();
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The containers are null if the view was never created.
     */
    private void clearViews() {
        if (smallContainer != null) {
            smallContainer.removeAllViews();
        }
        if (largeContainer != null) {
            largeContainer.removeAllViews();
        }
    }

    private void setupLocalView() {
        localView = RtcEngine.CreateRendererView(MeetCharmingApp.getContext());
        // The media-overlay Z-order lets the small SurfaceView draw above the large one. The local
        // uid is parsed from the user id, and a non-numeric id throws NumberFormatException.
        localView.setZOrderMediaOverlay(true);
        smallContainer.addView(localView);
        rtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, Integer.parseInt(UserSession.getUserId())));
    }

    private void configureEngine() {
        // Engine logging is turned off. Video is sent at 1280x720, 15 fps and standard bitrate,
        // fixed in portrait.
        rtcEngine.setLogFilter(Constants.LOG_FILTER_OFF);
        rtcEngine.enableVideo();

        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        ));
    }

    // Moves the local and remote views between the large and the small container.
    private void swapViews() {

        // Before a remote frame has been decoded there is nothing to swap, so taps do nothing.
        if (remoteView == null || localView == null) {
            return;
        }

        // Whichever view goes into the small container gets overlay and on-top Z-order, so it
        // stays visible over the large SurfaceView.
        if (isSwapped) {
            largeContainer.removeView(localView);
            smallContainer.removeView(remoteView);

            remoteView.setZOrderMediaOverlay(false);
            remoteView.setZOrderOnTop(false);
            largeContainer.addView(remoteView);
            localView.setZOrderMediaOverlay(true);
            localView.setZOrderOnTop(true);
            smallContainer.addView(localView);


        } else {
            largeContainer.removeView(remoteView);
            smallContainer.removeView(localView);

            localView.setZOrderMediaOverlay(false);
            localView.setZOrderOnTop(false);
            remoteView.setZOrderMediaOverlay(true);
            remoteView.setZOrderOnTop(true);
            largeContainer.addView(localView);
            smallContainer.addView(remoteView);
        }

        isSwapped = !isSwapped;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        final FragmentActivity activity = getActivity();
        // Without VideoChatListener on the host, callbacks are handled here but not forwarded.
        if (activity instanceof VideoChatListener) {
            listener = (VideoChatListener) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ViewModelProvider(requireActivity()).get(VideoChatSessionViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fgmt_video_chat, container, false);
        bindViews(ret);

        // Code 22 is the one onRequestPermissionsResult checks.
        final boolean hasAllPermission = checkPermissions(PERMISSIONS, 22);
        if (hasAllPermission) {
            startVideo();
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearViews();

        // With both views null, swapViews returns early and setVideoHidden only changes the small
        // container.
        localView = null;
        remoteView = null;

        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }

    @Override
    public void onRemoteUserOffline(int uid, int reason) {
        // UI work is posted to the main thread, while the listener is called directly on the
        // thread that delivered the callback.
        ThreadUtils.postMain(this::onPeerEnded);
        if (listener != null) {
            listener.onRemoteUserOffline(uid, reason);
        }
    }

    @Override
    public void onRemoteVideoDecoded(int uid, int width, int height, int elapsedTime) {
        ThreadUtils.postMain(() -> addRemoteView(uid));
        if (listener != null) {
            listener.onRemoteVideoDecoded(uid, width, height, elapsedTime);
        }
    }

    void joinChannel(String channel) {
        if (rtcEngine == null) {
            LogUtils.log("VideoChatFragment", "join channel failed, has no init RtcEngine");
            return;
        }
        // Joins with a null token, the extra string "opt data" and the numeric user id as uid.
        rtcEngine.joinChannel(null, channel, "opt data", Integer.parseInt(UserSession.getUserId()));
    }

    @Override
    public void onChannelJoined(String channel, int uid, int elapsed) {
        if (listener != null) {
            listener.onChannelJoined(channel, uid, elapsed);
        }
    }

    public void setVideoHidden(boolean hidden) {
        // Hides whichever view sits in the small container, which is the remote one when swapped,
        // together with the container itself.
        if (isSwapped) {
            if (remoteView != null) {
                remoteView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            }
        } else {
            if (localView != null) {
                localView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            }
        }
        smallContainer.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 22) {
            // the results are only scanned; video starts whether or not all were granted
            for (int i = 0; i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED; i++) {
            }
            startVideo();
        }
    }
}
