/*
 * Holds the shared state of a conversation entry: peer target id, title, pin flag, unread count,
 * received and sent times, and latest content. It writes that state to a Parcel and reads it back.
 * Equality and hashing use only getTargetId, so entries for the same peer collapse in sets and
 * maps. Reads and writes go through the getters and setters, which lets subclasses keep the values
 * elsewhere.
 */
package com.landevik.video.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public abstract class BaseMessage implements Parcelable {
    public enum MessageSource {
        LOCAL, RONG
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    private String targetId;

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    private boolean top;

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    private MessageContent latestMessage;
    private String conversationTitle;

    /**
     * No code in this class assigns conversationType, so this returns null unless a subclass
     * overrides it, as both subclasses here do.
     */
    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    private Conversation.ConversationType conversationType;
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    private int unreadCount;

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    private long receivedTime;

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    private long sentTime;

    public BaseMessage() {
        // Starting the strings as empty keeps hashCode from failing on a fresh instance.
        targetId = "";
        conversationTitle = "";
    }

    // Values are restored through the setters so subclasses can redirect them.
    public BaseMessage(Parcel parcel) {
        this();
        // String.valueOf turns a null read into the text "null", so the restored id is never null.
        setTargetId(String.valueOf(parcel.readString()));
        setConversationTitle(String.valueOf(parcel.readString()));
        setTop(parcel.readByte() != 0);
        setUnreadCount(parcel.readInt());
        setReceivedTime(parcel.readLong());
        setSentTime(parcel.readLong());
        setLatestMessage((MessageContent) parcel.readParcelable(MessageContent.class.getClassLoader()));
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
    public String getTargetId() {
        return targetId;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only target ids, so a PrivateMessage and a ConversationMessage for the same
        // peer are equal.
        return obj != null && obj instanceof BaseMessage ? Objects.equals(getTargetId(), ((BaseMessage) obj).getTargetId()) : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        return getTargetId().hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here must match the Parcel constructor exactly: two strings, a byte, an int,
        // two longs, then the content.
        parcel.writeString(getTargetId());
        parcel.writeString(getConversationTitle());
        // The boolean goes out as 1 or 0 and comes back as true for any nonzero byte.
        parcel.writeByte((byte) (isTop() ? 1 : 0));
        parcel.writeInt(getUnreadCount());
        parcel.writeLong(getReceivedTime());
        parcel.writeLong(getSentTime());
        parcel.writeParcelable(getLatestMessage(), i);
    }
}
