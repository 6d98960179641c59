/*
 * Gson model pairing an authorization code with a URL from the server.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class AuthUrlInfo {
    @SerializedName("authCode")
    public String authCode;
    @SerializedName("url")
    public String url;
}
