// Stand-in for the IM SDK: an image message, object name "RC:ImgMsg", encoded as UTF-8 JSON
// {"imageUri":..,"extra":..}. Only received (decoded), never built by the app.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * The JSON written and read here holds only the image URI and extra, unlike the SDK's image
 * message, which also carries a Base64 thumbnail and sender info.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private String imageUri;
    private String extra;

    /**
     * With this constructor private, an instance comes only from encoded bytes or a parcel,
     * whereas the SDK's ImageMessage also has a public obtain factory taking the thumbnail and
     * local image URIs.
     */
    private ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = ContentJson.parse(data);
        imageUri = ContentJson.getString(json, "imageUri");
        extra = ContentJson.getString(json, "extra");
    }

    public Uri getMediaUrl() {
        return imageUri == null ? null : Uri.parse(imageUri);
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        return ContentJson.encode("imageUri", imageUri, "extra", extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUri);
        dest.writeString(extra);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            ImageMessage message = new ImageMessage();
            message.imageUri = in.readString();
            message.extra = in.readString();
            return message;
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
