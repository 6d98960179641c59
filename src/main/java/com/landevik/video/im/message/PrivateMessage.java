/*
 * Specializes BaseMessage for private conversations: the type is fixed, and all other state lives
 * in the inherited fields, parcelled in the base order.
 */
package com.landevik.video.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

public final class PrivateMessage extends BaseMessage {

    @Override
    public Conversation.ConversationType getConversationType() {
        // Returned regardless of state; the inherited conversationType field is never consulted.
        return Conversation.ConversationType.PRIVATE;
    }

    public PrivateMessage() {
        super();
    }

    public PrivateMessage(Parcel parcel) {
        super(parcel);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel.
     */
    public static final PrivateMessageCreator CREATOR = new PrivateMessageCreator();

    public static final class PrivateMessageCreator implements Parcelable.Creator<PrivateMessage> {
        @Override
        public PrivateMessage createFromParcel(Parcel parcel) {
            return new PrivateMessage(parcel);
        }

        @Override
        public PrivateMessage[] newArray(int size) {
            return new PrivateMessage[size];
        }
    }
}
