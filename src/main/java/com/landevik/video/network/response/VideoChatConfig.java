/*
 * Reads the video chat price from the upper-case VIDEO_CHAT_PRICE key.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class VideoChatConfig {
    @SerializedName("VIDEO_CHAT_PRICE")
    public int videoChatPrice;
}
