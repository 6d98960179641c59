/*
 * Presents a Conversation object as a BaseMessage by overriding each getter and setter to read
 * from and write to that Conversation, so the inherited fields are never read. With no
 * Conversation, getters fall back to an empty string, zero, false or null, and setters other than
 * setLatestMessage do nothing. Parcelling writes the base fields first and then the whole
 * Conversation, and only the Conversation supplies state on restore.
 */
package com.landevik.video.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public final class ConversationMessage extends BaseMessage {
    private Conversation conversation;
    private MessageContent content;

    @Override
    public String getConversationTitle() {
        // A missing conversation or a null title both yield an empty string, so this never returns
        // null.
        if (conversation != null) {
            String conversationTitle = conversation.getConversationTitle();
            if (conversationTitle != null) {
                return conversationTitle;
            }
        }
        return "";
    }
    @Override
    public void setUnreadCount(int unreadCount) {
        if (conversation != null) { conversation.setUnreadMessageCount(unreadCount); }
    }
    @Override
    public void setReceivedTime(long receivedTime) {
        if (conversation != null) { conversation.setReceivedTime(receivedTime); }
    }
    @Override
    public void setLatestMessage(MessageContent latestMessage) {
        if (conversation != null) { conversation.setLatestMessage(latestMessage); }
        // content is stored even when there is no conversation to update.
        content = latestMessage;
    }

    @Override
    public void setConversationTitle(String value) {
        if (conversation != null) { conversation.setConversationTitle(value); }
    }
    @Override
    public void setTop(boolean top) {
        if (conversation != null) { conversation.setTop(top); }
    }

    @Override
    public Conversation.ConversationType getConversationType() {
        return conversation != null ? conversation.getConversationType() : null;
    }
    @Override
    public void setSentTime(long sentTime) {
        if (conversation != null) { conversation.setSentTime(sentTime); }
    }

    @Override
    public void setTargetId(String value) {
        if (conversation != null) { conversation.setTargetId(value); }
    }

    @Override
    public MessageContent getLatestMessage() {
        return conversation != null ? conversation.getLatestMessage() : null;
    }

    @Override
    public long getReceivedTime() {
        return conversation != null ? conversation.getReceivedTime() : 0;
    }

    @Override
    public long getSentTime() {
        return conversation != null ? conversation.getSentTime() : 0;
    }

    @Override
    public String getTargetId() {
        // Never returns null, which hashCode in BaseMessage relies on.
        if (conversation != null) {
            String targetId = conversation.getTargetId();
            if (targetId != null) {
                return targetId;
            }
        }
        return "";
    }

    @Override
    public int getUnreadCount() {
        return conversation != null ? conversation.getUnreadMessageCount() : 0;
    }

    @Override
    public boolean isTop() {
        return conversation != null ? conversation.isTop() : false;
    }

    public ConversationMessage(Conversation conversation) {
        super();
        this.conversation = conversation;
    }

    public ConversationMessage(Parcel parcel) {
        // During super(parcel) the overridden setters run while conversation is still null, so the
        // base values are read but dropped, except latestMessage, which ends up in content.
        super(parcel);
        // The Conversation read here, after the base fields, supplies every value the getters
        // return.
        Parcelable parcelable = parcel.readParcelable(Conversation.class.getClassLoader());
        if (parcelable != null) {
            conversation = (Conversation) parcelable;
        } else {
            // A parcel without a Conversation is rejected, since the object would otherwise have
            // no state.
            throw new NullPointerException();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Written after the base fields to match the read order of the Parcel constructor.
        parcel.writeParcelable(conversation, i);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final ConversationMessageCreator CREATOR = new ConversationMessageCreator();

    public static final class ConversationMessageCreator implements Parcelable.Creator<ConversationMessage> {
        @Override
        public ConversationMessage createFromParcel(Parcel parcel) {
            return new ConversationMessage(parcel);
        }

        @Override
        public ConversationMessage[] newArray(int size) {
            return new ConversationMessage[size];
        }
    }
}
