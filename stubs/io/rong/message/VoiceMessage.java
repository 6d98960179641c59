// Stand-in for the IM SDK: a voice message, object name "RC:VcMsg", encoded as UTF-8 JSON
// {"uri":..,"duration":<seconds>,"extra":..}. Only received (decoded), never built by the app.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends MessageContent {
    private String uri;
    private int duration;
    private String extra;

    /**
     * With this constructor private, an instance comes only from encoded bytes or a parcel,
     * whereas the SDK's VoiceMessage has a public obtain factory taking the audio URI and
     * duration.
     */
    private VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        JSONObject json = ContentJson.parse(data);
        uri = ContentJson.getString(json, "uri");
        duration = json.optInt("duration");
        extra = ContentJson.getString(json, "extra");
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public int getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * This writes the audio's URI instead of the audio itself, unlike the SDK's voice message,
     * which carries the recorded audio Base64-encoded in its JSON.
     */
    @Override
    public byte[] encode() {
        return ContentJson.encode("uri", uri, "duration", duration, "extra", extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeInt(duration);
        dest.writeString(extra);
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel in) {
            VoiceMessage message = new VoiceMessage();
            message.uri = in.readString();
            message.duration = in.readInt();
            message.extra = in.readString();
            return message;
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
