/*
 * Gson model of a free video entry: a user's profile fields, a chat ID, an interval and a video
 * URL, all kept as strings.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class FreeVideoInfo {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("age")
    public String age;
    @SerializedName("country")
    public String country;
    @SerializedName("sex")
    public String sex;
    @SerializedName("userId")
    public String userId;
    @SerializedName("chatId")
    public String chatId;
    /**
     * Stored as a String like every field here, so any numeric use needs parsing by the caller.
     */
    @SerializedName("interval")
    public String interval;
    @SerializedName("videoUrl")
    public String videoUrl;

    @Override
    public String toString() {
        // Lists every field for logging. Null fields print as the text null inside the quotes,
        // e.g. chatId='null'.
        return "FreeVideoInfo{" +
                "chatId='" + chatId + '\'' +
                ", userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", country='" + country + '\'' +
                ", avatar='" + avatar + '\'' +
                ", interval='" + interval + '\'' +
                '}';
    }
}
