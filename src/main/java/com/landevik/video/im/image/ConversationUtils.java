/*
 * Turns conversations into list rows and fills in their online status. collectUserIds builds the
 * request value from the rows, and applyUserStatus writes the answer back into the same rows.
 */
package com.landevik.video.im.image;

import android.text.TextUtils;

import com.landevik.video.im.message.BaseMessage;
import com.landevik.video.im.message.MessageHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Conversation list helpers: rows for the list, and the peers' online status on them. */
public class ConversationUtils {

    /**
     * Creates one new holder per conversation, in the same order; an empty list gives an empty
     * list.
     */
    public static List<MessageHolder> toUiList(List<BaseMessage> conversations) {
        List<MessageHolder> holders = new ArrayList<>();
        for (BaseMessage conversation : conversations) {
            MessageHolder holder = new MessageHolder();
            holder.setMessage(conversation);
            holders.add(holder);
        }
        return holders;
    }

    // Sets each row's peer status ("online", "busy", "offline"); unknown peers keep theirs.
    public static List<MessageHolder> applyUserStatus(List<MessageHolder> holders, Map<String, String> statusByUserId) {
        // Rows are changed in place, and the same list is returned.
        for (MessageHolder holder : holders) {
            String status = statusByUserId.get(holder.getMessage().getTargetId());
            if (status != null) {
                holder.setStatus(status);
            }
        }
        return holders;
    }

    // The peers' ids, comma-joined, as the status request takes them.
    public static String collectUserIds(List<MessageHolder> holders) {
        List<String> ids = new ArrayList<>();
        for (MessageHolder holder : holders) {
            // Ids are joined in row order with duplicates kept; rows with peers a and b give
            // "a,b".
            ids.add(holder.getMessage().getTargetId());
        }
        return TextUtils.join(",", ids);
    }
}
