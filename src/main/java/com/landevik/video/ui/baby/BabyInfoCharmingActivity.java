/*
 * Profile screen for one user passed in the intent, with a swipeable media banner, received gifts,
 * a like button and chat actions. onCreate reads the extras, and initViews wires the clicks and
 * restores the like count, liked flag and greeted flag from preferences. loadBabyDetail then
 * fetches the full profile, which bindBabyDetail renders. babyInfo from the intent is always
 * present, but babyDetail stays null until that request succeeds, so video chat and conversation
 * fall back to the summary fields. Clicks on the video and text chat buttons also send a tracking
 * event with the user id and entry source.
 */
package com.landevik.video.ui.baby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.config.VideoFeatureConfig;
import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.im.ImMessageHelper;
import com.landevik.video.im.SeduceManager;
import com.landevik.video.im.message.ConversationMessage;
import com.landevik.video.network.AnchorLikeReporter;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleCallback;
import com.landevik.video.network.api.BabyApi;
import com.landevik.video.network.response.UserProfile;
import com.landevik.video.network.response.UserSummary;
import com.landevik.video.network.response.VideoChatConfig;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BaseActivity;
import com.landevik.video.ui.VideoChatLauncher;
import com.landevik.video.ui.rank.RankActivity;
import com.landevik.video.ui.recycler.ViewTypeItem;
import com.landevik.video.ui.videochat.PeerInfo;
import com.landevik.video.utils.CommonConfigUtil;
import com.landevik.video.utils.CountryFlagUtil;
import com.landevik.video.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class BabyInfoCharmingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the "isCharm" extra. It switches the video-chat source tag and is passed on to the
     * conversation screen.
     */
    private boolean charmMode;
    private String fromSource;
    /**
     * Summary from the "baby" extra. Its userId keys every preference, request and event on this
     * screen, so it must be present.
     */
    private UserSummary babyInfo;
    private TextView descriptionView;
    private LinearLayout giftLayout;
    private RecyclerView bannerList;
    private TextView titleView;
    private ViewPagerIndicator indicator;
    private ImageView likeView;
    /**
     * Assigned only in bindBabyDetail, so it stays null until the profile has loaded.
     */
    private TextView likeCountView;
    /**
     * Displayed like count, restored or generated in initViews and raised by one on the first
     * like.
     */
    private int likeCount;
    private boolean liked;
    private TextView costView;
    private PagerSnapHelper snapHelper;
    private Bitmap cachedBitmap;
    /**
     * Full profile, which stays null until loadBabyDetail succeeds.
     */
    private UserProfile babyDetail;
    private String videoUrl;
    /**
     * Filled by bindBabyDetail, which only appends to its items.
     */
    private final BabyImageAdapter imageAdapter;

    public BabyInfoCharmingActivity() {
        this.imageAdapter = new BabyImageAdapter();
    }

    /**
     * Opens the detail page of the given baby.
     */
    public static void start(final Context context, final UserSummary babyInfo, final String fromSource) {
        // Opens the screen with charm mode off.
        startWithCharmFlag(context, babyInfo, fromSource, false);
    }

    public static void startWithCharmFlag(final Context context, final UserSummary babyInfo, final String fromSource, final boolean charmMode) {
        // onCreate reads the extras back under the same keys, taking the summary through
        // getSerializableExtra.
        context.startActivity(new Intent(context, BabyInfoCharmingActivity.class).putExtra("baby", babyInfo).putExtra("from", fromSource).putExtra("isCharm", charmMode));
    }

    private void addGiftView(final UserProfile.UserGift gift) {
        View view;

        // Inflated against giftLayout without attaching, so the view gets LinearLayout params that
        // can be cast and resized below.
        view = LayoutInflater.from(this).inflate(R.layout.received_gift_item, giftLayout, false);


        final SimpleDraweeView giftIcon = view.findViewById(R.id.gift_icon);

        final TextView giftCount = view.findViewById(R.id.gift_count);
        giftCount.setText("x " + gift.giftCount);
        giftIcon.setImageURI(gift.giftUrl);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Each gift takes a quarter of the screen width minus 20 dp. On a 1080 px screen where 20
        // dp is 60 px, that is (1080 - 60) / 4 = 255 px.
        layoutParams.width = (screenWidth - ScreenUtil.dpToPxInt(20)) / 4;
        giftLayout.addView(view, layoutParams);
    }

    private void bindBabyDetail(final UserProfile detail) {
        final TextView ageView = findViewById(R.id.tv_age_and_location_info);

        // Only the age is written to this view.
        String info = String.valueOf(detail.age);
        ageView.setText(info);
        final String language = Locale.getDefault().getLanguage();
        TextView languageView = findViewById(R.id.tvLanguage);
        // The country line is hidden when the profile has no country.
        if (!TextUtils.isEmpty(detail.country)) {
            languageView.setVisibility(View.VISIBLE);
            languageView.setText(CountryFlagUtil.nullToEmpty(detail.country));
        } else {
            languageView.setVisibility(View.GONE);
        }



        TextView tvRank = findViewById(R.id.tvStarNumber);
        // The rank is shown, and opens the rank list when tapped, only for a positive rank with
        // the charm feature enabled.
        if (detail.rank > 0 && VideoFeatureConfig.get().charmShow) {
            tvRank.setVisibility(View.VISIBLE);
            tvRank.setText(String.format(getString(R.string.baby_info_rank), detail.rank));
            tvRank.setOnClickListener(v -> startActivity(new Intent(this, RankActivity.class)));
        } else {
            tvRank.setVisibility(View.GONE);
        }

        likeCountView = findViewById(R.id.tvLikeCount);
        // Shows the count chosen in initViews, not a value from the profile.
        likeCountView.setText(String.valueOf(likeCount));
        titleView.setText(detail.nickName);
        // The introduction is a map keyed by language. The device language's entry is used if
        // present, otherwise "en"; a device set to "de" with keys en and fr shows the en text.
        if (detail.introduction != null) {

            String key = language;

            if (!detail.introduction.containsKey(key)) {
                key = "en";
            }

            descriptionView.setText(detail.introduction.get(key));
        }

        // The status icon comes from the intent summary, not from the fetched profile.
        if ("online".equals(babyInfo.status)) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.meet_baby_online, 0);
        } else {
            if ("busy".equals(babyInfo.status)) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.meet_baby_busy, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        videoUrl = detail.videoIntroduction;
        // The video goes in first, so it sits at banner position 0 ahead of the images.
        if (!TextUtils.isEmpty(videoUrl)) {
            imageAdapter.getItems().add(new BabyVideoItem(videoUrl));
        }
        ArrayList<ViewTypeItem> list = imageAdapter.getItems();
        List<String> images = new ArrayList<>();
        String imageUrl = detail.avatar;
        // The avatar field is a comma-separated URL list: "a.jpg, b.jpg" becomes two trimmed
        // entries, "a.jpg" and "b.jpg".
        if (!TextUtils.isEmpty(imageUrl)) {
            for (String url : imageUrl.split(",")) {
                list.add(new BabyImageUrlItem(url.trim()));
                images.add(url.trim());
            }
        }

        bannerList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        bannerList.setAdapter(imageAdapter);
        snapHelper = new PagerSnapHelper();
        // The snap helper makes the horizontal list settle one page at a time.
        snapHelper.attachToRecyclerView(bannerList);
        imageAdapter.notifyDataSetChanged();
        // The indicator is bound only after the adapter is set and filled.
        indicator.bindRecyclerView(bannerList);
        // Existing gift views are cleared before the profile's gifts are added.
        giftLayout.removeAllViews();
        List<UserProfile.UserGift> gifts = detail.gifts;
        if (gifts != null) {
            for (UserProfile.UserGift gift : gifts) {
                addGiftView(gift);
            }
        }
    }

    /**
     * Switches the chat button between its say-hi look and its send-message look once a greeting
     * has been sent.
     */
    private void updateChatButton(boolean isChatted) {
        final ImageView iconView = findViewById(R.id.iv_chat);
        final TextView textView = findViewById(R.id.tv_chat);
        textView.setText(isChatted ? R.string.charming_girl_detail_send_message_title : R.string.charming_girl_detail_say_hi_title);
        iconView.setImageResource(isChatted ? R.drawable.ic_chat_text : R.drawable.ic_say_hi);
    }

    /**
     * Common tracking fields for the chat clicks: viewed user id, entry source and the current
     * user type code.
     */
    private HashMap<String, String> buildTrackingParams() {
        HashMap<String, String> result = new HashMap<>();
        result.put("ca_baby_id", babyInfo.userId);
        result.put("ca_k_from", fromSource);
        result.put("user_type", EventReportKt.getUserTypeCode());
        return result;
    }

    /**
     * Shows the video chat price from the cached common config right away. Otherwise it fetches
     * the config and fills the view only if the screen is still alive; on error the view keeps its
     * layout text.
     */
    private void loadCost() {
        costView = findViewById(R.id.tv_cost);
        VideoChatConfig commonConfig = CommonConfigUtil.getCommonConfig();

        if (commonConfig != null) {
            costView.setText(String.valueOf(commonConfig.videoChatPrice));
            return;
        }


        CommonConfigUtil.fetchCommonConfig(new SimpleCallback<VideoChatConfig>() {
            @Override
            public void onSuccess(VideoChatConfig data) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                if (data == null) {
                    return;
                }
                if (costView != null) {
                    costView.setText(String.valueOf(data.videoChatPrice));
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    private void initViews() {
        bannerList = findViewById(R.id.banner_top);
        titleView = findViewById(R.id.tv_title);
        likeView = findViewById(R.id.iv_zan);
        descriptionView = findViewById(R.id.tv_description);
        giftLayout = findViewById(R.id.id_gift_layout);
        indicator = findViewById(R.id.indicator);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.video_chat).setOnClickListener(this);
        findViewById(R.id.text_chat).setOnClickListener(this);
        likeView.setOnClickListener(this);
        loadCost();
        // The like count is stored per viewed user id, with -1 for unset. Any value below 500,
        // including the unset case, is replaced by nextInt(4500) + 500, a number from 500 to 4999,
        // and saved so later visits show the same count.
        likeCount = PrefStore.getIntPref("ca_k_ba_li_c" + babyInfo.userId, -1);
        if (likeCount < 500) {
            likeCount = new Random().nextInt(4500) + 500;
            PrefStore.putIntPref("ca_k_ba_li_c" + babyInfo.userId, likeCount);
        }
        // The liked and greeted flags are keyed by both the signed-in user id and the viewed user
        // id.
        String key = "ca_k_s_c_za_" + UserSession.getUserId() + "_" + babyInfo.userId;
        liked = PrefStore.getBooleanPref(key, false);
        likeView.setImageResource(liked ? R.mipmap.meet_zan_select : R.mipmap.meet_zan);
        String userId = UserSession.getUserId();
        String sayHiKey = "ca_k_s_s_hi_" + userId + "_" + babyInfo.userId;
        boolean greeted = PrefStore.getBooleanPref(sayHiKey, false);
        updateChatButton(greeted);
    }

    private void loadBabyDetail() {
        // Results that arrive while the screen is finishing or destroyed, null results and errors
        // are all dropped, so the screen keeps its first state.
        enqueue(ApiClient.createService(BabyApi.class).getBabyInfo(babyInfo.userId), new SimpleCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile result) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                if (result == null) {
                    return;
                }
                babyDetail = result;
                bindBabyDetail(babyDetail);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    private void openConversation() {
        // Looks up the existing private conversation with this user. If there is none, one is
        // built using the profile nickname once loaded, or the summary's otherwise; errors are
        // ignored.
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, this.babyInfo.userId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                Conversation targetConversation;
                if (conversation == null) {
                    String nickname = babyInfo.nickName;
                    if (babyDetail != null) {
                        nickname = babyDetail.nickName;
                    }
                    targetConversation = Conversation.obtain(Conversation.ConversationType.PRIVATE, babyInfo.userId, nickname);
                } else {
                    targetConversation = conversation;
                }
                ConversationMessage convMsg = new ConversationMessage(targetConversation);
                // The conversation opens with this screen's page name as the previous page, plus
                // the entry source and charm flag.
                ConversationCharmingActivity.openConversationWithPrePage(BabyInfoCharmingActivity.this, convMsg, "baby_detail_p", fromSource, charmMode);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void startVideoChat() {
        // Starts from the summary and, once the profile has loaded, takes every field from it.
        // Only the avatar keeps the summary value when the profile's avatar is empty.
        String nickName = babyInfo.nickName;
        // Defaults used until the detail has been loaded
        int sex = 1;
        int age = 0;
        String avatar = "";
        String[] avatarSplit;
        if (!TextUtils.isEmpty(babyInfo.avatar)) {
            avatarSplit = babyInfo.avatar.split(",");
            // Only the first of the comma-separated avatar URLs is used: "x.jpg,y.jpg" gives
            // "x.jpg".
            avatar = avatarSplit[0].trim();
        }
        String country = babyInfo.country;
        // Long.parseLong throws if the user id is not numeric.
        long peerId = Long.parseLong(babyInfo.userId);
        if (babyDetail != null) {
            sex = babyDetail.sex;
            age = babyDetail.age;
            String avatarFromDetail = avatar;
            if (!TextUtils.isEmpty(babyDetail.avatar)) {
                avatarSplit = babyDetail.avatar.split(",");
                avatarFromDetail = avatarSplit[0].trim();
            }
            avatar = avatarFromDetail;
            country = babyDetail.country;
            nickName = babyDetail.nickName;
        }
        PeerInfo peerInfo = new PeerInfo(peerId, nickName, avatar, sex, country, age, true);
        peerInfo.remark = babyInfo.status;
        // Charm mode reports "charm_star" as the source, otherwise "ca_baby_detail".
        String source = charmMode ? "charm_star" : "ca_baby_detail";
        VideoChatLauncher.startVideoChat(this, peerInfo, source, fromSource);
    }

    @Override
    public void onClick(View v) {
        // Back finishes with no event, like updates state with no event, and unknown ids return.
        // Only the two chat buttons reach the tracking call at the end.
        int id = v.getId();
        HashMap<String, String> params;
        String eventId;
        if (id != R.id.btn_back) {
            if (id != R.id.iv_zan) {
                if (id != R.id.text_chat) {
                    if (id == R.id.video_chat) {
                        startVideoChat();
                        params = buildTrackingParams();
                        eventId = "btn_bd_video";
                    } else {
                        return;
                    }
                } else {

                    // The first tap greets: it flips the button, saves the flag, sends the
                    // greeting and reports a like. The flag is saved before sending, so later taps
                    // open the conversation whatever the send did.
                    String sayHiKey = "ca_k_s_s_hi_" + UserSession.getUserId() + "_" + babyInfo.userId;
                    boolean alreadyGreeted = PrefStore.getBooleanPref(sayHiKey, false);
                    if (alreadyGreeted) {
                        openConversation();
                    } else {
                        updateChatButton(true);
                        PrefStore.putBooleanPref(sayHiKey, true);
                        ImMessageHelper.sender.sendGreeting(babyInfo.userId);
                        SeduceManager.controller.onGreetingSent(Long.parseLong(babyInfo.userId));
                        AnchorLikeReporter.reportLike(Long.parseLong(babyInfo.userId));
                    }

                    params = buildTrackingParams();
                    eventId = "btn_bd_message";
                }
            } else {
                // The first like marks this user/baby pair liked (the key initViews reads back for
                // the icon, as the feed's like does), counts it and reports it; no tracking event.
                if (likeCountView != null && !liked) {
                    // Reached only after bindBabyDetail has set likeCountView, and only once per
                    // screen since liked is then true. Taps before the profile loads do nothing.
                    liked = true;
                    // This flag is not tied to any user id and is set on every like made here.
                    PrefStore.putBooleanPref("ca_k_c_b_l", true);
                    PrefStore.putBooleanPref("ca_k_s_c_za_" + UserSession.getUserId() + "_" + babyInfo.userId, true);
                    likeView.setImageResource(R.mipmap.meet_zan_select);
                    // The pre-increment stores and shows the new count, so 1234 becomes 1235.
                    PrefStore.putIntPref("ca_k_ba_li_c" + babyInfo.userId, ++likeCount);
                    likeCountView.setText(String.valueOf(likeCount));
                    AnchorLikeReporter.reportLike(Long.parseLong(babyInfo.userId));
                }

                return;
            }
        } else {
            finish();
            return;
        }
        // Sends the event chosen by the video chat or text chat branch.
        EventReportKt.trackClick(eventId, params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_info);
        NestedScrollView scrollView = findViewById(R.id.scroll_view);
        View bottomLayout = findViewById(R.id.bottom_layout);
        // Extras are read before initViews, which needs babyInfo.userId; a missing "baby" extra
        // makes that first read throw.
        babyInfo = (UserSummary) getIntent().getSerializableExtra("baby");
        fromSource = getIntent().getStringExtra("from");
        charmMode = getIntent().getBooleanExtra("isCharm", false);
        initViews();
        loadBabyDetail();
        HashMap<String, String> showParams = new HashMap<>();
        showParams.put("ca_k_from", fromSource);
        showParams.put("ca_baby_id", babyInfo.userId);
        // Screen-view event carrying the entry source and the viewed user id.
        EventReportKt.trackShowWithParams("baby_detail_p", showParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the adapter's bitmap first, then this screen's own cached bitmap, skipping one
        // that is already recycled.
        imageAdapter.recycleBitmap();
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }
}
