/*
 * Gson model of a brief user card: avatar, nickname and a status string.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class UserCard {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("status")
    public String status;
}
