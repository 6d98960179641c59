/*
 * Shows the chat conversation list. It loads conversations from the RongCloud client merged with
 * the local list kept by RongImHelper, or from that local list alone when the session has no
 * RongCloud token, and turns them into MessageHolder rows. Loaded rows go into mDatas, user
 * statuses fetched from UserApi are applied onto them, and refreshUiList copies mDatas into
 * mUiList, which the adapter renders. Item taps open the chat or the profile, and long presses
 * open a pin/delete dialog. Bus values 1 and 5 trigger a reload or a status refresh, and reloads
 * asked for while hidden or paused wait in pendingRefresh until the page shows again.
 */
package com.landevik.video.im.m;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.greendao.ConversationEntity;
import com.landevik.video.greendao.UserInfoLoader;
import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.im.RongImHelper;
import com.landevik.video.im.adapter.ConversationListAdapter;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.im.image.ConversationUtils;
import com.landevik.video.im.image.PayCallbacks;
import com.landevik.video.im.message.BaseMessage;
import com.landevik.video.im.message.ConversationMessage;
import com.landevik.video.im.message.MessageHolder;
import com.landevik.video.im.message.PrivateMessage;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.UserSummary;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BaseFragment;
import com.landevik.video.ui.baby.BabyInfoCharmingActivity;
import com.landevik.video.utils.ScreenUtil;
import com.video.charming.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Conversation list fragment in the messages tab.
 *
 * Responsibilities:
 * - Load conversations from IM SDK or local service
 * - Update UI list and item click/long-press actions
 * - Pull user status and sync chat item view
 */
public class ChatListFragment extends BaseFragment {

    /**
     * Created in initialize over mUiList, so every path that calls notifyDataSetChanged relies on
     * initialize having run first.
     */
    private ConversationListAdapter mChatAdapter;

    // Source list from SDK/local cache
    private final List<MessageHolder> mDatas = new ArrayList<>();
    // Rendered list shown in RecyclerView
    private final List<MessageHolder> mUiList = new ArrayList<>();
    // Status map from the user status request
    private Map<String, String> mUserStatus = new HashMap<>();

    /**
     * Starts true, so the refreshIfNeeded in the first onResume loads once more even though
     * onActivityCreated already loaded; bus value 1 sets it again when the page cannot reload
     * right away.
     */
    private boolean pendingRefresh = true;
    /**
     * Gates the page exposure report in onResume and onPageShow.
     */
    private boolean isHidden;
    /**
     * Gates deferred reloads in onEvent and refreshIfNeeded; onHiddenChanged writes it together
     * with isHidden.
     */
    private boolean pendingHidden;
    /**
     * Elapsed-realtime stamp of the last accepted item click, used to drop taps that come within
     * 500 ms.
     */
    private long lastClickTime;
    /**
     * Lazily created id-to-view cache behind findCachedViewById, emptied in onDestroyView.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Receives the RongCloud conversation list and merges it with the local list. It holds the
     * fragment only weakly, so a pending SDK call does not keep a finished fragment reachable.
     */
    private static class ConversationLoadCallback extends RongIMClient.ResultCallback<List<Conversation>> {

        private final WeakReference<ChatListFragment> mRef;

        private ConversationLoadCallback(ChatListFragment fragment) {
            mRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(List<Conversation> conversations) {
            // Every SDK conversation is wrapped as a ConversationMessage; a null list yields an
            // empty remote list.
            List<BaseMessage> remote = new ArrayList<>();
            if (conversations != null) {
                for (Conversation conversation : conversations) {
                    remote.add(new ConversationMessage(conversation));
                }
            }

            // result starts as the same list object as remote, so local-only entries appended
            // below also land in remote.
            List<BaseMessage> local = RongImHelper.getConversationList();
            List<BaseMessage> result = remote;
            boolean needSortByTime = false;

            // For each local entry found in remote by BaseMessage equality, the code copies its
            // pinned flag, adds its unread count and fills in a missing latest message; entries
            // that are not found get appended. Example: remote unread 2 plus local unread 3 gives
            // 5.
            if (remote.size() > 0) {
                for (BaseMessage localConversation: local) {
                    int index = remote.indexOf(localConversation);
                    if (index >= 0) {
                        remote.get(index).setTop(localConversation.isTop());
                        // Add local unread count to remote conversation
                        if (localConversation.getUnreadCount() > 0) {
                            remote.get(index).setUnreadCount(remote.get(index).getUnreadCount() + localConversation.getUnreadCount());
                        }
                        if (remote.get(index).getLatestMessage() == null) {
                            remote.get(index).setLatestMessage(localConversation.getLatestMessage());
                        }
                    } else {
                        // Add new conversation
                        result.add(localConversation);
                        needSortByTime = true;
                    }
                }
            } else {
                // With no remote conversations the local list is used as it is, with no time sort.
                result = local;
            }

            // Needed only when local entries were appended at the end out of order; it puts the
            // highest sentTime first.
            if (needSortByTime) {
                Collections.sort(result, new Comparator<BaseMessage>() {
                    @Override
                    public int compare(BaseMessage o1, BaseMessage o2) {
                        return Long.compare(o2.getSentTime(), o1.getSentTime());
                    }
                });
            }
            // Collections.sort is stable, so this pass moves pinned entries ahead while keeping
            // time order inside each group. Example: sentTimes 300, 200 (pinned), 100 become 200,
            // 300, 100.
            Collections.sort(result, new Comparator<BaseMessage>() {
                @Override
                public int compare(BaseMessage o1, BaseMessage o2) {
                    if (o1.isTop() == o2.isTop()) {
                        return 0;
                    }
                    return (o1.isTop() && !o2.isTop()) ? -1 : 1;
                }
            });

            // If the fragment has been collected before the SDK answers, the merged result is
            // dropped.
            ChatListFragment fragment = mRef.get();
            if (fragment != null) {
                fragment.refresh(result);
            }
        }

        /**
         * An SDK failure leaves the list that is shown unchanged.
         */
        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }
    }

    private final class ItemActionListener implements ConversationListAdapter.ItemActionListener {

        @Override
        public void onItemClick(View v, MessageHolder holder) {
            // A tap within 500 ms of the last accepted one is ignored and does not move the stamp.
            // Example: accepted at 1000 ms, a tap at 1300 ms is dropped, a tap at 1600 ms is
            // accepted.
            if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            switch (v.getId()) {
                case R.id.chat_item_view:
                    // The user info load is not awaited; the chat screen opens right away.
                    UserInfoLoader.load(holder.getMessage().getTargetId(), false, new UserInfoLoader.LoadCallback() {
                        @Override
                        public void onSuccess(ConversationEntity bean) {}

                        @Override
                        public void onFailure() {}
                    });
                    ConversationCharmingActivity.Companion.openConversationWithPrePage(
                            requireActivity(),
                            holder.getMessage(),
                            "ca_chat_fragment",
                            null,
                            false
                    );
                    break;

                // An avatar tap builds a UserSummary from the row's target id and its last applied
                // status, then opens the profile page.
                case R.id.chat_item_header_click:
                    UserSummary user = new UserSummary();
                    user.userId = holder.getMessage().getTargetId();
                    user.status = holder.getStatus();
                    BabyInfoCharmingActivity.start(getActivity(), user, "ca_chat_fragment");
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onItemLongClick(View v, MessageHolder holder) {
            showLongPressDialog(holder);
        }
    }

    /**
     * Builds a dialog with a pin toggle and a delete action for one row. Each change goes to the
     * local store through RongImHelper first, and to RongCloud as well when the session has a
     * token.
     */
    private void showLongPressDialog(final MessageHolder holder) {
        final BaseMessage conversation = holder.getMessage();

        PayCallbacks.Builder builder = PayCallbacks.builder();
        builder.setActivity(requireActivity());
        builder.setLayout(R.layout.im_lick_long_item_dialog);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setDimAmount(0.45f);
        builder.setGravity(Gravity.CENTER);

        // Top/untop switch text
        builder.bind(R.id.dialog_top, new PayCallbacks.ViewBinder<TextView>() {
            @Override
            public void bind(TextView textView) {
                // The label shows the pinned state as it is when the dialog is built.
                textView.setText(conversation.isTop() ? R.string.meet_im_cancel_top : R.string.meet_im_top);
            }
        });

        builder.onClick(R.id.dialog_top, new PayCallbacks.ClickListener() {
            @Override
            public void onClick(View view, final PayCallbacks.Dialog dialog) {
                // The local store gets the inverted flag. For a PrivateMessage row the list
                // reloads and the dialog closes at once, without waiting for the SDK.
                final boolean newTopState = !conversation.isTop();
                RongImHelper.setConversationTop(conversation.getTargetId(), newTopState);

                if (conversation instanceof PrivateMessage) {
                    refreshConversations();
                    dialog.dismiss();
                }

                // With a token the SDK is updated as well, and the list reloads on success; on
                // failure only a toast shows and the dialog stays open.
                if (UserSession.hasRongCloudTk()) {
                    RongIMClient.getInstance().setConversationToTop(
                            conversation.getConversationType(),
                            conversation.getTargetId(),
                            !conversation.isTop(),
                            new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    refreshConversations();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Toast.makeText(getActivity(), R.string.movetop_fail, Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                }
            }
        });

        builder.onClick(R.id.dialog_delete, new PayCallbacks.ClickListener() {
            @Override
            public void onClick(View view, final PayCallbacks.Dialog dialog) {
                // The conversation is deleted locally first. The row leaves the screen only after
                // the SDK confirms, or at once when there is no token; an SDK failure leaves the
                // row and the dialog in place.
                RongImHelper.deleteConversation(conversation.getTargetId());

                if (UserSession.hasRongCloudTk()) {
                    RongIMClient.getInstance().removeConversation(
                            conversation.getConversationType(),
                            conversation.getTargetId(),
                            new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    removeFromUiList(holder, dialog);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Toast.makeText(getActivity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                } else {
                    removeFromUiList(holder, dialog);
                }
            }
        });

        builder.build().show();
    }

    /**
     * Remove deleted conversation from current UI list and close dialog.
     */
    private void removeFromUiList(MessageHolder holder, PayCallbacks.Dialog dialog) {
        // The row is removed from both lists, since refreshUiList would otherwise copy it back
        // from mDatas. The bus value 2 is not acted on by this fragment's own onEvent, which
        // handles only 1 and 5.
        mDatas.remove(holder);
        mUiList.remove(holder);
        mChatAdapter.notifyDataSetChanged();
        refreshEmptyView();
        dialog.dismiss();
        BusRegistry.post(2);
    }

    /**
     * The token picks the source: the SDK list merged through ConversationLoadCallback, which
     * arrives asynchronously, or the local list alone, applied synchronously.
     */
    private void refreshConversations() {
        if (UserSession.hasRongCloudTk()) {
            RongIMClient.getInstance().getConversationList(new ConversationLoadCallback(this));
        } else {
            refresh(RongImHelper.getConversationList());
        }
    }

    /**
     * A null or empty result returns early and leaves the current rows showing. Otherwise rows are
     * rebuilt with the last known statuses so they show at once, and a fresh status request
     * follows.
     */
    private void refresh(List<BaseMessage> result) {
        if (result == null || result.isEmpty()) {
            return;
        }

        mDatas.clear();
        List<MessageHolder> messages = ConversationUtils.toUiList(result);
        mDatas.addAll(ConversationUtils.applyUserStatus(messages, mUserStatus));
        refreshUiList();
        refreshEmptyView();
        getUserStatus();
    }

    private void refreshEmptyView() {
        if (isUnavailable()) {
            return;
        }

        // The lookup returns null when the fragment has no view, hence the null check.
        TextView emptyView = (TextView) findCachedViewById(R.id.chat_empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(mUiList.size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void getUserStatus() {
        // No rows means no ids to ask about, so no request is sent.
        if (mDatas.size() <= 0) {
            return;
        }

        // The target ids of all rows go in one request. A failure is ignored and the previous
        // statuses stay.
        ApiClient.createService(UserApi.class).fetchUserStatus(ConversationUtils.collectUserIds(mDatas)).enqueue(new retrofit2.Callback<GenericResponse<HashMap<String, String>>>() {

            @Override
            public void onFailure(@NonNull retrofit2.Call<GenericResponse<HashMap<String, String>>> call, @NonNull Throwable t) {
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<GenericResponse<HashMap<String, String>>> call, @NonNull Response<GenericResponse<HashMap<String, String>>> response) {
                // A null result keeps the old status map, but that map is still applied again.
                if (response.body().result != null) {
                    mUserStatus = response.body().result;
                }
                // Copied before mDatas is cleared, so the rows survive even if applyUserStatus
                // hands back mDatas itself.
                List<MessageHolder> holders = new ArrayList<>(ConversationUtils.applyUserStatus(mDatas, mUserStatus));
                mDatas.clear();
                mDatas.addAll(holders);
                refreshUiList();
            }
        });
    }

    /**
     * Registers on the bus and connects the RecyclerView to an adapter over mUiList. View lookups
     * go through getView, so this must run after the view exists.
     */
    private void initialize() {
        BusRegistry.register(this);

        Context activity = getActivity();
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.conversation_list_rc);
        recyclerView.setLayoutManager(manager);
        manager.setOrientation(RecyclerView.VERTICAL);
        mChatAdapter = new ConversationListAdapter(mUiList, requireContext());
        RecyclerView mConversationList = (RecyclerView) findCachedViewById(R.id.conversation_list_rc);
        mConversationList.setAdapter(mChatAdapter);
        refreshEmptyView();
        // Only the child at layout position 0 gets a 10 dp top inset; every other child
        // keeps zero offsets.
        mConversationList.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.set(0, ScreenUtil.dpToPxInt(10), 0, 0);
                }
            }
        });
    }

    /**
     * mUiList is the adapter's backing list, so it is refilled in place instead of being replaced.
     */
    private void refreshUiList() {
        mUiList.clear();
        mUiList.addAll(mDatas);
        mChatAdapter.notifyDataSetChanged();
    }

    // Reports the page exposure while visible
    private void onPageShow() {
        if (!isHidden) {
            EventReportKt.trackShow("message_p");
        }
    }

    /**
     * Finds a view under the fragment root once and caches it by id, returning null while there is
     * no root view. A lookup that finds nothing caches null, and because a null entry counts as a
     * miss, the next call searches again.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearCachedViews() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * initialize must run first because it creates mChatAdapter, on which the listener is set;
     * refreshConversations may fill rows synchronously from the local list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
        refreshConversations();
        mChatAdapter.setItemActionListener(new ItemActionListener());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_chat, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusRegistry.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }

    /**
     * Showing again reports exposure and runs any reload deferred while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        pendingHidden = hidden;
        if (!hidden) {
            onPageShow();
            refreshIfNeeded();
        }
    }


    /**
     * Exposure is reported only when not hidden, but the deferred reload is checked either way;
     * refreshIfNeeded itself does nothing while hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            onPageShow();
        }
        refreshIfNeeded();
    }

    /**
     * Value 1 asks for a reload, which runs now when shown and resumed and is otherwise deferred
     * through pendingRefresh. Value 5 refreshes only the user statuses, and other values are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer status) {
        if (status == 1) {
            if (pendingHidden || !isResumed()) {
                pendingRefresh = true;
            } else {
                pendingRefresh = false;
                refreshConversations();
            }
        } else if (status == 5) {
            getUserStatus();
        }
    }

    /**
     * The flag is cleared before loading, so one load serves every trigger deferred so far.
     */
    private void refreshIfNeeded() {
        if (pendingRefresh && !pendingHidden) {
            pendingRefresh = false;
            refreshConversations();
        }
    }

}
