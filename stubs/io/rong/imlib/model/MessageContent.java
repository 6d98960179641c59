// Stand-in for the IM SDK: the content of a message. Each class carries a @MessageTag and a
// (byte[]) constructor that reads what encode() wrote.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    public abstract byte[] encode();
}
