/*
 * Wires an activity's chat input views into one helper. The caller binds the views, sets the
 * conversation id, and only then calls init, which fills the emoji panel and attaches the
 * listeners. The two panels share panelRoot and never show together, because togglePanel hides
 * both before opening the tapped one. Tapping a gift runs a purchase request and stores the new
 * balance. When an IM token exists, it also sends the gift as a custom message whose outcome is
 * posted to BusRegistry.
 */
package com.landevik.video.im.widget;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.landevik.video.im.adapter.GiftListAdapter;
import com.landevik.video.im.adapter.ViewPagerAdapter;
import com.landevik.video.im.emoji.EmojiAdapter;
import com.landevik.video.im.emoji.EmojiBean;
import com.landevik.video.im.emoji.EmojiPagerAdapter;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.im.message.ImCustomMessage;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.api.GiftApi;
import com.landevik.video.network.response.BalanceInfo;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.GiftListResponse;
import com.landevik.video.network.user.UserSession;
import com.video.charming.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The chat screen's input area: the emoji and gift buttons open their panel below the input (and
 * close the keyboard), a second tap or a touch on the list closes it. Emoji go into the input;
 * a gift is bought with coins and shows in the chat as a GIFT 1001 message.
 */
public class ChatUiWidget {

    /**
     * Emoji ids 1 to 80 map to code points EMOJI_FIRST plus 0 to 79, shown 20 per page in 7
     * columns; gifts show 8 per page in 4 columns, which is 2 rows.
     */
    private static final int EMOJI_FIRST = 0x1F600;
    private static final int EMOJI_COUNT = 80;
    private static final int EMOJI_COLUMNS = 7;
    private static final int EMOJI_PER_PAGE = 20;
    private static final int GIFT_COLUMNS = 4;
    private static final int GIFT_PER_PAGE = 8;

    private final Activity activity;
    private ImageView sendButton;
    private ImageView giftButton;
    private ImageView emojiButton;
    private EditText editText;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout panelRoot;
    private LinearLayout emotionPanel;
    private LinearLayout giftPanel;
    private String fromPage;
    private String conversationId;
    /**
     * True while a gift list request is in flight, so repeated taps start no second request.
     */
    private boolean giftsLoading;

    private ChatUiWidget(Activity activity) {
        this.activity = activity;
    }

    public static ChatUiWidget with(Activity activity) {
        return new ChatUiWidget(activity);
    }

    /**
     * The bind methods only store the view. init and the listeners dereference the panels, panel
     * buttons and input, so those must be bound before init or a NullPointerException follows.
     */
    public void bindSendButton(ImageView view) {
        sendButton = view;
    }

    public void bindEditText(EditText view) {
        editText = view;
    }

    public void bindRefreshLayout(SwipeRefreshLayout view) {
        refreshLayout = view;
    }

    public void bindPanelRoot(RelativeLayout view) {
        panelRoot = view;
    }

    public void bindEmotionPanel(LinearLayout view) {
        emotionPanel = view;
    }

    public void bindGiftPanel(LinearLayout view) {
        giftPanel = view;
    }

    public void bindGiftButton(ImageView view) {
        giftButton = view;
    }

    public void bindEmojiButton(ImageView view) {
        emojiButton = view;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * The peer's id, used as the target of both the purchase request and the gift message, so it
     * must be set before a gift can be tapped.
     */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Adds the emoji pager to emotionPanel on every call, so calling init twice stacks two pagers.
     */
    public void init() {
        emotionPanel.addView(buildEmojiPager());
        emojiButton.setOnClickListener(v -> togglePanel(emotionPanel, emojiButton));
        // Fetching starts before the toggle, so the panel opens at once and may stay empty until
        // the response adds its pager.
        giftButton.setOnClickListener(v -> {
            loadGifts();
            togglePanel(giftPanel, giftButton);
        });
        // Gaining focus closes any open panel; losing focus changes nothing.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setPanelVisible(false);
                hidePanels();
            }
        });
        setPanelVisible(false);
        hidePanels();
    }

    public void setPanelVisible(boolean visible) {
        panelRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hidePanels() {
        emotionPanel.setVisibility(View.GONE);
        giftPanel.setVisibility(View.GONE);
        emojiButton.setSelected(false);
        giftButton.setSelected(false);
    }

    /**
     * Reads the state before hidePanels resets it. With the emoji panel open, tapping emoji gives
     * open false and leaves everything hidden, while tapping gift gives open true and swaps the
     * panels.
     */
    private void togglePanel(LinearLayout panel, ImageView button) {
        boolean open = panel.getVisibility() != View.VISIBLE;
        hidePanels();
        setPanelVisible(open);
        if (open) {
            // The input loses focus and the soft keyboard is hidden before the panel is shown in
            // its place.
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            panel.setVisibility(View.VISIBLE);
            button.setSelected(true);
        }
    }

    /**
     * With 80 emojis at 20 per page this builds 4 pages; each page also gets the delete key, so
     * its 21 items fill 3 rows of 7.
     */
    private ViewPager buildEmojiPager() {
        List<View> pages = new ArrayList<>();
        for (int start = 0; start < EMOJI_COUNT; start += EMOJI_PER_PAGE) {
            List<EmojiBean> emojis = new ArrayList<>();
            for (int i = start; i < Math.min(start + EMOJI_PER_PAGE, EMOJI_COUNT); i++) {
                EmojiBean bean = new EmojiBean();
                bean.setId(i + 1);
                bean.setUnicodeInt(EMOJI_FIRST + i);
                emojis.add(bean);
            }
            // Id 0 is the delete key, last on each page.
            emojis.add(new EmojiBean());
            EmojiAdapter adapter = new EmojiAdapter(emojis, EMOJI_COLUMNS, pages.size());
            // Each listener closes over its own page list, so a position indexes only that page.
            adapter.setOnItemClickListener((a, view, position) -> onEmojiClick(emojis.get(position)));
            pages.add(grid(adapter, EMOJI_COLUMNS));
        }
        return pager(new EmojiPagerAdapter(pages));
    }

    private void onEmojiClick(EmojiBean emoji) {
        if (emoji.getId() == 0) {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            // A selection of -1, when the input has no cursor, is clamped to 0, so the emoji then
            // goes at the start; when a range is selected, the emoji replaces it.
            editText.getText().replace(Math.max(editText.getSelectionStart(), 0),
                    Math.max(editText.getSelectionEnd(), 0), emoji.getEmoji());
        }
    }

    // The gift list is fetched the first time the panel opens, and again if that failed.
    private void loadGifts() {
        // Any child in giftPanel means a pager was already added, even one with no pages from an
        // empty list, and then no new fetch runs.
        if (giftsLoading || giftPanel.getChildCount() > 0) {
            return;
        }
        giftsLoading = true;
        ApiClient.createService(GiftApi.class).getGiftList().enqueue(new Callback<GiftListResponse>() {
            @Override
            public void onResponse(@NonNull Call<GiftListResponse> call, @NonNull Response<GiftListResponse> response) {
                // Cleared on both outcomes, so a failed request or an empty body lets the next tap
                // retry.
                giftsLoading = false;
                if (response.body() != null && response.body().gifts != null && !activity.isFinishing()) {
                    giftPanel.addView(buildGiftPager(response.body().gifts));
                }
            }

            @Override
            public void onFailure(@NonNull Call<GiftListResponse> call, @NonNull Throwable t) {
                giftsLoading = false;
            }
        });
    }

    private ViewPager buildGiftPager(List<GiftListResponse.GiftItem> gifts) {
        int itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.chat_gift_item_height);
        List<View> pages = new ArrayList<>();
        // Example: 19 gifts give pages of 8, 8 and 3, each shown as up to 2 rows of 4.
        for (int start = 0; start < gifts.size(); start += GIFT_PER_PAGE) {
            // subList is only a view of the response list, so each page copies its slice into its
            // own list.
            List<GiftListResponse.GiftItem> page = new ArrayList<>(gifts.subList(start, Math.min(start + GIFT_PER_PAGE, gifts.size())));
            GiftListAdapter adapter = new GiftListAdapter(page, itemHeight, 0, 0);
            adapter.setOnItemClickListener((a, view, position) -> sendGift(page.get(position)));
            pages.add(grid(adapter, GIFT_COLUMNS));
        }
        return pager(new ViewPagerAdapter(pages));
    }

    private RecyclerView grid(RecyclerView.Adapter<?> adapter, int columns) {
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, columns));
        grid.setAdapter(adapter);
        return grid;
    }

    private ViewPager pager(PagerAdapter adapter) {
        ViewPager pager = new ViewPager(activity);
        pager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setAdapter(adapter);
        return pager;
    }

    // The server takes the price from the balance; too few coins fails the request.
    private void sendGift(GiftListResponse.GiftItem gift) {
        // Buys the gift for the peer in conversationId, with IM as the third argument. The
        // Observable runs on the IO scheduler and delivers on the main thread, where the toasts
        // can show.
        ApiClient.createService(GiftApi.class).sendGift(gift.code, conversationId, "IM")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<GenericResponse<BalanceInfo>>() {
                    @Override
                    public void onNext(GenericResponse<BalanceInfo> response) {
                        super.onNext(response);
                        // Any reply that is not a success with a result, whatever the server's
                        // reason, shows the no-coin toast. A success stores the returned balance
                        // before the message goes out.
                        if (response.isSuccess() && response.result != null) {
                            // Writes only the stored pref; UserSession.getBalance prefers
                            // BalanceManager's value whenever that has one.
                            UserSession.setBalance(response.result.balance);
                            sendGiftMessage(gift);
                        } else {
                            Toast.makeText(activity, R.string.send_gift_failed_no_coin, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Transport and parse failures land here instead of in onNext and show the
                        // no-connection toast.
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // The gift shows in this chat (and the peer's) as a message; without IM only the coins move.
    private void sendGiftMessage(GiftListResponse.GiftItem gift) {
        if (!UserSession.hasRongCloudTk()) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when given a null value, so a gift missing a
            // name or icon yields a body without that key.
            body.put("code", gift.code).put("name", gift.name).put("icon", gift.icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A private conversation whose target is the peer; the GIFT domain and 1001 sub-type mark
        // the body as the shape GiftMessage reads.
        Message message = Message.obtain(conversationId, Conversation.ConversationType.PRIVATE,
                new ImCustomMessage("GIFT", "1001", body.toString()));
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                // Posted on success and on error alike, so the chat shows the message either way;
                // the posted Message carries its own send state.
                BusRegistry.postMessage(message, false);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                BusRegistry.postMessage(message, false);
            }
        });
    }
}
