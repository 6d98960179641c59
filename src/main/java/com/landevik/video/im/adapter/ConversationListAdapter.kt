/*
 * Shows one row per conversation held in a MessageHolder list. Each row gets an online-status
 * icon, a nickname and avatar loaded asynchronously, a one-line preview of the latest message, a
 * formatted time, an unread badge and a selected state for pinned conversations. onBindViewHolder
 * stores the row position in view tags. The adapter itself is the only click and long-click
 * listener, and it reads that tag back to find the MessageHolder it hands to the optional
 * ItemActionListener. If no listener has been set, clicks are silently dropped.
 */
package com.landevik.video.im.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landevik.video.greendao.ConversationEntity
import com.landevik.video.greendao.UserInfoLoader
import com.landevik.video.im.manager.MessageDispatchHelper
import com.landevik.video.im.message.GiftMessage
import com.landevik.video.im.message.IMDispatcher
import com.landevik.video.im.message.MatchMessage
import com.landevik.video.im.message.BaseMessage
import com.landevik.video.im.message.MessageHolder
import com.landevik.video.utils.DateUtils
import com.landevik.video.utils.ScreenUtil
import com.landevik.video.utils.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.video.charming.R

import io.rong.imlib.model.MessageContent
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

class ConversationListAdapter(list: List<MessageHolder>, mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener, View.OnLongClickListener{

    /**
     * Rows index straight into this list, so the positions stored in view tags only point at the
     * right item while the list contents and order stay as they were when bound.
     */
    private var conversations = list
    private var context = mContext
    /**
     * 40dp is converted to pixels once and used as both the width and height given to the avatar
     * loader.
     */
    private val size = ScreenUtil.dpToPxInt(40)
    private val avatarLoader = ImageLoader(size, size)
    private var listener: ItemActionListener? = null

    /**
     * Replaces any earlier listener, and only one is held at a time.
     */
    fun setItemActionListener(listener: ItemActionListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return conversations.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_conversation_list, parent, false)
        return ConversationViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder as ConversationViewHolder
        // Both clickable views carry the bound position so onClick and onLongClick can look up the
        // item; rebinding a recycled view overwrites the tag.
        item.itemContainer.tag = position
        item.headerText.tag = position

        val conversation = conversations[position].message

        // A null status is passed as an empty string, which matches none of the three values
        // showOnlineStatus checks.
        showOnlineStatus(item, conversations[position].status ?: "")
        loadUserHeader(position, item, conversation)
        showLastMessage(item.contentText, conversation.targetId, conversation.latestMessage)

        // The pattern is chosen from how sentTime relates to the current time, and then that
        // pattern formats sentTime.
        item.timeText.text = DateUtils.formatDate(conversation.sentTime, DateUtils.getDatePattern(conversation.sentTime, System.currentTimeMillis()))
        showUnreadCount(item, conversation)
        // Pinned conversations are shown through the container's selected state rather than a
        // separate view.
        item.itemContainer.isSelected = conversation.isTop
        // Tapping either the row or the header view reaches the same onClick, but only the
        // container responds to long presses.
        item.itemContainer.setOnClickListener(this)
        item.headerText.setOnClickListener(this)
        item.itemContainer.setOnLongClickListener(this)


    }

    override fun onClick(v: View) {
        // The tag must be the Int set in onBindViewHolder; any other tag type makes this cast
        // throw.
        val position = v.tag as Int
        val conversationHolder = conversations[position]
        listener?.onItemClick(v, conversationHolder)
    }

    override fun onLongClick(v: View): Boolean {

        listener?.onItemLongClick(v, conversations[v.tag as Int])
        // Returning true marks the long press as consumed for Android's touch handling, so it is
        // not passed on to further handlers.
        return true
    }

    private fun loadUserHeader(position: Int, viewHolder: ConversationViewHolder, conversation: BaseMessage) {
        // Clears the title and avatar before the async load so that a recycled row does not keep
        // showing the previous user while the new one loads.
        viewHolder.titleText.text = ""
        // Records which position this load belongs to, checked in onSuccess. For example, a row
        // bound at 3 and then rebound at 7 has tag 7, so the late result for 3 is dropped.
        viewHolder.titleText.tag = position

        viewHolder.avatar.setImageURI("")

        UserInfoLoader.load(conversation.targetId, true, object : UserInfoLoader.LoadCallback {
            override fun onSuccess(bean: ConversationEntity) {
                // 列表项被复用后忽略旧的回调
                if (position == viewHolder.titleText.tag as Int) {
                    viewHolder.titleText.text = bean.nickname

                    avatarLoader.display(viewHolder.avatar, bean.headUrl)

                }
            }

            // On failure the title stays empty and the avatar stays cleared from the start of this
            // method.
            override fun onFailure() {

            }
        })

    }

    /**
     * Child views are looked up once when the view holder is created and then reused on every
     * bind.
     */
    inner class ConversationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: SimpleDraweeView = itemView.findViewById(R.id.chat_item_header)
        val headerText: TextView = itemView.findViewById(R.id.chat_item_header_click)
        val statusIcon: ImageView = itemView.findViewById(R.id.chat_item_status)
        val titleText: TextView = itemView.findViewById(R.id.chat_item_title)
        val contentText: TextView = itemView.findViewById(R.id.chat_item_content)
        val timeText: TextView = itemView.findViewById(R.id.chat_item_time)
        val countText: TextView = itemView.findViewById(R.id.chat_item_count)
        val itemContainer: View = itemView.findViewById(R.id.chat_item_view)

    }

    private fun showLastMessage(textView: TextView, targetId: String, content: MessageContent) {
        // Cleared first so that content no dispatcher callback handles leaves the preview empty
        // instead of showing a recycled row's text.
        textView.text = ""
        MessageDispatchHelper.dispatchContent(content, object : IMDispatcher{
            override fun giftIm(giftMessage: GiftMessage) {
                textView.text = context.getString(R.string.meet_notify_gift_str)
            }

            override fun matchBaby(matchMessage: MatchMessage) {
                textView.text = context.getString(R.string.meet_notify_match_str)
            }

            override fun matchUser(matchMessage: MatchMessage) {
                textView.text = context.getString(R.string.meet_notify_match_str)
            }

            override fun textMsg(msg: TextMessage) {
                // Text messages and video-end durations are the only cases that show message data;
                // every other type shows a fixed string resource.
                textView.text = msg.content
            }

            override fun videoEnd(duration: String) {
                textView.text = duration
            }

            override fun seduceCall() {
                textView.text = context.getString(R.string.meet_notify_video_status_str)
            }

            override fun imageMsg(msg: ImageMessage) {
                textView.text = context.getString(R.string.meet_notify_img_str)
            }

            override fun voiceMsg(msg: VoiceMessage) {
                textView.text = context.getString(R.string.meet_notify_auto_str)
            }

            override fun videoReject(text: String) {
                textView.text = context.getString(R.string.meet_conversation_reject)
            }

            override fun videoTimeout(text: String) {
                textView.text = context.getString(R.string.meet_notify_time_out_str)


            }

            override fun videoCancel(text: String) {
                textView.text = context.getString(R.string.meet_notify_video_status_str)
            }

            override fun videoBusy(text: String) {
                textView.text = context.getString(R.string.meet_conversation_busy)
            }

            override fun seduceVideo(url: String) {
                textView.text = context.getString(R.string.meet_notify_video_str)
            }

            override fun seduceVoice(url: String, duration: Int) {
                textView.text = context.getString(R.string.meet_notify_auto_str)
            }

            override fun seduceImage(url: String) {
                textView.text = context.getString(R.string.meet_notify_img_str)
            }

        })


    }


    private fun showUnreadCount(viewHolder: ConversationViewHolder, conversation: BaseMessage) {
        val unreadCount = conversation.unreadCount
        // A count of 0 or below hides the badge, 1 to 99 shows the number, and anything higher
        // shows a fixed resource. For example, 5 shows "5" and 150 shows the meet_count99_str
        // text.
        if (unreadCount <= 0) {
            viewHolder.countText.visibility = View.GONE
        } else {
            if (unreadCount <= 99) {
                viewHolder.countText.visibility = View.VISIBLE
                viewHolder.countText.text = conversation.unreadCount.toString()

            } else {
                viewHolder.countText.visibility = View.VISIBLE
                viewHolder.countText.setText(R.string.meet_count99_str)


            }
        }
    }

    private fun showOnlineStatus(viewHolder: ConversationViewHolder, status: String) {
        // Online and busy show the icon with different backgrounds, and offline hides it; any
        // other value leaves the icon's visibility and background unchanged.
        if (status == "online") {
            viewHolder.statusIcon.visibility = View.VISIBLE
            viewHolder.statusIcon.setBackgroundResource(R.drawable.bg_user_status_online)
        } else if (status == "busy") {
            viewHolder.statusIcon.visibility = View.VISIBLE
            viewHolder.statusIcon.setBackgroundResource(R.drawable.bg_user_status_busy)
        } else if (status == "offline") {
            viewHolder.statusIcon.visibility = View.GONE
        }
    }

    /**
     * Both callbacks receive the clicked view and the whole MessageHolder, looked up from the
     * view's position tag.
     */
    public interface ItemActionListener {
        fun onItemClick(view: View, item: MessageHolder)

        fun onItemLongClick(view: View, item: MessageHolder)
    }
}
