/*
 * Reply to starting a chat. Besides success, it recognises peer busy, refused, offline and
 * limit-reached codes, and on success carries chat details.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class ChatStartResponse extends BaseResponse {
    @SerializedName("result")
    public ChatInfo result;

    /**
     * Each of these checks is false when message is null, so a missing message never reads as a
     * peer state.
     */
    public boolean isPeerBusy(){
        return (message != null && message.code == 6006);
    }
    public boolean isLimitReached() {
        return (message != null && message.code == 7001);
    }

    public boolean isPeerRefused(){
        return (message != null && message.code == 6002);
    }
    public boolean isPeerOffline(){
        return (message != null && message.code == 6003);
    }

    @Override
    public boolean isSuccess() {
        return message != null && message.code == CODE_SUCCESS;
    }

    /**
     * Holds the chat ID, the maximum duration, an exchange flag kept as an int, and the peer's
     * status string.
     */
    public static class ChatInfo {
        @SerializedName("chatId")
        public String chatId;
        @SerializedName("maxDuration")
        public long maxDuration;
        @SerializedName("isExchange")
        public int exchangeable;
        @SerializedName("peerStatus")
        public String peerStatus;
    }
}
