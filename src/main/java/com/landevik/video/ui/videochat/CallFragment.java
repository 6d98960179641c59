/*
 * Drives the call-waiting screen: it shows the peer, plays ringtone and vibration, and switches
 * among dialing, incoming and connected layouts while a wave animation runs. Peer details first
 * come from the argument PeerInfo through bindPeerDetails. The fetched UserProfile later arrives
 * through the view model's LiveData, and showPeer redraws them with a video or image background.
 * Answer and hang-up taps go to the host activity when it implements CallActionListener. The
 * layout methods use binding, so they must be called only after onCreateView.
 */
package com.landevik.video.ui.videochat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.landevik.video.databinding.CallWaitFragmentBinding;
import com.landevik.video.network.response.UserProfile;
import com.landevik.video.ui.widget.video.VideoPlayer;
import com.landevik.video.ui.widget.video.ScaleType;
import com.landevik.video.utils.CountryFlagUtil;
import com.landevik.video.utils.RingtonePlayer;
import com.landevik.video.utils.lifecycle.WeakTaskRunnable;
import com.video.charming.R;

public class CallFragment extends Fragment {

    /**
     * Set in onCreateView; every layout method dereferences it without a null check.
     */
    CallWaitFragmentBinding binding;

    private VideoChatViewModel viewModel;

    private VideoPlayer videoPlayer;

    private RingtonePlayer ringtone;
    private Vibrator vibrator;

    private CallActionListener listener;

    /**
     * Posted by showDialingLayout and removed by stopTimeout or onDestroy; when it runs, it
     * switches to the connected layout.
     */
    private TimeoutTask timeoutTask = new TimeoutTask(this);
    private Handler handler = new Handler();

    private static class TimeoutTask extends WeakTaskRunnable<CallFragment> {

        public TimeoutTask(CallFragment target) {
            super(target);
        }

        @Override
        public void onAlive() {
            getTarget().showConnectedLayout();
        }
    }

    interface CallActionListener {

        void onAnswer();

        void onHangup();
    }

    /**
     * LiveData observer for the fetched profile. A video background needs isReadyToPlay, meaning
     * the feature flag is on and the video introduction is non-empty. Otherwise the first
     * non-empty comma-separated avatar URL becomes a still background.
     */
    private void showPeer(UserProfile peer) {
        if (peer == null) {
            return;
        }
        if (viewModel.isReadyToPlay()) {
            binding.videoBgCalling.setVisibility(View.VISIBLE);
            binding.sdvBgCalling.setVisibility(View.GONE);
            binding.videoOverlay.setVisibility(View.VISIBLE);
            videoPlayer.setSource(Uri.parse(peer.videoIntroduction), true, true);
            videoPlayer.play();
        } else {
            binding.videoBgCalling.setVisibility(View.GONE);
            binding.sdvBgCalling.setVisibility(View.VISIBLE);
            binding.videoOverlay.setVisibility(View.VISIBLE);
            String avatarUrl = peer.avatar;
            if (!TextUtils.isEmpty(avatarUrl)) {
                String[] split = avatarUrl.split(",");
                for (String url : split) {
                    if (!TextUtils.isEmpty(url)) {
                        binding.sdvBgCalling.setImageURI(url);
                        break;
                    }
                }
            }
        }
        // The icon takes the first comma-separated entry as it is, while the background loop above
        // skips empty entries: for the avatar ",b.jpg" the background gets b.jpg and the icon gets
        // an empty string.
        String avatar = peer.avatar;
        if (!TextUtils.isEmpty(avatar)) {
            String[] split = avatar.split(",");
            binding.sdvPeerIcon.setImageURI(split[0]);
        }
        binding.tvCallTip.setText(peer.nickName);
        // INVISIBLE keeps the country row's space in the layout; the flag below is set whether or
        // not a country is present.
        if (TextUtils.isEmpty(peer.country)) {
            binding.layoutCountry.setVisibility(View.INVISIBLE);
        } else {
            binding.layoutCountry.setVisibility(View.VISIBLE);
            binding.tvCallAccept.setText(peer.country);
        }
        binding.sdviewCountry.setImageResource(CountryFlagUtil.getCountryFlagResId(peer.country));
    }

    /**
     * ringtone is null once stopAlerts or onDestroy has released it, and then only vibration
     * restarts. The pattern waits 0 ms, vibrates 250 ms, pauses 1000 ms and vibrates 500 ms;
     * repeat index 0 loops it until cancel.
     */
    private void startAlerts(boolean vibrate) {
        if (ringtone != null) {
            ringtone.start();
        }
        if (vibrator != null && vibrate) {
            vibrator.vibrate(new long[]{0, 250, 1000, 500}, 0);
        }
    }

    /**
     * Guideline at 1f, versus 0.5f in showIncomingLayout. Accept and age are hidden, while reject and the
     * balance views are shown.
     */
    private void showConnectedLayout() {
        binding.lineCenterHorizontal.setGuidelinePercent(1f);

        binding.imvCallAccept.setVisibility(View.GONE);
        binding.tvAge.setVisibility(View.GONE);
        binding.tvCallTip.setVisibility(View.VISIBLE);
        binding.sdviewCountry.setVisibility(View.VISIBLE);
        binding.tvCallAccept.setVisibility(View.VISIBLE);
        binding.imvCallReject.setVisibility(View.VISIBLE);
        binding.tvBalance.setVisibility(View.VISIBLE);
        binding.tvBalanceTip.setVisibility(View.VISIBLE);

        // Without a peer, the tip is formatted with an empty nickname.
        PeerInfo peerBean = viewModel.getPeerBean();
        binding.tvBalanceTip.setText(getString(R.string.calling_tip, peerBean != null ? peerBean.nickname : ""));
    }

    public void setAnswerClickable(boolean clickable) {
        binding.imvCallAccept.setClickable(clickable);
    }

    /**
     * Starts ringtone and vibration and shows only accept and age, leaving the other views as the
     * previous layout set them.
     */
    public void showIncomingLayout() {
        startAlerts(true);
        binding.lineCenterHorizontal.setGuidelinePercent(0.5f);
        binding.imvCallAccept.setVisibility(View.VISIBLE);
        binding.tvAge.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels a pending switch to the connected layout and silences the alerts, without changing
     * the layout itself.
     */
    void stopTimeout() {
        handler.removeCallbacks(timeoutTask);
        stopAlerts();
        binding.waveView.stopAnimations();
    }

    void showDialingLayout() {
        // switches to the connected layout after a fixed delay
        handler.postDelayed(timeoutTask, 3500);

        // Making the wave visible also starts it through CallWaveView.onVisibilityChanged; the
        // explicit start is then ignored, because each wave skips a second start.
        binding.waveView.setVisibility(View.VISIBLE);
        binding.waveView.startAnimations();
        binding.lineCenterHorizontal.setGuidelinePercent(1f);

        binding.imvCallAccept.setVisibility(View.GONE);
        binding.tvAge.setVisibility(View.GONE);
        binding.tvCallTip.setVisibility(View.GONE);
        binding.sdviewCountry.setVisibility(View.GONE);
        binding.tvCallAccept.setVisibility(View.GONE);
        binding.imvCallReject.setVisibility(View.GONE);
        binding.tvBalance.setVisibility(View.GONE);
    }

    public void showStatusView() {
        binding.tvCallReject.setVisibility(View.VISIBLE);
    }

    public void bindPeerDetails() {
        // Without a peer, nothing is fetched or shown.
        if (viewModel.getPeerBean() == null) {
            return;
        }
        // The fetched profile arrives later through the peerProfile LiveData and showPeer. showPeer
        // then overwrites the icon, name and country set below.
        viewModel.fetchPeerProfile();
        // Gender 1 picks the female placeholder; any other value picks the male one.
        binding.sdvPeerIcon.getHierarchy().setPlaceholderImage(viewModel.getPeerBean().gender == 1 ?
                R.drawable.meet_default_header_icon_female : R.drawable.meet_default_header_icon_male);
        String avatarUrl = viewModel.getPeerBean().avatarUrl;
        if (!TextUtils.isEmpty(avatarUrl)){
            String[] split = avatarUrl.split(",");
            binding.sdvPeerIcon.setImageURI(split[0]);
        }
        binding.tvCallTip.setText(viewModel.getPeerBean().nickname);
        // Unlike showPeer, a non-empty country does not set the row VISIBLE, so the row keeps
        // whatever visibility it already had.
        if (TextUtils.isEmpty(viewModel.getPeerBean().country)) {
            binding.layoutCountry.setVisibility(View.INVISIBLE);
        } else {
            binding.tvCallAccept.setText(viewModel.getPeerBean().country);
        }
        binding.sdviewCountry.setImageResource(CountryFlagUtil.getCountryFlagResId(viewModel.getPeerBean().country));
    }

    void stopAlerts() {
        // The ringtone is stopped and released only while it is playing; a ringtone that never
        // started is kept and released later by onDestroy. Once it is released, later startAlerts
        // calls no longer ring.
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
            ringtone.release();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that does not implement CallActionListener leaves listener null, and both buttons
        // then do nothing.
        if (getActivity() instanceof CallActionListener) {
            listener = (CallActionListener) getActivity();
        }
        // Scoped to this fragment, so the instance is not shared with the activity or with sibling
        // fragments.
        viewModel = new ViewModelProvider(this).get(VideoChatViewModel.class);
        ringtone = new RingtonePlayer(getActivity());
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = CallWaitFragmentBinding.inflate(inflater, container, false);
        videoPlayer = new VideoPlayer(getActivity(), binding.videoBgCalling);
        videoPlayer.setScaleType(ScaleType.CENTER_CROP);
        binding.imvCallAccept.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAnswer();
            }
        });
        binding.imvCallReject.setOnClickListener(view -> {
            if (listener != null) {
                listener.onHangup();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopAlerts releases a playing ringtone; the check below releases one that was never
        // played.
        stopAlerts();
        if (ringtone != null) {
            ringtone.release();
            ringtone = null;
        }
        binding.waveView.stopAnimations();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are loaded before observing. Observing with the view lifecycle owner stops
        // updates when the view is destroyed, and a profile already held is delivered again to a
        // new view.
        viewModel.loadArguments(getArguments());
        viewModel.getPeerProfile().observe(getViewLifecycleOwner(), this::showPeer);
    }
}
