/*
 * Runs the main screen. onCreate wires each tab row to selectTab, takes the first tab from saved
 * state or from the launching intent, registers on the event bus and loads the user data.
 * onNewIntent switches to the messages tab when a conversation screen reopens this one. selectTab
 * keeps every tab fragment alive under the tag "main_tab_" plus its index and only shows or hides
 * it, so each tab keeps its state while others are picked. Integer bus events either refresh the
 * unread badge or reload the user data, and onDestroy ends the registration.
 */
package com.landevik.video.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.landevik.video.babytab.BabyTabFragment;
import com.landevik.video.databinding.ActivityMainBinding;
import com.landevik.video.im.RongImHelper;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.im.m.ChatTabFragment;
import com.landevik.video.membership.MembershipManager;
import com.landevik.video.ui.fedbaby.BabyFeedFragment;
import com.landevik.video.ui.my.MyFragment;
import com.video.charming.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * The main screen: four bottom tabs (hosts, feed, messages, me), each a fragment in
 * flyout_container, shown and hidden as the tabs are picked, and the unread-message badge on the
 * messages tab. Opened with getFromPageKey() = "ConversationActivity" it shows the messages tab.
 */
public class MainCharmingActivity extends BaseActivity {

    private static final String FROM_PAGE_KEY = "main_from_page";
    private static final String FROM_CONVERSATION = "ConversationActivity";
    /**
     * Stores currentTab in the saved state so a re-created screen reopens the same tab.
     */
    private static final String KEY_TAB = "main_tab";
    /**
     * A tab fragment's tag is this prefix plus its index, so findFragmentByTag finds a tab made
     * earlier, including one the fragment manager restored after re-creation.
     */
    private static final String TAB_TAG = "main_tab_";

    /**
     * These indexes are also positions in TAB_LAYOUT_IDS and the numbers in the fragment tags, so
     * changing one means changing the others.
     */
    static final int TAB_BABY = 0;
    static final int TAB_FEED = 1;
    static final int TAB_MSG = 2;
    static final int TAB_MY = 3;

    /**
     * The order must match the TAB_ constants, because selectTab marks the row at index tab as
     * selected.
     */
    private static final int[] TAB_LAYOUT_IDS = {
            R.id.llayout_tab_baby, R.id.llayout_tab_feed, R.id.llayout_tab_msg, R.id.llayout_tab_my};

    private ActivityMainBinding binding;
    private ChatViewModel chatViewModel;
    /**
     * Stays -1 until the first selectTab, which onCreate always makes.
     */
    private int currentTab = -1;

    /** The extra naming the screen that opened this one. */
    public static String getFromPageKey() {
        return FROM_PAGE_KEY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        chatViewModel = new ViewModelProvider(this).get(ChatViewModel.class);
        // Each listener captures its own final copy of the index, because a lambda cannot capture
        // the changing loop variable.
        for (int i = 0; i < TAB_LAYOUT_IDS.length; i++) {
            final int tab = i;
            binding.getRoot().findViewById(TAB_LAYOUT_IDS[i]).setOnClickListener(v -> selectTab(tab));
        }
        // Saved state wins over the intent, so after re-creation the last tab shown comes back
        // even if a conversation opened the screen. A saved state without the key gives the hosts
        // tab.
        int tab = savedInstanceState != null ? savedInstanceState.getInt(KEY_TAB, TAB_BABY) : tabFor(getIntent());
        selectTab(tab);
        // Registered from here on, so events reach onEvent; onDestroy undoes it.
        BusRegistry.register(this);
        // the per-user data (balance, membership, configs) loads as the screen opens; a login
        // posts 3 before this screen exists
        chatViewModel.reloadUserData();
        // The badge is filled once here, and later changes arrive as events 1 and 2.
        refreshUnreadBadge();
        MembershipManager.checkSubscription(chatViewModel, this);
        SayHiDialogHelper.showSayHiIfEligible(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on. Any other origin leaves
        // the current tab as it is.
        setIntent(intent);
        if (FROM_CONVERSATION.equals(intent.getStringExtra(FROM_PAGE_KEY))) {
            selectTab(TAB_MSG);
        }
    }

    /**
     * Used only when there is no saved state. "ConversationActivity" as the origin gives the
     * messages tab; any other value, or no extra, gives the hosts tab.
     */
    private static int tabFor(Intent intent) {
        return FROM_CONVERSATION.equals(intent.getStringExtra(FROM_PAGE_KEY)) ? TAB_MSG : TAB_BABY;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB, currentTab);
    }

    /** Shows the tab's fragment (made on first use) and hides the one shown before. */
    void selectTab(int tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAB_LAYOUT_IDS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAB_TAG + i);
            if (i == tab) {
                if (fragment == null) {
                    transaction.add(R.id.flyout_container, createTab(i), TAB_TAG + i);
                } else if (fragment.isHidden()) {
                    transaction.show(fragment);
                }
            } else if (fragment != null && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNow();
        currentTab = tab;
        for (int i = 0; i < TAB_LAYOUT_IDS.length; i++) {
            binding.getRoot().findViewById(TAB_LAYOUT_IDS[i]).setSelected(i == tab);
        }
    }

    /**
     * Any index other than the feed, messages and me tabs gives the hosts fragment.
     */
    private static Fragment createTab(int tab) {
        switch (tab) {
            case TAB_FEED:
                return new BabyFeedFragment();
            case TAB_MSG:
                return new ChatTabFragment();
            case TAB_MY:
                return new MyFragment();
            default:
                return new BabyTabFragment();
        }
    }

    /**
     * 1 and 2 (conversations or unread count changed) refresh the badge; 3 (a user logged in)
     * reloads the per-user data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer event) {
        // Any other number is ignored here.
        if (event == 1 || event == 2) {
            refreshUnreadBadge();
        } else if (event == 3) {
            chatViewModel.reloadUserData();
        }
    }

    /**
     * The unread count on the messages tab, summed as the conversation list sums it: the IM
     * conversations' unread messages plus the locally kept ones; hidden at 0.
     */
    private void refreshUnreadBadge() {
        // The local count is read once, before the asynchronous query, and added to whatever the
        // query returns.
        final int local = RongImHelper.getUnreadCount();
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                int unread = local;
                if (conversations != null) {
                    for (Conversation conversation : conversations) {
                        unread += conversation.getUnreadMessageCount();
                    }
                }
                showUnreadBadge(unread);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // If the conversation list cannot be read, only the local count is shown.
                showUnreadBadge(local);
            }
        });
    }

    private void showUnreadBadge(int unread) {
        // The IM callback can arrive after the screen is gone, and this check keeps it from
        // touching the views then.
        if (isDestroyed()) {
            return;
        }
        binding.messageTotalCountTxt.setText(String.valueOf(unread));
        binding.messageTotalCountTxt.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching a screen that is being torn down.
        BusRegistry.unregister(this);
        super.onDestroy();
    }
}
