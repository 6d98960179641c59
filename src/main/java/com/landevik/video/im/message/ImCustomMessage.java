/*
 * Concrete custom content built from a domain, a sub-type and a JSON body, from raw bytes, or from
 * a Parcel. Every constructor hands straight to BaseCustomMessage, so all encoding and decoding
 * happen there.
 */
package com.landevik.video.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/** A custom message shown in the chat (gifts, matches, call records, seduce media): stored and counted. */
@MessageTag(value = "newmeet:imcustom", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImCustomMessage extends BaseCustomMessage {

    public ImCustomMessage(String domain, String subType, String body) {
        super(domain, subType, body);
    }

    public ImCustomMessage(byte[] data) {
        super(data);
    }

    protected ImCustomMessage(Parcel in) {
        super(in);
    }

    /**
     * Android requires a public static CREATOR on every Parcelable; this one rebuilds through the
     * Parcel constructor, so an unparceled message stays an ImCustomMessage.
     */
    public static final Parcelable.Creator<ImCustomMessage> CREATOR = new Parcelable.Creator<ImCustomMessage>() {
        @Override
        public ImCustomMessage createFromParcel(Parcel in) {
            return new ImCustomMessage(in);
        }

        @Override
        public ImCustomMessage[] newArray(int size) {
            return new ImCustomMessage[size];
        }
    };
}
