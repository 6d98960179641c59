/*
 * Renders a list of chat lines in a RecyclerView, each made of an avatar and a text bubble. Each
 * ChatLiveItem carries its own view type, which picks the layout in onCreateViewHolder. It also
 * carries a status code, which the holder's bind uses to choose the avatar source, the bubble
 * background and the text color. For status 1 the avatar comes from the signed-in user in
 * UserSession rather than from the item.
 */
package com.landevik.video.ui.videochat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.ui.BaseRecyclerAdapter;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

public class ChatLiveAdapter extends BaseRecyclerAdapter<ChatLiveAdapter.ChatLiveItem> {


    public ChatLiveAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the type stored in the item, so the adapter keeps no type logic of its own; the
     * value is then passed to onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        ChatLiveItem item = getItem(position);
        return item.viewType;
    }


    @Override
    public ChatLiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 2 inflates the over-one-line layout and every other value, including 0, falls back
        // to the standard item layout, so both layouts must declare user_icon and item_content for
        // the holder to find them.
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_live_over_one_line_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_live_item, parent, false);
        }
        return new ChatLiveHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {
        ChatLiveItem item = getItem(position);
        ((ChatLiveHolder) holder).bind(item);

    }


    /**
     * Looks up the avatar and text views once per inflated row and reuses them on every bind.
     */
    static class ChatLiveHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarView;

        TextView contentText;


        public ChatLiveHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_icon);
            contentText = itemView.findViewById(R.id.item_content);
        }

        /**
         * Text and bubble background are reset first because recycled rows keep state from their
         * previous item. Statuses 1, 2 and 4 end by setting the text white, while status 3 and any
         * unknown status return early and keep whatever color the row already had.
         */
        public void bind(ChatLiveItem item) {
            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = avatarView.getHierarchy();
            contentText.setText(item.content);
            contentText.setBackgroundResource(R.drawable.user_info_bg);
            switch (item.status) {
                case 2:
                    // Gender 1 selects the female placeholder and any other value, including 0,
                    // gets the male one; the placeholder shows until avatarUrl loads.
                    if (item.gender == 1) {
                        hierarchy.setPlaceholderImage(R.drawable.meet_default_header_icon_female);
                    } else {
                        hierarchy.setPlaceholderImage(R.drawable.meet_default_header_icon_male);
                    }
                    avatarView.setImageURI(item.avatarUrl);
                    avatarView.setVisibility(View.VISIBLE);
                    break;

                case 1: // line of the current user
                    UserBean user = UserSession.getUser();
                    if (user != null && user.sex == 1) {
                        hierarchy.setPlaceholderImage(R.drawable.meet_default_header_icon_female);
                    } else {
                        hierarchy.setPlaceholderImage(R.drawable.meet_default_header_icon_male);
                    }

                    // Avatars whose URL ends with this path are not loaded, which leaves the
                    // placeholder chosen above; with no signed-in user nothing is loaded and the
                    // male placeholder stays.
                    if (user != null && !user.getAvatar().endsWith("meet/avatar/tou.png")) {
                        avatarView.setImageURI(user.getAvatar());
                    }
                    avatarView.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    // Status 4 swaps in its own bubble background and hides the avatar with
                    // INVISIBLE, so the avatar keeps its space and the text stays aligned with
                    // other rows.
                    contentText.setBackgroundResource(R.drawable.bg_freecall_end_tip);
                    avatarView.setVisibility(View.INVISIBLE);
                    break;

                case 3:
                    // Clearing the URI drops any image left over from the row's previous item.
                    avatarView.setImageURI((String) null);
                    avatarView.setVisibility(View.VISIBLE);
                    return;

                default:
                    return;
            }

            contentText.setTextColor(
                    MeetCharmingApp.getContext().getResources().getColor(R.color.common_white));
        }
    }

    public static class ChatLiveItem {

        public String avatarUrl;

        public String content;

        public int status;

        /**
         * Package-private and read only by getItemViewType, where 2 selects the over-one-line
         * layout.
         */
        int viewType;

        public int gender;

        public ChatLiveItem(String avatarUrl, String content, int status, int gender,
                int viewType) {
            this.avatarUrl = avatarUrl;
            this.content = content;
            this.status = status;
            this.gender = gender;
            this.viewType = viewType;
        }
    }


}
