/*
 * Shows gift notices in two fixed banner slots. Each Slot inflates layout_live_gift_log into its
 * container, binds a GiftMessage and hides itself SHOW_TIME ms later through a delayed Runnable
 * posted on its view. show(GiftMessage) picks the slot: the one already showing the same sender
 * and gift code, else a free one, else the one bound earliest. Messages are dropped while the host
 * fragment is not added.
 */
package com.landevik.video.ui.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.landevik.video.network.response.GiftListResponse;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

/**
 * The in-call gift banner: two slots (containers in the call screen), each showing a gift with its
 * sender and combo count (layout_live_gift_log) for a few seconds. A gift repeated by the same
 * sender updates its slot.
 */
public class GiftLogView {
    /**
     * Milliseconds a slot stays visible after its latest bind.
     */
    private static final long SHOW_TIME = 3000L;

    private final Fragment host;
    private final Slot[] slots;

    public GiftLogView(Fragment host, View slot1, View slot2) {
        this.host = host;
        this.slots = new Slot[]{new Slot(slot1), new Slot(slot2)};
    }

    /**
     * A gift the user sent; its position holds the combo count.
     */
    public void show(GiftListResponse.GiftItem gift) {
        UserBean user = UserSession.getUser();
        // With no user, the line shows an empty avatar and name.
        String avatar = user != null ? user.getAvatar() : "";
        String name = user != null ? user.getNickName() : "";
        // Sender id 0 stands for the user.
        show(GiftMessage.create(gift.code, gift.name, gift.icon, 0L, avatar, name, gift.position));
    }

    public void show(GiftMessage message) {
        if (!host.isAdded()) {
            return;
        }
        Slot target = null;
        // If both slots match, the loop keeps the last match, slot 2.
        for (Slot slot : slots) {
            if (slot.showing != null && slot.showing.senderId == message.senderId
                    && slot.showing.code == message.code) {
                target = slot;
            }
        }
        if (target == null) {
            // The first free slot is used, slot 1 before slot 2.
            for (Slot slot : slots) {
                if (target == null && slot.showing == null) {
                    target = slot;
                }
            }
        }
        if (target == null) {
            // Both slots busy: the one shown longest ago gives way.
            target = slots[0].shownAt <= slots[1].shownAt ? slots[0] : slots[1];
        }
        target.bind(message);
    }

    private static final class Slot implements Runnable {
        private final View view;
        /**
         * The message on screen, or null once the timer has hidden it; a slot holding null counts
         * as free.
         */
        private GiftMessage showing;
        /**
         * Wall-clock time of the latest bind, used to pick which slot to replace.
         */
        private long shownAt;

        Slot(View slot) {
            // The banner is inflated into the container, which must be a ViewGroup, and its first
            // child becomes the view, so the container must start empty.
            LayoutInflater.from(slot.getContext()).inflate(R.layout.layout_live_gift_log, (ViewGroup) slot, true);
            this.view = ((ViewGroup) slot).getChildAt(0);
        }

        void bind(GiftMessage message) {
            showing = message;
            shownAt = System.currentTimeMillis();
            ((SimpleDraweeView) view.findViewById(R.id.gift_log_avatar)).setImageURI(message.senderAvatar);
            ((TextView) view.findViewById(R.id.gift_log_name)).setText(message.senderName);
            ((TextView) view.findViewById(R.id.gift_log_gift)).setText(message.name);
            ((SimpleDraweeView) view.findViewById(R.id.gift_log_icon)).setImageURI(message.icon);
            ((TextView) view.findViewById(R.id.gift_log_combo)).setText("x" + message.comboCount);
            view.setVisibility(View.VISIBLE);
            // Removing the pending hide first restarts the count, so a combo shown at 0 ms and
            // again at 2000 ms stays up until 5000 ms.
            view.removeCallbacks(this);
            view.postDelayed(this, SHOW_TIME);
        }

        @Override
        public void run() {
            // Clearing showing frees the slot for the next sender, and INVISIBLE keeps the slot's
            // space in the layout.
            showing = null;
            view.setVisibility(View.INVISIBLE);
        }
    }
}
