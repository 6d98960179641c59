/*
 * Serializable user summary, filled by Gson or built by OnlineUser.toSummary.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSummary implements Serializable {
    @SerializedName("nickName")
    public String nickName;
    /**
     * Without an annotation, Gson still maps this by the field name online; it is false until set.
     */
    public boolean online;
    @SerializedName("age")
    public String age;
    @SerializedName("score")
    public int score;

    @SerializedName("userId")
    public String userId;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("country")
    public String country;
    @SerializedName("status")
    public String status;
}
