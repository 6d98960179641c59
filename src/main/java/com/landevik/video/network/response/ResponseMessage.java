/*
 * Status block of every BaseResponse: a numeric code, message text, and server and expiry times
 * kept as strings.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class ResponseMessage {
    @SerializedName("code")
    public int code;
    @SerializedName("messageInfo")
    public String messageText;
    @SerializedName("serverTime")
    public String serverTime;
    @SerializedName("expireTime")
    public String expireTime;
}
