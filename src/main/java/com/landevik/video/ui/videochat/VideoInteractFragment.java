/*
 * Runs the interaction overlay of a video chat with one peer: it shows the peer's profile, an
 * in-call chat log, gift animations and a paid-time countdown. The peer arrives as a PeerInfo
 * argument, and the hosting activity, when it implements InteractHost, receives close, no-balance,
 * wallet and recharge requests. Incoming gift and chat events reach the fragment through a
 * dispatcher listener registered in onCreate and removed in onDestroy. Coin balances from
 * fetchBalance or gift sends flow through applyCharge, which turns them into paid minutes and
 * either restarts the countdown or reports that no balance is left.
 */
package com.landevik.video.ui.videochat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.im.CustomMessageDispatcher;
import com.landevik.video.im.message.BaseCustomMessage;
import com.landevik.video.im.message.CustomMessage;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.GiftListResponse.GiftItem;
import com.landevik.video.network.response.UserAssets;
import com.landevik.video.network.response.VideoChatConfig;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BalanceManager;
import com.landevik.video.ui.gift.GiftBoxData;
import com.landevik.video.ui.gift.GiftBoxDialogFragment;
import com.landevik.video.ui.gift.GiftLogView;
import com.landevik.video.ui.gift.GiftMessage;
import com.landevik.video.ui.my.PayTypeDialog;
import com.landevik.video.ui.my.PurchaseHelper;
import com.landevik.video.utils.CommonConfigUtil;
import com.landevik.video.utils.KeyboardUtils;
import com.landevik.video.utils.CountryFlagUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.ref.WeakReference;

import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInteractFragment extends Fragment implements View.OnClickListener {

    /**
     * Registered for both GIFT and CHAT_IN_VIDEO events; it holds the fragment only weakly, so the
     * dispatcher does not keep a destroyed fragment reachable.
     */
    private WeakMessageListener messageListener = new WeakMessageListener(this);
    private Handler mainHandler = new Handler();
    private PeerInfo peer;
    private InteractHost host;
    private SimpleDraweeView avatarView;
    private TextView userNameView;
    private TextView countryAgeView;
    private Group balanceGroup;
    private TextView balanceView;
    private TextView countdownView;

    private EditText inputEdit;
    private View inputLayout;

    /**
     * Last known coin balance, written only by updateFee and handed to the gift box as its opening
     * balance when the box is first created.
     */
    private long lastFee;
    private GiftBoxDialogFragment giftBox;
    private Call<GenericResponse<UserAssets>> pendingRequest;

    /**
     * Number of consecutive received gifts with the same code; for example codes 5, 5, 5 arriving
     * within 3 s give counts 1, 2, 3, and a different code resets it to 1.
     */
    private int comboCount;
    private int lastGiftCode;
    /**
     * Restarted on every received gift; when 3 s pass with no new gift it clears both combo
     * fields, so a repeat arriving later starts again at 1. The 100 ms tick does nothing.
     */
    private CountDownTimer comboTimer = new CountDownTimer(3000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            comboCount = 0;
            lastGiftCode = 0;
        }
    };

    private GiftLogView liveGiftLog;
    private View giftButton;

    private ChatLiveAdapter chatAdapter;
    private RecyclerView chatList;
    private boolean giftBoxShowing;
    private boolean giftBoxTouched;
    private CountDownTimer countdownTimer;
    /**
     * True from onCreateView until the next startCountdown, which snapshots it and then clears it,
     * so the countdown can tell its first run on a freshly built view from a restart.
     */
    private boolean viewCreated;

    /**
     * Adds the peer's text to the chat log with the peer's avatar and gender; the third argument
     * is 2 here, against 1 for the user's own messages and 4 for the free-time tip.
     */
    private void showIncomingChat(BaseCustomMessage message) {
        String text = message.getBody();
        ChatLiveAdapter.ChatLiveItem item = new ChatLiveAdapter.ChatLiveItem(peer.avatarUrl, text, 2, peer.gender,
                1);
        chatAdapter.addItem(item);
        scrollToBottom();

    }

    /**
     * With an IM token, sends the text to the peer as a private custom message and adds it to the
     * log only once the send succeeds; a failed send shows a toast and leaves the typed text in
     * the input. Without a token the text is only added locally.
     */
    private void sendChatText(final String text) {
        if (UserSession.hasRongCloudTk()) {
            // Event type and subtype match the pair that WeakMessageListener accepts as incoming
            // chat.
            CustomMessage content = new CustomMessage("CHAT_IN_VIDEO", "2001", text);
            Message message = Message.obtain(String.valueOf(peer.userId), Conversation.ConversationType.PRIVATE, content);
            message.setObjectName("newmeet:custom");
            RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {

                    appendSentMessage(text);
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode e) {
                    Toast.makeText(MeetCharmingApp.getContext(), R.string.send_chat_msg_fail, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            appendSentMessage(text);
        }
    }


    /**
     * Stores the balance, then converts it into whole paid minutes by integer division by the
     * configured per-minute price; for example 250 coins at a price of 100 give 2 minutes. A
     * missing config or a zero price yields 0 minutes, which also avoids dividing by zero.
     */
    private void applyCharge(long fee) {
        updateFee(fee);
        long minutes = 0;
        VideoChatConfig cfg = CommonConfigUtil.getCommonConfig();
        if (cfg == null || cfg.videoChatPrice == 0) {
            minutes = 0;
        } else {
            minutes = fee / cfg.videoChatPrice;
        }

        // Fewer coins than one minute's price reports no balance to the host instead of starting a
        // countdown.
        if (minutes > 0) {
            startCountdown(minutes);
        } else if (host != null) {
            host.onNoBalance();
        }
    }

    private static class WeakMessageListener implements CustomMessageDispatcher.Listener {

        WeakReference<VideoInteractFragment> ref;

        public WeakMessageListener(VideoInteractFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        private VideoInteractFragment getFragment() {
            return ref == null ? null : ref.get();
        }

        @Override
        public void onMessage(String eventType, BaseCustomMessage message) {
            // Messages that are not CustomMessage instances are ignored for both event types.
            if (!(message instanceof CustomMessage)) {
                return;
            }
            String subType = message.getSubType();

            // Only GIFT with subtype 1002 and CHAT_IN_VIDEO with subtype 2001 are handled; any
            // other combination is dropped. Each branch re-reads the weak reference and skips the
            // call once the fragment is gone.
            if (TextUtils.equals(eventType, "GIFT")) {
                if (TextUtils.equals(subType, "1002")) {
                    VideoInteractFragment fragment = getFragment();
                    if (fragment != null) {
                        fragment.handleGiftMessage(message);
                    }
                }
            } else if (TextUtils.equals(eventType, "CHAT_IN_VIDEO") && TextUtils.equals(subType, "2001")) {
                VideoInteractFragment fragment = getFragment();
                if (fragment != null) {
                    fragment.showIncomingChat(message);
                }
            }
        }
    }

    private void initViews(View root) {
        avatarView = root.findViewById(R.id.user_icon);
        userNameView = root.findViewById(R.id.user_name);
        countryAgeView = root.findViewById(R.id.tv_country_age);

        balanceGroup = root.findViewById(R.id.balance_group);
        balanceView = root.findViewById(R.id.tv_balance);
        countdownView = root.findViewById(R.id.tv_countdown);
        // Hidden until the countdown reaches its 120 s or 60 s mark; tapping it opens the wallet.
        countdownView.setVisibility(View.GONE);
        countdownView.setOnClickListener(this);

        chatList = root.findViewById(R.id.chat_log);
        chatList.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short chat log anchored to the bottom of the list.
        lm.setStackFromEnd(true);
        chatList.setLayoutManager(lm);
        chatAdapter = new ChatLiveAdapter(getContext());
        chatList.setAdapter(chatAdapter);

        giftButton = root.findViewById(R.id.gift_btn);
        giftButton.setOnClickListener(this);
        // Baby users get no gift button; fetchBalance also returns early for them.
        if (UserSession.isBabyUser()) {
            giftButton.setVisibility(View.GONE);
        }

        root.findViewById(R.id.message_btn).setOnClickListener(this);
        root.findViewById(R.id.send_btn).setOnClickListener(this);
        root.findViewById(R.id.close_btn).setOnClickListener(this);


        inputLayout = root.findViewById(R.id.input_layout);
        inputEdit = root.findViewById(R.id.input_edit);
        root.findViewById(R.id.blank_layer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                KeyboardUtils.hideKeyboard(inputEdit);
                // Returning false lets the touch continue to the views underneath after the
                // keyboard is hidden.
                return false;
            }
        });

        View logView1 = root.findViewById(R.id.live_gift_log1);
        View logView2 = root.findViewById(R.id.live_gift_log2);
        liveGiftLog = new GiftLogView(this, logView1, logView2);
    }

    /**
     * Parses code, name and icon from the JSON body; a missing key or malformed JSON throws
     * JSONException, which is only printed, so that gift is neither shown nor counted in the
     * combo.
     */
    private void handleGiftMessage(BaseCustomMessage message) {
        try {
            JSONObject obj = new JSONObject(message.mBody);
            int code = obj.getInt("code");
            String giftName = obj.getString("name");
            String giftUrl = obj.getString("icon");
            if (lastGiftCode != code) {
                comboCount = 1;
                if (comboTimer != null) {
                    comboTimer.cancel();
                    comboTimer.start();
                }
            } else {
                comboCount ++;
                if (comboTimer != null) {
                    comboTimer.cancel();
                    comboTimer.start();
                }
            }

            // Remembered so the next gift can be compared against it for the combo count.
            lastGiftCode = code;
            GiftMessage msg = GiftMessage.create(code, giftName, giftUrl, peer.userId, peer.avatarUrl, peer.nickname, comboCount);
            liveGiftLog.show(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The avatar falls back to an empty string, and the gender to 0, when no user is in the
     * session.
     */
    private void appendSentMessage(String text) {
        UserBean user = UserSession.getUser();
        String avatar = "";
        if (user != null) {
            avatar = user.getAvatar();
        }
        ChatLiveAdapter.ChatLiveItem item = new ChatLiveAdapter.ChatLiveItem(avatar, text, 1,
                user != null ? user.sex : 0, 1);
        chatAdapter.addItem(item);
        // Clearing here means the input is emptied only when a message actually reaches the log.
        inputEdit.setText("");
        scrollToBottom();
    }


    /**
     * Keeps the session balance and any existing gift box in step with the newest value.
     */
    private void updateFee(long feeBalance) {
        lastFee = feeBalance;
        UserSession.setBalance(lastFee);
        if (giftBox != null) {
            giftBox.setBalance(lastFee);
        }
    }

    /**
     * Does nothing unless the fragment is both resumed and visible, so calls through
     * setInputVisible made earlier are simply dropped.
     */
    private void toggleInput(boolean showInput) {
        if (isResumed() && isVisible()) {
            if (showInput) {
                inputEdit.requestFocus();
                inputLayout.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(inputEdit);
            } else {
                inputLayout.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(inputEdit);
            }
            scrollToBottom();
        }
    }

    private void bindPeerInfo() {
        // Gender 1 selects the female placeholder; any other value gets the male one.
        avatarView.getHierarchy().setPlaceholderImage(peer.gender == 1 ? R.drawable.meet_default_header_icon_female
                : R.drawable.meet_default_header_icon_male);
        avatarView.setImageURI(peer.avatarUrl);
        userNameView.setText(peer.nickname);
        // An age of 0 or less is treated as unknown and only the country is shown.
        if (peer.age > 0) {
            countryAgeView.setText(getString(R.string.country_age,
                    CountryFlagUtil.nullToEmpty(peer.country), peer.age));
        } else {
            countryAgeView.setText(getString(R.string.country, CountryFlagUtil.nullToEmpty(peer.country)));
        }

        // The balance row appears only for baby users when the peer carries a positive balance;
        // tapping it opens a popup with that balance and the peer's price, and any exception while
        // showing it is ignored.
        if (peer.balance > 0 && UserSession.isBabyUser()) {
            balanceGroup.setVisibility(View.VISIBLE);
            balanceView.setText(String.valueOf(peer.balance));
            balanceView.setOnClickListener((v) -> {
                try {
                    BalancePopupWindow window = new BalancePopupWindow(getActivity(), peer.balance, peer.price);
                    window.showAsDropDown(balanceView);
                } catch (Exception e) {

                }
            });
        } else {
            balanceGroup.setVisibility(View.GONE);
        }

    }

    /**
     * Applies the fetched balance as a charge, so a successful payment restarts the countdown with
     * the new number of minutes.
     */
    private void refreshBalance() {
        fetchBalance(false);
    }

    /**
     * Scrolls only with at least two items; a single item is already in view because the list
     * stacks from the end.
     */
    private void scrollToBottom() {
        if (chatAdapter.getItemCount() > 1) {
            chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    /**
     * The weak callback lets the pay dialog outlive the fragment without keeping it alive; on
     * success it refreshes the balance.
     */
    private void openRecharge() {
        if (host != null) {
            host.showRechargeDialog(new WeakInteractCallback(this));
        }
    }

    private void openWallet() {
        if (host != null) {
            host.showWalletDialog(new WeakInteractCallback(this));
        }
    }

    /**
     * The countdown runs for the given minutes. The extra 100 ms makes the first tick round to the full
     * count, for example 3 minutes gives 180 100 ms and a first tick at 180 s. Any countdown
     * already running is cancelled and hidden first, so only one runs at a time.
     */
    void startCountdown(long minutes) {
        if (countdownTimer != null) {
            countdownView.setVisibility(View.GONE);
            countdownTimer.cancel();
        }

        final Drawable red = getResources().getDrawable(R.mipmap.ic_fee_countdown_red);
        final Drawable blue = getResources().getDrawable(R.mipmap.ic_fee_countdown_blue);
        // The text updates only in the last 120 s. At 120 s the view shows with the blue icon, and
        // at 60 s it turns red. With one minute the 120 s mark never occurs, so the view first
        // appears at 60 s.
        countdownTimer = new CountDownTimer(minutes * 60 * 1000 + 100, 1000) {

            int maxRound = 120;
            int midRound = 60;

            // state of the view at the time this countdown was started
            boolean viewWasCreated = viewCreated;
            // True only for a one-minute countdown started after the view already existed, so that
            // case still gets a recharge prompt at 60 s; a one-minute first run on a fresh view
            // never prompts.
            boolean shouldRefresh = !viewWasCreated && minutes == 1;

            @Override
            public void onTick(long leftMillis) {
                // Rounding to the nearest second lets slightly early or late ticks still hit the
                // exact 120 and 60 marks, for example 59 960 ms rounds to 60.
                long leftSecond = Math.round(leftMillis / 1000.0);
                if (leftSecond <= maxRound) {
                    countdownView.setText(getString(R.string.tv_fee_countdown, leftSecond));
                    if (leftSecond == midRound) {
                        if (shouldRefresh) {
                            openRecharge();
                        }
                        countdownView.setVisibility(View.VISIBLE);
                        countdownView.setCompoundDrawablesWithIntrinsicBounds(red, null, null, null);
                    } else if (leftSecond == maxRound) {

                        // A two-minute first run on a fresh view defers its recharge prompt to 60
                        // s; every other case prompts now and disables the 60 s prompt, so
                        // recharge opens at most once per countdown.
                        if (viewWasCreated && minutes == 2) {
                            shouldRefresh = true;
                        } else {
                            shouldRefresh = false;
                            openRecharge();
                        }

                        countdownView.setVisibility(View.VISIBLE);
                        countdownView.setCompoundDrawablesWithIntrinsicBounds(blue, null, null, null);
                    }
                }
            }

            @Override
            public void onFinish() {
                // When the paid time runs out the host is told there is no balance left.
                if (host != null) {
                    host.onNoBalance();
                }
            }
        }.start();

        // Cleared after the snapshot, so countdowns started later, for example after a recharge or
        // a gift, count as restarts.
        viewCreated = false;
    }

    public void setInputVisible(boolean visible) {
        toggleInput(visible);
    }

    public interface InteractHost {

        void onClose();

        void onNoBalance();

        void showWalletDialog(PayTypeDialog.PayCallback callback);

        void showRechargeDialog(PayTypeDialog.PayCallback callback);
    }


    /**
     * Adds a tip in the peer's name with a minute count that starts at 30 and is replaced by the
     * config's videoChatPrice value whenever a config is present.
     */
    public void showFreeTimeTip() {
        VideoChatConfig cfg = CommonConfigUtil.getCommonConfig();
        int freeMins = 30;
        if (cfg != null) {
            freeMins = cfg.videoChatPrice;
        }
        ChatLiveAdapter.ChatLiveItem item = new ChatLiveAdapter.ChatLiveItem(peer.avatarUrl,
                getString(R.string.fake_free_video_time_tip, freeMins), 4,
                peer.gender, 1);
        chatAdapter.addItem(item);
        scrollToBottom();
    }

    /**
     * Baby users never fetch. On success, feeOnly only stores the balance, while otherwise it is
     * applied as a charge that restarts the countdown or reports no balance; on failure the host
     * is asked to close. Both callbacks do nothing once the activity is finishing or the fragment
     * is detached.
     */
    void fetchBalance(boolean feeOnly) {
        if (UserSession.isBabyUser()) {
            return;
        }

        BalanceManager.getSharedInstance().fetchBalance(new Function1<UserAssets, kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke(UserAssets userAssets) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing() && isAdded() && !isDetached()) {
                    long balance = userAssets.getCoin();
                    if (feeOnly) {
                        updateFee(balance);
                    } else {
                        applyCharge(balance);
                    }
                }
                return null;
            }
        }, new Function0<kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing() && isAdded() && !isDetached()) {
                    if (host != null) {
                        host.onClose();
                    }
                }
                return null;
            }
        });
    }

    private static class WeakInteractCallback implements PayTypeDialog.PayCallback {

        WeakReference<VideoInteractFragment> ref;

        WeakInteractCallback(VideoInteractFragment f) {
            ref = new WeakReference<>(f);
        }

        private VideoInteractFragment getFragment() {
            return ref == null ? null : ref.get();
        }

        @Override
        public void onPayMethodsShown() {
            PurchaseHelper.onPayMethodsShown(this);
        }

        @Override
        public void onFailed(int code) {

        }

        @Override
        public void onSuccess() {
            VideoInteractFragment f = getFragment();
            // Refreshes only while the fragment is still added, since the weak reference may
            // already be cleared or point to a removed fragment.
            if (f != null && f.isAdded()) {
                f.refreshBalance();
            }
        }

        @Override
        public void onPaytmSelected() {

        }

        @Override
        public void onGooglePaySelected() {

        }

        @Override
        public void onPayClicked() {
            PurchaseHelper.onPayClicked(this);
        }
    }

    /**
     * Creates the gift dialog once, seeded with the last known balance, and reuses it on later
     * taps. The dialog listener is set again on every call, and show is skipped when the dialog is
     * already added or there is no fragment manager.
     */
    public void showGiftBox() {
        if (giftBox == null) {
            giftBox = GiftBoxDialogFragment.newInstance(peer.userId, false, lastFee);

            giftBox.setGiftCallback(new GiftBoxDialogFragment.GiftBoxCallback() {
                @Override
                public void onBalanceClicked() {
                    openWallet();
                }

                @Override
                public void onSendFailed(GiftItem gift) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing() && isAdded()) {
                        Toast.makeText(getActivity(), R.string.send_gift_failed_no_coin, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSendSuccess(GiftItem gift, long feeBalance) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing() && isAdded()) {
                        liveGiftLog.show(gift);
                        // The balance left after a gift goes through applyCharge, so each sent
                        // gift recomputes the paid minutes and restarts the countdown, or reports
                        // no balance if too little remains.
                        applyCharge(feeBalance);
                    }
                }
            });
        }

        giftBox.setDialogListener(new GiftBoxDialogFragment.GiftBoxDialogListener() {
            @Override
            public void onDialogShow() {
                giftBoxShowing = true;
                giftBoxTouched = true;
            }

            @Override
            public void onDismiss() {
                // The flag is cleared only while the fragment is still added.
                if (isAdded()) {
                    giftBoxShowing = false;
                }
            }
        });

        FragmentManager fm = getFragmentManager();
        if (giftBox != null && !giftBox.isAdded() && fm != null) {
            giftBox.show(fm, "GiftBox");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity owner = getActivity();
        // host stays null when the activity does not implement InteractHost, and every host call
        // in this class checks for null first, so those requests are then skipped.
        if (owner instanceof InteractHost) {
            host = (InteractHost) owner;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_btn:
                String msg = inputEdit.getText().toString().trim();
                // Blank or whitespace-only input is ignored.
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                sendChatText(msg);
                break;

            case R.id.message_btn:
                toggleInput(true);
                break;

            case R.id.close_btn:
                if (host != null) {
                    host.onClose();
                }
                break;

            case R.id.gift_btn:
                GiftBoxData.prepare();
                showGiftBox();
                break;

            case R.id.tv_countdown:
                openWallet();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments peer stays null; bindPeerInfo and the message handlers read it
            // directly, so callers must pass a PeerInfo under PEER_EXTRA.
            peer = getArguments().getParcelable(PeerInfo.PEER_EXTRA);
        }

        // Listening spans onCreate to onDestroy, a longer stretch than the view's lifetime.
        CustomMessageDispatcher.getInstance().addListener("GIFT", messageListener);
        CustomMessageDispatcher.getInstance().addListener("CHAT_IN_VIDEO", messageListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Marks the view as fresh for the next startCountdown call.
        viewCreated = true;
        View view = inflater.inflate(R.layout.fgmt_video_interact, container, false);
        initViews(view);
        bindPeerInfo();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister messages
        CustomMessageDispatcher.getInstance().removeListener("GIFT", messageListener);
        CustomMessageDispatcher.getInstance().removeListener("CHAT_IN_VIDEO", messageListener);

        // Cancelling stops later ticks and keeps onFinish from reporting no balance after the
        // fragment is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
