/*
 * Declares the IM message type newmeet:custom on top of BaseCustomMessage's JSON encoding. The
 * byte constructor decodes received content, and CREATOR rebuilds a message from a Parcel.
 */
package com.landevik.video.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/** A transient signal (call invites, call control, chat inside a call): neither stored nor counted. */
@MessageTag(value = "newmeet:custom", flag = MessageTag.NONE)
public class CustomMessage extends BaseCustomMessage {

    public CustomMessage(String domain, String subType, String body) {
        super(domain, subType, body);
    }

    /**
     * Decoding goes through the base class, so bad bytes give null fields rather than an
     * exception.
     */
    public CustomMessage(byte[] data) {
        super(data);
    }

    protected CustomMessage(Parcel in) {
        super(in);
    }

    /**
     * Required for Parcelable; it pairs with the Parcel constructor above.
     */
    public static final Parcelable.Creator<CustomMessage> CREATOR = new Parcelable.Creator<CustomMessage>() {
        @Override
        public CustomMessage createFromParcel(Parcel in) {
            return new CustomMessage(in);
        }

        @Override
        public CustomMessage[] newArray(int size) {
            return new CustomMessage[size];
        }
    };
}
