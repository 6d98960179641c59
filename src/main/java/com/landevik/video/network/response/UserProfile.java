/*
 * Gson model of a user's full profile. It includes received gifts with counts and image URLs, and
 * a string-to-string introduction map.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class UserProfile {
    @SerializedName("gifts")
    public List<UserGift> gifts;

    public class UserGift {
        @SerializedName("giftCount")
        public int giftCount;
        @SerializedName("giftUrl")
        public String giftUrl;
    }

    @SerializedName("avatar")
    public String avatar;
    @SerializedName("nickName")
    public String nickName;
    /**
     * Age and rank stay 0 when absent; sex is also 0 then, being an int.
     */
    @SerializedName("age")
    public int age = 0;

    @SerializedName("rank")
    public int rank = 0;
    @SerializedName("country")
    public String country;
    /**
     * videoIntroduction is a single string, while introduction below is a map.
     */
    @SerializedName("videoIntroduction")
    public String videoIntroduction;
    @SerializedName("introduction")
    public Map<String, String> introduction;
    @SerializedName("sex")
    public int sex;
}
