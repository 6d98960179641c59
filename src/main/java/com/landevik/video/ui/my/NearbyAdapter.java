/*
 * Binds each nearby OnlineUser to a row showing distance, age, name, the first avatar URL, an
 * online-status dot and one action button. The button's role depends on a stored flag keyed by the
 * current user's id and the row user's id. Before the flag is set, a tap sends a random greeting;
 * after that, a tap starts a video chat. Every tap first reports a click event and then sets the
 * flag. The greeting path also calls notifyDataSetChanged, so the row is rebound with the video
 * icon. The public static trackParamsOf, sayHelloFor and openVideoChatFor forward to the private
 * helpers and are what the click listener calls.
 */
package com.landevik.video.ui.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.im.ImMessageHelper;
import com.landevik.video.im.RongImHelper;
import com.landevik.video.im.SeduceManager;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.im.message.MessageType;
import com.landevik.video.network.response.OnlineUser;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BaseFragment;
import com.landevik.video.ui.VideoChatLauncher;
import com.landevik.video.ui.recycler.ItemClickAdapter;
import com.landevik.video.ui.recycler.CachingViewHolder;
import com.landevik.video.ui.videochat.PeerInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/*
* NearbyAdapter 附近的用户适配类
*/

public final class NearbyAdapter extends ItemClickAdapter<OnlineUser> {

    public final BaseFragment getBaseFragment() {
        return this.baseFragment;
    }

    /**
     * btn_state records the flag as it reads now. The click listener builds these params before
     * writing the flag, so a first tap reports sayhi.
     */
    private final HashMap<String, String> buildTrackParams(OnlineUser nearbyItem) {
        HashMap report = new HashMap();
        String babyId = nearbyItem.userId;
        report.put("ca_baby_id", babyId);
        boolean sayHi = PrefStore.getBooleanPref("ca_k_s_s_hi_" + UserSession.getUserId() + '_' + nearbyItem.userId, false);
        String btnState = sayHi ? "phone" : "sayhi";
        report.put("btn_state", btnState);
        String userType = EventReportKt.getUserTypeCode();
        report.put("user_type", userType);
        return report;
    }

    private final void sayHelloTo(final OnlineUser user) {
        Context context = this.baseFragment.requireContext();
        String[] hellos = context.getResources().getStringArray(R.array.txt_hellos);
        // nextInt(length) picks an index from 0 to length-1, and it throws if the txt_hellos array
        // is empty.
        int index = (new Random()).nextInt(hellos.length);
        // With a cloud token, the greeting is inserted into the private conversation with this
        // user. Without one, it is saved through RongImHelper and two bus events are posted.
        if (UserSession.hasRongCloudTk()) {
            RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, user.userId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    // When isUnavailable() is true, both the insert and the toast are skipped.
                    if (getBaseFragment().isUnavailable()) {
                        return;
                    }
                    TextMessage textMessage = TextMessage.obtain(hellos[index]);
                    ImMessageHelper.MessageSender sender = ImMessageHelper.sender;
                    sender.insertOutgoing(user.userId.toString(), textMessage, true);
                    Toast.makeText(getBaseFragment().requireContext(), hellos[index], Toast.LENGTH_SHORT).show();
                }

                // An error inserts nothing and shows no toast. The request below still runs,
                // because it sits outside this callback.
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        } else {
            RongImHelper.saveMessage(MessageType.TEXT, true, user.userId, hellos[index]);
            BusRegistry.post(1);
            BusRegistry.post(2);
            Toast.makeText(this.baseFragment.requireContext(), hellos[index], Toast.LENGTH_SHORT).show();
        }

        // userId must parse as a long. A non-numeric id throws NumberFormatException here, after
        // the greeting path above has already started.
        SeduceManager.SeduceController controller = SeduceManager.controller;
        String userId = user.userId;
        controller.requestSeduceByConfig(Long.parseLong(userId));
    }

    private final void openVideoChat(OnlineUser nearbyItem) {
        String userId = nearbyItem.userId;
        // Both the id and the age must be numeric strings, because Long.parseLong and
        // Integer.parseInt throw otherwise. The chat is started from the application context with
        // the source tag ca_nearby_list.
        long nUserId = Long.parseLong(userId);
        String nickName = nearbyItem.nickName;
        String avatar = nearbyItem.avatar;
        String age = nearbyItem.age;
        PeerInfo peerInfo = new PeerInfo(nUserId, nickName, avatar, 1, "", Integer.parseInt(age), true);
        VideoChatLauncher.startVideoChat(MeetCharmingApp.getInstance(), "ca_nearby_list", peerInfo);
    }

    /**
     * The three checks are independent. Any other status, null included, leaves whatever
     * background the recycled view already had.
     */
    public void setStatusBackground(ImageView imageView, String userStatus) {
        if ("online".equals(userStatus)) {
            imageView.setBackgroundResource(R.drawable.bg_user_status_online);
        }

        if ("busy".equals(userStatus)) {
            imageView.setBackgroundResource(R.drawable.bg_user_status_busy);
        }

        if ("offline".equals(userStatus)) {
            imageView.setBackground(null);
        }

    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onItemBound(final CachingViewHolder holder, int position, int itemType, final OnlineUser dataItem) {
        TextView distance = (TextView) holder.findView(R.id.distance);
        if (distance != null) {
            // distance is divided by 100 for display, so a value of 250 shows as 2.5km.
            distance.setText(String.valueOf((float) dataItem.distance / 100.0F) + "km");
        }

        TextView age = (TextView) holder.findView(R.id.tv_age);
        if (age != null) {
            age.setText(dataItem.age);
        }

        TextView nameView = (TextView) holder.findView(R.id.tv_name);
        if (nameView != null) {
            nameView.setText(dataItem.nickName);
            nameView.requestLayout();
        }

        // avatar may hold several comma-separated URLs; only the first is shown.
        List userHead = kotlin.text.StringsKt.split(dataItem.avatar, new String[]{","}, false, 0);
        if (!userHead.isEmpty()) {
            SimpleDraweeView drawView = (SimpleDraweeView) holder.findView(R.id.iv_icon);
            if (drawView != null) {
                drawView.setImageURI((String) userHead.get(0));
            }
        }

        // sayHi is captured at bind time. After a greeting, notifyDataSetChanged rebinds the row,
        // so the new listener sees the updated value.
        final boolean sayHi = PrefStore.getBooleanPref("ca_k_s_s_hi_" + UserSession.getUserId() + '_' + dataItem.userId, false);
        ImageView phoneButton = (ImageView) holder.findView(R.id.phone_btn);
        if (phoneButton != null) {
            phoneButton.setImageResource(sayHi ? R.mipmap.ic_video : R.mipmap.meet_nearby_hi);
        }

        if (phoneButton != null) {
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    String eventId = "nearby_btn";
                    // Params are built before the flag is written, so the report carries the state
                    // the button showed when it was tapped.
                    HashMap params = NearbyAdapter.trackParamsOf(NearbyAdapter.this, dataItem);
                    EventReportKt.trackClick(eventId, params);
                    String keyBaby = "ca_k_s_s_hi_" + UserSession.getUserId() + '_' + dataItem.userId;
                    PrefStore.putBooleanPref(keyBaby, true);
                    if (sayHi) {
                        NearbyAdapter.openVideoChatFor(NearbyAdapter.this, dataItem);
                    } else {
                        NearbyAdapter.sayHelloFor(NearbyAdapter.this, dataItem);
                        notifyDataSetChanged();
                    }

                }
            });
        }

        ImageView statusView = (ImageView) holder.findView(R.id.iv_online_status);
        if (statusView != null) {
            String userStatus = dataItem.userStatus;
            this.setStatusBackground(statusView, userStatus);
        } else {
            // A row layout without iv_online_status throws here, after the rest of the row has
            // been bound.
            throw new NullPointerException();
        }
    }

    /**
     * Supplies the context for resources and toasts, and the isUnavailable check inside the
     * greeting callback.
     */
    private final BaseFragment baseFragment;

    public NearbyAdapter(BaseFragment baseFragment) {
        super();
        this.baseFragment = baseFragment;
    }

    public static final HashMap trackParamsOf(NearbyAdapter adapter, OnlineUser nearbyItem) {
        return adapter.buildTrackParams(nearbyItem);
    }

    public static final void sayHelloFor(NearbyAdapter adapter, OnlineUser nearbyItem) {
        adapter.sayHelloTo(nearbyItem);
    }

    public static final void openVideoChatFor(NearbyAdapter adapter, OnlineUser nearbyItem) {
        adapter.openVideoChat(nearbyItem);
    }
}
