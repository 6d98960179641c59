/*
 * Shows one feed user's card: an introduction video over a cover image, plus avatar, name, country
 * and age, and buttons for like, video chat, text chat and a boost badge. The user comes in as a
 * Parcelable argument and is passed to a FeedViewModel owned by this fragment, which holds like
 * state, the cover bitmap, conversation data and the fedEnabled and chatEnabled flags. An
 * activity-scoped VpViewModel, shared across pages, decides through its current id which page
 * plays, and its playing state pauses or resumes that page. Lifecycle callbacks and observers all
 * go through startPlayback and pausePlayback.
 */
package com.landevik.video.ui.fedbaby;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.im.message.BaseMessage;
import com.landevik.video.network.response.ParcelableUser;
import com.landevik.video.network.response.UserSummary;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.VideoChatLauncher;
import com.landevik.video.ui.baby.BabyInfoCharmingActivity;
import com.landevik.video.ui.videochat.PeerInfo;
import com.landevik.video.ui.widget.player.VideoPlayer;
import com.landevik.video.ui.widget.player.ScaleType;
import com.landevik.video.ui.widget.player.VideoViewUtils;
import com.landevik.video.utils.CountryFlagUtil;
import com.landevik.video.utils.MeetUtil;
import com.landevik.video.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

public final class FedBabyFragment extends Fragment {
    /**
     * Holds newInstance, which stores the user under the argument key that onCreate reads.
     */
    public static final Companion Companion = new Companion();
    /**
     * Null when the fragment has no arguments; the code below checks for null before each use.
     */
    private ParcelableUser baby;
    /**
     * Created in onViewCreated, so any call that touches it needs the view to exist.
     */
    private VideoPlayer videoView;
    /**
     * Scoped to the activity and shared with the other feed pages.
     */
    private VpViewModel vpViewModel;
    /**
     * Scoped to this fragment; holds this page's flags and data.
     */
    private FeedViewModel viewModel;
    private FeedTracker statsReporter;
    /**
     * Maps view ids to the views found for them. It is cleared in onDestroyView so views from a
     * destroyed hierarchy are not returned.
     */
    private HashMap viewCache;

    public FedBabyFragment() {
        new Handler();
    }

    public static final ParcelableUser getBaby(FedBabyFragment fragment) {
        return fragment.baby;
    }
    public static final FeedTracker getStatsReporter(FedBabyFragment fragment) {
        return fragment.statsReporter;
    }
    public static final FeedViewModel getViewModel (FedBabyFragment fragment) {
        return fragment.viewModel;
    }
    /**
     * Returns the cached view, or finds it in the fragment's root view and caches it, and returns
     * null while there is no root view. A null lookup is stored too, but it reads as a miss, so
     * the next call searches again.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }
    public final void updateLikeIcon() {
        // Requires the view to exist, because the like view is used without a null check.
        ImageView likeView = (ImageView)this.findCachedView(R.id.imv_like);
        ParcelableUser currentBaby = this.baby;
        // The selected icon means this user was marked liked. A null baby
        // passes a null id.
        likeView.setImageResource(this.viewModel.isLiked(currentBaby != null ? (Long.valueOf(currentBaby.getUserId())): (null))? R.mipmap.meet_zan_select : R.mipmap.meet_zan);
    }
    public final void pausePlayback() {
        this.statsReporter.trackFedPlay();
        this.videoView.pause();
        ImageView playView = (ImageView)this.findCachedView(R.id.imv_play);
        // The reported play is tracked before pausing.
        playView.setVisibility(View.VISIBLE);
    }
    public final void refreshLikeState() {
        // Only the page that is currently selected refreshes its like icon.
        if (this.viewModel.isFedEnabled()) {
            this.updateLikeIcon();
        }

    }
    public final void startPlayback() {
        // A video that is already playing is left alone, so repeated calls do not restart it; the
        // like refresh below runs either way.
        if (!this.videoView.isPlaying()) {
            this.videoView.prepare();
            this.videoView.start();
            ImageView playView = (ImageView)this.findCachedView(R.id.imv_play);
            // Hides the play button while video runs.
            playView.setVisibility(View.GONE);
        }
        this.refreshLikeState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so every page in it sees the same current id and playing state.
        this.vpViewModel = new ViewModelProvider(this.requireActivity()).get(VpViewModel.class);
        this.viewModel = new ViewModelProvider(this).get(FeedViewModel.class);
        this.statsReporter = new FeedTracker(this.viewModel);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Missing arguments leave baby null, and setBaby receives that null.
            this.baby = arguments.getParcelable("arg_baby");
        }
        this.viewModel.setBaby(this.baby);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fed_baby, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is created in onViewCreated, so it is released here with the view rather than
        // in onDestroy.
        this.videoView.release();
        this.clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes only when this is the current page and the playing state has not told it to
        // pause.
        if (this.viewModel.isFedEnabled()) {
            if (!this.viewModel.isChatEnabled()) {
                this.startPlayback();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the current page pauses here.
        if (this.viewModel.isFedEnabled()) {
            this.pausePlayback();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the cover bitmap once the view model produces it.
        this.viewModel.getBitmapData().observe(this.getViewLifecycleOwner(), new Observer<Bitmap>() {
            @Override
            public final void onChanged(Bitmap it) {
                ((SimpleDraweeView)FedBabyFragment.this.findCachedView(R.id.imv_cover)).setImageBitmap(FedBabyFragment.getViewModel(FedBabyFragment.this).getBitmapData().getValue());
            }
        });
        String introduction;
        ParcelableUser introBaby = this.baby;
        if (introBaby != null) {
            String str = introBaby.getIntroduction();
            // The introduction string is used both as the source for the cover bitmap and as the
            // video URL; an empty string is passed when there is none.
            introduction = str != null ? str : "";
        } else {
            introduction = "";
        }
        this.viewModel.loadBitmap(introduction);
        this.viewModel.getConversationData().observe(this.getViewLifecycleOwner(), new Observer<BaseMessage>() {
            @Override
            public final void onChanged(BaseMessage it) {

                ConversationCharmingActivity.Companion.openConversationWithPrePage(FedBabyFragment.this.requireActivity(), it, "ca_fed_baby_page",null,false);
            }
        });
        // 8 dp in pixels, used as the corner radius of the video's rounded clip.
        int radius = ScreenUtil.dpToPx(MeetCharmingApp.getInstance(), 8.0F);
        videoView = new VideoPlayer(this.requireContext(), (TextureView)this.findCachedView(R.id.txtureview));
        videoView.setScaleType(ScaleType.CENTER_CROP);
        this.videoView.setPlayerListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onRenderStart() {
                // When the first frame renders, the cover is hidden and the view model is told
                // that the video is showing.
                FedBabyFragment.getViewModel(FedBabyFragment.this).setVdoShow(true);
                ImageView coverView = (SimpleDraweeView)FedBabyFragment.this.findCachedView(R.id.imv_cover);
                coverView.setVisibility(View.GONE);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                VideoViewUtils.onVideoSizeChanged(this, width, height);
            }

            @Override
            public void onPrepared() {
                VideoViewUtils.onPrepared(this);
            }

            @Override
            public void onCompletion() {
                VideoViewUtils.onCompletion(this);
            }

            @Override
            public void onRelease() {
                VideoViewUtils.onRelease(this);
            }
        });
        ParcelableUser videoBaby = this.baby;
        String url = videoBaby != null ? videoBaby.getIntroduction() : null;
        // No video source is set when the introduction is null or empty, so the cover stays in
        // place.
        if (!TextUtils.isEmpty(url)) {
            this.videoView.setVideoUri(Uri.parse(url), false, true);
        }
        ((TextureView)this.findCachedView(R.id.txtureview)).setOutlineProvider(new RoundRectOutlineProvider(radius));
        ((TextureView)this.findCachedView(R.id.txtureview)).setClipToOutline(true);
        // Starting state: the cover is shown and the play button is hidden until playback is
        // paused.
        ImageView stateView = (SimpleDraweeView)this.findCachedView(R.id.imv_cover);
        stateView.setVisibility(View.VISIBLE);
        stateView = (ImageView)this.findCachedView(R.id.imv_play);
        stateView.setVisibility(View.GONE);
        ((ImageView)this.findCachedView(R.id.imv_play)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                FedBabyFragment.this.startPlayback();
            }
        });
        ((TextureView)this.findCachedView(R.id.txtureview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                // Tapping the video pauses it and brings back the play button.
                FedBabyFragment.this.pausePlayback();
            }
        });
        SimpleDraweeView avatarView = (SimpleDraweeView)this.findCachedView(R.id.sdv_avatar);
        ParcelableUser avatarBaby = this.baby;
        String avatar;
        if (avatarBaby != null) {
            avatar = avatarBaby.getAvatar();
        } else {
            avatar = null;
        }

        avatarView.setImageURI(avatar);
        ((SimpleDraweeView)this.findCachedView(R.id.sdv_avatar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                UserSummary summary = new UserSummary();
                ParcelableUser clicked = getBaby(FedBabyFragment.this);
                // String.valueOf on a null boxed value gives the text null, so with no user both
                // the id and age strings read null.
                summary.userId = String.valueOf(clicked != null ? (Long.valueOf(clicked.getUserId())) : (null));
                clicked = getBaby(FedBabyFragment.this);
                summary.nickName = clicked != null ? clicked.getNickName() : null;
                clicked = getBaby(FedBabyFragment.this);
                summary.avatar = clicked != null ? clicked.getAvatar() : null;
                clicked = getBaby(FedBabyFragment.this);
                summary.age = String.valueOf(clicked != null ? (Integer.valueOf(clicked.getAge())): (null));

                BabyInfoCharmingActivity.start(FedBabyFragment.this.getActivity(), summary, "ca_fed_baby_page");
                getStatsReporter(FedBabyFragment.this).trackProfileClick();
            }
        });
        TextView nameView = (TextView)this.findCachedView(R.id.tv_name);
        ParcelableUser infoBaby = this.baby;
        nameView.setText(infoBaby != null ? infoBaby.getNickName() : null);
        infoBaby = this.baby;
        // The country text goes through CountryFlagUtil.nullToEmpty when the user or its country
        // is missing.
        String country = CountryFlagUtil.nullToEmpty(infoBaby != null ? infoBaby.getCountry() : null);
        TextView countryAgeView;
        String countryAgeText;
        Object[] formatArgs;
        infoBaby = this.baby;
        // A positive age uses the country-and-age format, for example the country with 25. An age
        // of zero or less, or no user, shows the country alone.
        if ((infoBaby != null ? infoBaby.getAge() : 0) > 0) {
            countryAgeView = (TextView)this.findCachedView(R.id.tv_country_age);
            formatArgs = new Object[2];
            formatArgs[0] = country;
            infoBaby = this.baby;
            formatArgs[1] = infoBaby != null ? (Integer.valueOf(infoBaby.getAge())) : (null);
            countryAgeText = this.getString(R.string.country_age, formatArgs);
        } else {
            countryAgeView = (TextView)this.findCachedView(R.id.tv_country_age);
            countryAgeText = this.getString(R.string.country, country);
        }
        countryAgeView.setText(countryAgeText);

        this.updateLikeIcon();
        ((ImageView)this.findCachedView(R.id.imv_like)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                getStatsReporter(FedBabyFragment.this).trackLikeClick();
                ParcelableUser liked = getBaby(FedBabyFragment.this);
                // Marks the baby liked, and the icon then reads that same state.
                getViewModel(FedBabyFragment.this).markLiked(liked != null ? (Long.valueOf(liked.getUserId())): (null));
                FedBabyFragment.this.updateLikeIcon();
            }
        });
        ((ImageView)this.findCachedView(R.id.imv_video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ParcelableUser peer;
                // With no user, the id is -1, the name, avatar and country are null, and the age
                // is 0.
                PeerInfo peerInfo = new PeerInfo((peer = getBaby(FedBabyFragment.this)) != null ? (peer.getUserId()): (-1L), (peer = getBaby(FedBabyFragment.this)) != null ? peer.getNickName() : null, (peer = getBaby(FedBabyFragment.this)) != null ? peer.getAvatar() : null, 1, (peer = getBaby(FedBabyFragment.this)) != null ? peer.getCountry() : null, (peer = getBaby(FedBabyFragment.this)) != null ? (peer.getAge()) : (0), true);
                VideoChatLauncher.startVideoChat(FedBabyFragment.this.requireActivity(), "ca_fed_baby_page", peerInfo);
                getStatsReporter(FedBabyFragment.this).trackVideoChatClick();
            }
        });
        ((ImageView)this.findCachedView(R.id.imv_chat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The view model opens the conversation; the conversation observer registered
                // above starts the conversation screen when it emits.
                getViewModel(FedBabyFragment.this).openConversation(getBaby(FedBabyFragment.this));
                getStatsReporter(FedBabyFragment.this).trackImChatClick();
            }
        });
        this.vpViewModel.getCurrentBabyId().observe(this.getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public final void onChanged(Long it) {
                ParcelableUser current = getBaby(FedBabyFragment.this);
                boolean fedEnabled;
                FeedViewModel model;
                // Compares boxed ids with Objects.equals, so a null user matches a null id. With
                // user id 42, an emitted 42 starts playback and marks this page current, while 7
                // pauses it and clears the flag.
                if (Objects.equals(current != null ? Long.valueOf(current.getUserId()) : null, it)) {
                    FedBabyFragment.this.startPlayback();
                    model = getViewModel(FedBabyFragment.this);
                    fedEnabled = true;
                } else {
                    FedBabyFragment.this.pausePlayback();
                    model = getViewModel(FedBabyFragment.this);
                    fedEnabled = false;
                }

                // setFedEnabled runs after the start or pause, so the like refresh inside
                // startPlayback still sees the previous flag.
                model.setFedEnabled(fedEnabled);
            }
        });
        this.vpViewModel.getPlayingState().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean it) {

                // The flag is stored on every page and read again by onStart. Only the current
                // page acts on the value, pausing on true and resuming on false.
                getViewModel(FedBabyFragment.this).setChatEnabled(it.booleanValue());
                if (getViewModel(FedBabyFragment.this).isFedEnabled()) {
                    if (it) {
                        FedBabyFragment.this.pausePlayback();
                    } else {
                        FedBabyFragment.this.startPlayback();
                    }
                }

            }
        });
        // Only non-VIP users see the badge. It shows when the user id is one of the stored
        // comma-joined ids. The click handler is attached whenever a baby exists, even if the badge
        // stays hidden.
        if (!UserSession.isVip()) {
            ParcelableUser boostBaby = this.baby;
            if (boostBaby != null) {
                String str = PrefStore.getStringPref("ca_feed_boost_babys", "");
                String userId = String.valueOf(boostBaby.getUserId());
                // With the pref 12,34 and user id 34, the split list contains 34, so the badge is
                // shown. An empty pref splits to a single empty entry that matches no id.
                if (Arrays.asList(str.split(",")).contains(userId)) {
                    ImageView boostView = (ImageView)this.findCachedView(R.id.iv_baby_boost);
                    boostView.setVisibility(View.VISIBLE);
                }

            ((ImageView)this.findCachedView(R.id.iv_baby_boost)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {

                    MeetUtil.INSTANCE.showBoostMeDialog(FedBabyFragment.this.requireActivity());
                }
            });
            }
        }
    }

    /**
     * The static form of Companion.newInstance, as Kotlin callers reach it.
     */
    public static FedBabyFragment newInstance(ParcelableUser baby) {
        return Companion.newInstance(baby);
    }

    public static final class Companion {
        /**
         * Stores the user under arg_baby, the key that onCreate reads back.
         */
        public final FedBabyFragment newInstance(ParcelableUser baby) {
            FedBabyFragment fragment = new FedBabyFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("arg_baby", baby);
            fragment.setArguments(bundle);
            return fragment;
        }

        private Companion() {
        }

    }
}
