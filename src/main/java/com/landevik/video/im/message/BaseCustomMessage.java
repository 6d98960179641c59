/*
 * Carries three strings as the content of an IM message and moves them two ways. It converts them
 * to and from the UTF-8 JSON bytes the IM library sends, and to and from a Parcel in the same
 * field order. Subclasses such as CustomMessage choose the message tag and share this encoding.
 */
package com.landevik.video.im.message;

import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

/**
 * The app's own IM content: a domain (VIDEO_CHAT, GIFT, MATCH, SEDUCE, ...), a sub-type code and a
 * body (mostly a JSON string). Encoded as {"domain":..,"subType":..,"body":..} in UTF-8.
 */
public abstract class BaseCustomMessage extends MessageContent {

    public String mDomain;
    public String mSubType;
    public String mBody;
    // Set by the dispatcher for messages that arrived while offline; not encoded.
    public boolean isOffline;

    protected BaseCustomMessage(String domain, String subType, String body) {
        mDomain = domain;
        mSubType = subType;
        mBody = body;
    }

    /**
     * Missing keys read as empty strings through optString; bytes that are not a JSON object leave
     * all three fields null.
     */
    protected BaseCustomMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            mDomain = json.optString("domain");
            mSubType = json.optString("subType");
            mBody = json.optString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in the order writeToParcel writes: domain, sub type, body.
     */
    protected BaseCustomMessage(Parcel in) {
        mDomain = in.readString();
        mSubType = in.readString();
        mBody = in.readString();
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // A null field is left out of the JSON, so the receiver reads it back as an empty
            // string.
            json.put("domain", mDomain);
            json.put("subType", mSubType);
            json.put("body", mBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getDomain() {
        return mDomain;
    }

    public String getSubType() {
        return mSubType;
    }

    public String getBody() {
        return mBody;
    }

    // True when the body's chatId is the given call session.
    public boolean isSameSessionAs(String chatId) {
        try {
            // A body that is not a JSON object gives false.
            return TextUtils.equals(new JSONObject(mBody).optString("chatId"), chatId);
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDomain);
        dest.writeString(mSubType);
        dest.writeString(mBody);
    }
}
